package com.fenrozo.app

/**
 * Ergebnis einer Verteilung
 */
data class DistributionResult(
    val success: Boolean,
    val message: String,
    val totalEarned: Double,
    val userCount: Int,
    val totalPoints: Int,
    val pricePerPoint: Double = 0.0,
    val userEarnings: Map<String, Double> = emptyMap(),
    val dataPointIds: List<String> = emptyList()
)
