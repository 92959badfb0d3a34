package com.fenrozo.app

import androidx.activity.ComponentActivity
import com.stripe.android.paymentsheet.PaymentSheetResult

/**
 * Wraps Stripe's PaymentSheet. initialize must run in onCreate, before the activity starts.
 */
class PaymentSheetHelper(
    private val activity: ComponentActivity,
    private val stripeManager: StripeManager
) {
    fun initialize(activity: ComponentActivity) {
        throw UnsupportedOperationException("PaymentSheetHelper.initialize is not written yet")
    }

    fun presentPaymentSheet(clientSecret: String, merchantName: String) {
        throw UnsupportedOperationException("presentPaymentSheet is not written yet")
    }

    fun presentPayment(
        clientSecret: String,
        customerId: String?,
        ephemeralKeySecret: String?,
        onResult: (PaymentSheetResult) -> Unit
    ) {
        throw UnsupportedOperationException("presentPayment is not written yet")
    }
}
