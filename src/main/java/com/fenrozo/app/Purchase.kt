package com.fenrozo.app

import com.google.firebase.Timestamp

/**
 * Every property has a default. reloadPurchases builds it from the purchase documents with its own
 * fallbacks; a property that a caller leaves out takes these defaults, so status reads "pending"
 * and null prices mean unset, not zero.
 */
data class Purchase(
    val id: String = "",
    val packageTitle: String = "",
    val price: Double = 0.0,
    val purchasedAt: Timestamp? = null,
    val quantity: Int = 0,
    
    val purchaseId: String = "",
    val buyerId: String = "",
    val packageId: String = "",
    val packageName: String = "",
    val dataType: String = "",
    val requestedPoints: Int = 0,
    val actualPoints: Int = 0,
    val totalPrice: Double = 0.0,
    val pricePerPoint: Double = 0.0,
    val dateFrom: Timestamp? = null,
    val dateTo: Timestamp? = null,
    val gender: String = "",
    val ageRange: String = "",
    val status: String = "pending",
    val csvUrl: String = "", // URL to download CSV file
    val dataPointIds: List<String> = emptyList(),
    val isArchive: Boolean = false,
    val originalPrice: Double? = null,
    val discountedPrice: Double? = null,
    val hasReview: Boolean = false,
    val rating: Int = 0,
    val comment: String = "",
    val createdAt: Timestamp? = null,
    val paymentIntentId: String = ""
)
