package com.fenrozo.app

import android.content.Context

/**
 * Creates Stripe PaymentIntents through the payment backend's cloud functions.
 */
class StripeManager(private val context: Context) {

    suspend fun createPaymentIntent(
        packageId: String,
        packageName: String,
        amount: Double,
        buyerId: String,
        metadata: Map<String, Any>
    ): Result<String> = Result.failure(UnsupportedOperationException("createPaymentIntent is not written yet"))

    fun createPaymentIntent(
        intentId: String,
        packageName: String,
        packageId: String,
        amountEUR: Double,
        context: Context,
        onResult: (String?, String?) -> Unit
    ) {
        onResult(null, "createPaymentIntent is not written yet")
    }
}
