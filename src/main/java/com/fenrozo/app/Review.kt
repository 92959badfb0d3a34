package com.fenrozo.app

import com.google.firebase.Timestamp

// ============================================================
// REVIEW SYSTEM
// ============================================================

data class Review(
    val reviewId: String = "",
    val buyerId: String = "",          // Who wrote the review
    val packageId: String = "",        // Which package is being reviewed
    val purchaseId: String = "",       // Which purchase this review is for
    val rating: Int = 0,
    val comment: String = "",
    val createdAt: Timestamp? = null
)
