/*
 * Asks the backend's createPaymentIntent function over HTTPS for a PaymentIntent and returns its
 * client secret. The suspend createPaymentIntent turns the euro amount into cents, does the
 * network call on the IO dispatcher and wraps any failure in a Result. After a success it records
 * the original request under the client secret. requestFor hands that request back exactly once
 * when the PaymentSheet result arrives. The callback overload reads the buyer id from preferences
 * and runs the suspend form for callers that cannot suspend.
 */
package com.fenrozo.app

import android.content.Context
import android.util.Log

import java.net.HttpURLConnection
import java.net.URL

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONObject

/**
 * Creates Stripe PaymentIntents through the payment backend's cloud functions.
 */
class StripeManager(private val context: Context) {
    // What each client secret was asked for, until its PaymentSheet answers.
    private val requests = mutableMapOf<String, PaymentIntentRequest>()

    /**
     * runCatching turns every exception thrown below, including the rewrapped cloud-function
     * error, into Result.failure, so callers never see a throw.
     */
    suspend fun createPaymentIntent(
        packageId: String,
        packageName: String,
        amount: Double,
        buyerId: String,
        metadata: Map<String, Any>
    ): Result<String> = runCatching {
        // Math.round rather than truncation: 19.99 * 100 is 1998.9999999999998 as a double, which
        // rounds to 1999 cents instead of dropping to 1998. A missing or non-numeric quantity
        // entry sends 0 requested points.
        val clientSecret = createPaymentIntentViaCloudFunction(
            amountInCents = Math.round(amount * 100).toInt(),
            packageId = packageId,
            packageTitle = packageName,
            requestedPoints = (metadata["quantity"] as? Number)?.toInt() ?: 0,
            buyerId = buyerId
        )
        // The request is stored only after a secret came back, so a failed call leaves nothing
        // behind; the lock guards the map against callers on different threads.
        synchronized(requests) { requests[clientSecret] = PaymentIntentRequest(packageId, packageName, amount, buyerId, metadata) }
        clientSecret
    }

    /** Callback form for the marketplace card; onResult gets the client secret or the error text. */
    fun createPaymentIntent(
        intentId: String,
        packageName: String,
        packageId: String,
        amountEUR: Double,
        context: Context,
        onResult: (String?, String?) -> Unit
    ) {
        // The buyer id is the one written to the databridge preferences at login; if it is
        // missing, an empty id is sent.
        val buyerId = context.getSharedPreferences("databridge", Context.MODE_PRIVATE).getString("buyer_id", "") ?: ""
        // onResult runs on the main thread because the coroutine starts on Dispatchers.Main; the
        // network part switches to IO inside the suspend call.
        CoroutineScope(Dispatchers.Main).launch {
            createPaymentIntent(packageId, packageName, amountEUR, buyerId, mapOf("intentId" to intentId))
                .onSuccess { onResult(it, null) }
                .onFailure { onResult(null, it.message) }
        }
    }

    /**
     * remove means a second lookup of the same secret returns null, so one payment result is
     * matched to its request at most once.
     */
    internal fun requestFor(clientSecret: String): PaymentIntentRequest? = synchronized(requests) { requests.remove(clientSecret) }

    /**
     * Runs on the IO dispatcher and returns only the client secret; any failure surfaces as a thrown
     * Exception.
     */
    private suspend fun createPaymentIntentViaCloudFunction(
        amountInCents: Int,
        packageId: String,
        packageTitle: String,
        requestedPoints: Int,
        buyerId: String
    ): String = withContext(Dispatchers.IO) {
        val endpoint = "${BackendSettings.functionsUrl}/createPaymentIntent"

        try {
            val url = URL(endpoint)
            val connection = url.openConnection() as HttpURLConnection
            connection.requestMethod = "POST"
            connection.setRequestProperty("Content-Type", "application/json")
            connection.doOutput = true
            // Both limits are 30 seconds; a timeout throws and ends in the catch below, like any
            // other failure.
            connection.connectTimeout = 30000
            connection.readTimeout = 30000

            // Amount is in cents with currency fixed to eur, so 1999 charges 19.99 EUR.
            val jsonBody = JSONObject().apply {
                put("amount", amountInCents)
                put("currency", "eur")
                put("packageId", packageId)
                put("packageTitle", packageTitle)
                put("requestedPoints", requestedPoints)
                put("buyerId", buyerId)
            }

            val outputStream = connection.outputStream
            // Kotlin's toByteArray() encodes as UTF-8, matching the JSON content type.
            outputStream.write(jsonBody.toString().toByteArray())

            // Reading responseCode sends the request, so the body must already be written.
            val responseCode = connection.responseCode
            Log.d("StripeManager", "Cloud Function response code: $responseCode")

            // Only 200 counts as success; any other status, including another 2xx code, goes to
            // the error branch.
            if (responseCode == 200) {
                val responseText = connection.inputStream.bufferedReader().readText()
                val json = JSONObject(responseText)
                // getString throws when clientSecret is absent, and the catch below reports that
                // as a failed payment intent.
                val clientSecret = json.getString("clientSecret")
                Log.d("StripeManager", "Client secret received from Cloud Function")
                clientSecret
            } else {
                // errorStream may be null, which leaves the text "null" in the message.
                val errorText = connection.errorStream?.bufferedReader()?.readText()
                Log.e("StripeManager", "Cloud Function error: $errorText")
                throw Exception("Cloud Function error ($responseCode): $errorText")
            }
        } catch (e: Exception) {
            Log.e("StripeManager", "Cloud Function call failed: ${e.message}")
            // The non-200 exception above is also caught here, so its message gets wrapped twice.
            throw Exception("Failed to create payment intent: ${e.message}")
        }
    }
}
