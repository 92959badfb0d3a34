package com.fenrozo.app

import android.content.Context

/**
 * App-wide holder of the backend repository and the buyer's Stripe customer data.
 */
class DataBridgeContainer private constructor(context: Context) {
    val backendRepository = BackendRepository()
    val stripeCustomerId: String? = null
    val ephemeralKeySecret: String? = null

    companion object {
        @Volatile
        private var instance: DataBridgeContainer? = null

        fun getInstance(context: Context): DataBridgeContainer =
            instance ?: synchronized(this) {
                instance ?: DataBridgeContainer(context.applicationContext).also { instance = it }
            }
    }
}

class BackendRepository {
    fun createPurchaseIntent(
        packageId: String,
        filter: String,
        quantity: Int,
        consentUntil: String,
        suggestedFee: Double,
        onComplete: (String?, String?) -> Unit
    ) {
        onComplete(null, "createPurchaseIntent is not written yet")
    }
}
