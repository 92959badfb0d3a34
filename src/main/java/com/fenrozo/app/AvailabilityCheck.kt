/*
 * Immutable value pairing an availability flag with point and user counts.
 */
package com.fenrozo.app

data class AvailabilityCheck(
    val available: Boolean,
    val availablePoints: Int,
    val requestedPoints: Int,
    val eligibleUsers: Int,
    val pointsPerUser: Int
)
