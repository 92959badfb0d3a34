package com.fenrozo.app

import android.content.Context
import com.google.firebase.firestore.FirebaseFirestore

/** What a buy button asked StripeManager for; kept until the PaymentSheet answers. */
data class PaymentIntentRequest(
    val packageId: String,
    val packageName: String,
    val amount: Double,
    val buyerId: String,
    val metadata: Map<String, Any>
)

/** Records a purchase once the PaymentSheet answered paid. */
suspend fun recordPaidPurchase(context: Context, db: FirebaseFirestore, request: PaymentIntentRequest) {
    throw UnsupportedOperationException("recordPaidPurchase is not written yet")
}
