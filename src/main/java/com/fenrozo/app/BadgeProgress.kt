/*
 * Immutable value describing progress toward a badge; nextBadge may be null.
 */
package com.fenrozo.app

data class BadgeProgress(
    val progressPercent: Float,
    val remainingEUR: Double,
    val nextBadge: AchievementManager.Badge?,
    val currentEarned: Double
)
