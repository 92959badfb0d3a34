/*
 * Outcome of one achievement check; defaults mean nothing was awarded.
 */
package com.fenrozo.app

data class AchievementResult(
    val badgeAwarded: Boolean = false,
    val badge: AchievementManager.Badge? = null,
    val bonusAmount: Double = 0.0,
    val bonusGranted: Boolean = false
)
