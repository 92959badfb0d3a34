// Stand-in for Stripe's PaymentSheet (a billing service that can't be had here). It takes no
// card and answers unpaid (Canceled); only a test's own call (nextResult) makes it answer
// otherwise. Like the real sheet it must be created before its activity starts, and it answers
// later on the main thread. Only the members the app calls.
package com.stripe.android.paymentsheet

import android.os.Handler
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.lifecycle.Lifecycle

sealed class PaymentSheetResult {
    object Completed : PaymentSheetResult()
    object Canceled : PaymentSheetResult()
    class Failed(val error: Throwable) : PaymentSheetResult()
}

class PaymentSheet(activity: ComponentActivity, private val callback: (PaymentSheetResult) -> Unit) {
    init {
        check(!activity.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            "LifecycleOwner $activity is attempting to register while current state is ${activity.lifecycle.currentState}. " +
                "LifecycleOwners must call register before they are STARTED."
        }
    }

    class CustomerConfiguration(val id: String, val ephemeralKeySecret: String)

    class Configuration(val merchantDisplayName: String, val customer: CustomerConfiguration? = null)

    /**
     * The configuration is ignored and no sheet is shown; the real PaymentSheet displays its UI
     * with the configured merchant name.
     */
    fun presentWithPaymentIntent(paymentIntentClientSecret: String, configuration: Configuration? = null) {
        presented += paymentIntentClientSecret
        val result = nextResult ?: PaymentSheetResult.Canceled
        nextResult = null
        Handler(Looper.getMainLooper()).post { callback(result) }
    }

    companion object {
        /** A test's own call: the answer of the next presented sheet (unpaid when null). */
        @JvmStatic
        var nextResult: PaymentSheetResult? = null

        /** Client secrets of the sheets presented so far. */
        @JvmStatic
        val presented = mutableListOf<String>()
    }
}
