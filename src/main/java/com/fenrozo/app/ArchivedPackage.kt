package com.fenrozo.app

import com.google.firebase.Timestamp

/**
 * Archived package information
 */
data class ArchivedPackage(
    val id: String = "",
    val name: String = "",
    val category: String = "",
    val originalPrice: Double = 0.0,
    val discountedPrice: Double = 0.0,
    val description: String = "",
    val dataType: String = "",
    val dataSourceKey: String = "",
    val totalDataPoints: Int = 0,
    val archivedAt: Timestamp? = null,
    val batteryImpact: Double = 0.5,
    val interval: String = "5min"
)
