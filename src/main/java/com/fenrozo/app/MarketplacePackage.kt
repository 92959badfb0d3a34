/*
 * Holds one marketplace offering as mapped to and from Firestore. Every property has a default, so
 * an instance can be built with no arguments, and createdAt stays null when absent.
 */
package com.fenrozo.app

import com.google.firebase.Timestamp

data class MarketplacePackage(
    val id: String = "", val name: String = "", val category: String = "",
    val basePrice: Double = 0.0, val description: String = "",
    val active: Boolean = true,
    val dataType: String = "",
    val dataSourceKey: String = "",
    val totalDataPoints: Int = 0, val activeUsers: Int = 0,
    val minPurchase: Int = 100,
    val batteryImpact: Double = 0.5,
    val sampleRate: String = "5min",
    val interval: String = "5min",
    val createdAt: Timestamp? = null
)
