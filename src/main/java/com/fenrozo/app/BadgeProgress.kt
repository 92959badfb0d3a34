package com.fenrozo.app

/**
 * nextBadge is nullable, so readers must handle the case without one.
 */
data class BadgeProgress(
    val progress: Float,
    val remaining: Double,
    val nextBadge: AchievementManager.Badge?,
    val currentAmount: Double
)
