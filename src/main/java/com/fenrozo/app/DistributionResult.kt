package com.fenrozo.app

/**
 * Ergebnis einer Verteilung
 */
data class DistributionResult(
    val success: Boolean,
    val message: String,
    val distributedAmount: Double,
    val affectedUsers: Int,
    val totalPointsUsed: Int,
    val pricePerPoint: Double = 0.0,
    val userEarnings: Map<String, Double> = emptyMap(),
    val dataPointIds: List<String> = emptyList()
)
