package com.fenrozo.app

import android.content.Context
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore

/**
 * App-wide holder of the backend repository and the buyer's Stripe customer data.
 */
class DataBridgeContainer private constructor(context: Context) {
    val backendRepository = BackendRepository(context, FirebaseFirestore.getInstance())
    // No Stripe customer is created for buyers, so the PaymentSheet runs without one.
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

class BackendRepository(private val context: Context, private val db: FirebaseFirestore) {
    /** Writes the buyer's purchase intent to dataIntents and hands its id (or the error) to onComplete. */
    fun createPurchaseIntent(
        packageId: String,
        filter: String,
        quantity: Int,
        consentUntil: String,
        suggestedFee: Double,
        onComplete: (String?, String?) -> Unit
    ) {
        val buyerId = context.getSharedPreferences("databridge", Context.MODE_PRIVATE).getString("buyer_id", "") ?: ""
        db.collection("dataIntents").add(
            hashMapOf(
                "packageId" to packageId, "buyerId" to buyerId, "filter" to filter, "quantity" to quantity,
                "consentUntil" to consentUntil, "suggestedFee" to suggestedFee, "status" to "pending",
                "createdAt" to FieldValue.serverTimestamp()
            )
        )
            .addOnSuccessListener { onComplete(it.id, null) }
            .addOnFailureListener { onComplete(null, it.message) }
    }
}
