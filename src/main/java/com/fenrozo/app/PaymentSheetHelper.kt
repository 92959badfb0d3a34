/*
 * Presents Stripe's PaymentSheet and routes its single result callback. presentPayment hands the
 * result to a lambda from the caller. presentPaymentSheet instead takes the PaymentIntentRequest
 * that StripeManager keeps for the client secret, and records the purchase once payment completes.
 * The two pending fields hold one presentation at a time, so starting a new one replaces whatever
 * the previous one left pending.
 */
package com.fenrozo.app

import android.widget.Toast
import androidx.activity.ComponentActivity
import com.google.firebase.firestore.FirebaseFirestore
import com.stripe.android.paymentsheet.PaymentSheet
import com.stripe.android.paymentsheet.PaymentSheetResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Wraps Stripe's PaymentSheet. initialize must run in onCreate, before the activity starts.
 */
class PaymentSheetHelper(
    private val activity: ComponentActivity,
    private val stripeManager: StripeManager
) {
    /**
     * Set only by initialize. Presenting before that throws UninitializedPropertyAccessException.
     */
    private lateinit var paymentSheet: PaymentSheet

    // The sheet answers one callback: presentPayment's caller gets the result, a sheet from
    // presentPaymentSheet records the purchase it was asked for.
    private var pendingOnResult: ((PaymentSheetResult) -> Unit)? = null
    private var pendingRequest: PaymentIntentRequest? = null

    /**
     * The sheet registers its callback with the activity passed here. The toasts and
     * recordPaidPurchase use the constructor's activity.
     */
    fun initialize(activity: ComponentActivity) {
        paymentSheet = PaymentSheet(activity, ::onPaymentSheetResult)
    }

    fun presentPaymentSheet(clientSecret: String, merchantName: String) {
        pendingOnResult = null
        // If requestFor gives null, a completed payment records nothing.
        pendingRequest = stripeManager.requestFor(clientSecret)
        paymentSheet.presentWithPaymentIntent(clientSecret, PaymentSheet.Configuration(merchantName))
    }

    fun presentPayment(
        clientSecret: String,
        customerId: String?,
        ephemeralKeySecret: String?,
        onResult: (PaymentSheetResult) -> Unit
    ) {
        pendingRequest = null
        pendingOnResult = onResult
        // A customer is attached only when both the id and the key are present; otherwise the
        // sheet runs without one.
        val customer = if (customerId != null && ephemeralKeySecret != null) {
            PaymentSheet.CustomerConfiguration(customerId, ephemeralKeySecret)
        } else null
        paymentSheet.presentWithPaymentIntent(clientSecret, PaymentSheet.Configuration("DataBridge", customer))
    }

    private fun onPaymentSheetResult(result: PaymentSheetResult) {
        // Both fields are read and cleared before dispatch, so a later callback finds nothing
        // pending from this presentation.
        val onResult = pendingOnResult
        val request = pendingRequest
        pendingOnResult = null
        pendingRequest = null
        if (onResult != null) {
            onResult(result)
            return
        }
        when (result) {
            PaymentSheetResult.Completed -> if (request != null) {
                // This is a new Main scope that is not tied to the activity. Any exception from
                // recording is shown as a long toast with its message.
                CoroutineScope(Dispatchers.Main).launch {
                    try {
                        recordPaidPurchase(activity, FirebaseFirestore.getInstance(), request)
                    } catch (e: Exception) {
                        Toast.makeText(activity, "Fehler: ${e.message}", Toast.LENGTH_LONG).show()
                    }
                }
            }
            PaymentSheetResult.Canceled -> Toast.makeText(activity, "Zahlung abgebrochen", Toast.LENGTH_SHORT).show()
            is PaymentSheetResult.Failed -> Toast.makeText(activity, "Zahlung fehlgeschlagen", Toast.LENGTH_SHORT).show()
        }
    }
}
