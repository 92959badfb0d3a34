package com.fenrozo.app

/**
 * Plain value holder; being a data class gives equality by fields and copy().
 */
data class BonusProgress(
    val progress: Float,
    val remaining: Double,
    val bonusAmount: Double,
    val alreadyAwarded: Boolean
)
