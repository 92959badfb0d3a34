package com.fenrozo.app

import android.util.Log

import java.net.HttpURLConnection
import java.net.URL

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.json.JSONObject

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

        if (responseCode == 200) {
            val responseText = connection.inputStream.bufferedReader().readText()
            val json = JSONObject(responseText)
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
