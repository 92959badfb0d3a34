/*
 * Flat per-user earnings, withdrawal total, trust score, email and join date values.
 */
package com.fenrozo.app

data class AdminUserData(
    val userId: String,
    val pendingEarnings: Double,
    val actualEarnings: Double,
    val totalWithdrawn: Double,
    val trustScore: Int,
    val email: String,
    val joinedDate: String,
    val totalEarnings: Double
)
