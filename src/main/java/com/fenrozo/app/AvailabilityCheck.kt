package com.fenrozo.app

/**
 * Immutable result holder; equality and copy come from the data class.
 */
data class AvailabilityCheck(
    val available: Boolean,
    val totalPoints: Int,
    val requestedPoints: Int,
    val userCount: Int,
    val pointsPerUser: Int
)
