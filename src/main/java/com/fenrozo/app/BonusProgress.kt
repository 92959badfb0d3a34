/*
 * Groups bonus progress, remaining amount, bonus amount and unlock flag into one immutable value.
 */
package com.fenrozo.app

data class BonusProgress(
    val progressPercent: Float,
    val remainingEUR: Double,
    val bonusAmount: Double,
    val bonusUnlocked: Boolean
)
