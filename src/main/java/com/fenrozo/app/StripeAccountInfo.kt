package com.fenrozo.app

// Stripe account data model
data class StripeAccountInfo(
    val hasAccount: Boolean = false,
    val accountId: String = "",
    val status: String = "",
    val isActive: Boolean = false
)
