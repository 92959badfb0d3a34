/*
 * Computes payout fees locally and runs account and payout operations as backend calls. Tier
 * choice and net amount come from PAYOUT_TIERS alone. Every backend operation goes through
 * callBackend, which throws on any non-200 answer. Each public method turns that into a thrown
 * exception, a Result or a fallback value. requestPayout calls the backend before touching
 * Firestore, so a refused payout leaves the balances unchanged.
 */
package com.fenrozo.app

import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Seller payouts through Stripe Connect, reached via the payment backend (the cloud functions at
 * BackendSettings.functionsUrl). Balances and the payout history live in Firestore: a payout lowers
 * users/{id}.actualEarnings, raises users/{id}.totalPayouts and adds a `payouts` document.
 */
class PayoutManager(private val db: FirebaseFirestore) {

    /**
     * Filled from the backend's status and url fields.
     */
    data class StripeRegistration(val state: String, val verificationUrl: String)

    /**
     * reason carries the exception message on failure and is null on success.
     */
    data class BankAccountResult(val success: Boolean, val reason: String?)

    /** The tier the amount falls in; below the minimum the lowest tier, the one the seller works towards. */
    fun getPayoutTier(amount: Double): PayoutTier =
        PAYOUT_TIERS.lastOrNull { amount >= it.threshold } ?: PAYOUT_TIERS.first()

    /** What reaches the bank account: the amount minus the tier fee, nothing below the minimum. */
    fun calculateNetPayout(amount: Double): Double =
        if (amount < MIN_PAYOUT) 0.0 else amount - getPayoutTier(amount).fee

    /** Throws if the backend can't be reached. */
    suspend fun getStripeAccountStatus(userId: String): StripeAccountInfo {
        // getBoolean and getString throw when a key is missing, so an answer without accountId
        // also fails the call.
        val json = callBackend("getStripeAccountStatus", JSONObject().put("userId", userId))
        return StripeAccountInfo(json.getBoolean("hasAccount"), json.getString("accountId"), json.getString("status"), json.getBoolean("isActive"))
    }

    /** Creates the seller's Connect account (or finds the existing one) and returns its onboarding link. */
    suspend fun createStripeAccount(userId: String, email: String): Result<String> = runCatching {
        // Network, HTTP and JSON errors all end up as Result.failure.
        callBackend("createStripeAccount", JSONObject().put("userId", userId).put("email", email)).getString("url")
    }

    /** Like createStripeAccount; a failure gives an empty state. */
    suspend fun registerStripeAccount(userId: String): StripeRegistration = try {
        // Unlike createStripeAccount, no email is sent.
        val json = callBackend("createStripeAccount", JSONObject().put("userId", userId))
        StripeRegistration(json.getString("status"), json.getString("url"))
    } catch (e: Exception) {
        StripeRegistration("", "")
    }

    suspend fun createBankAccount(userId: String): BankAccountResult = try {
        // The answer's body is ignored; success only means the backend answered 200.
        callBackend("createBankAccount", JSONObject().put("userId", userId))
        BankAccountResult(true, null)
    } catch (e: Exception) {
        BankAccountResult(false, e.message)
    }

    suspend fun requestPayout(userId: String, amount: Double): Result<Unit> = runCatching {
        // Below the minimum this fails as IllegalArgumentException inside the Result, before any
        // network call.
        require(amount >= MIN_PAYOUT) { "Mindestauszahlung ist ${MIN_PAYOUT}EUR." }
        val user = db.collection("users").document(userId)
        val fee = getPayoutTier(amount).fee
        // Amounts go in whole cents, rounded. For 45.5 that is 4550 with a fee of 200.
        val payout = callBackend("createPayout", JSONObject().put("userId", userId).put("currency", "eur")
            .put("amount", Math.round(amount * 100)).put("fee", Math.round(fee * 100)))
        // Runs only after the backend accepted the payout. The increments are applied by Firestore
        // itself, not read and rewritten here.
        user.update("actualEarnings", FieldValue.increment(-amount), "totalPayouts", FieldValue.increment(amount)).await()
        // The answer's status, id and verdienstnachweisUrl are copied; getString throws if one is
        // missing. netAmount equals calculateNetPayout for any amount that passed the check above.
        db.collection("payouts").add(mapOf(
            "userId" to userId, "amount" to amount, "fee" to fee, "netAmount" to amount - fee,
            "status" to payout.getString("status"), "stripePayoutId" to payout.getString("id"),
            "verdienstnachweisUrl" to payout.getString("verdienstnachweisUrl"), "createdAt" to FieldValue.serverTimestamp()
        )).await()
    }

    /** The user's payouts, newest first. */
    suspend fun getPayoutHistory(userId: String): Result<List<PayoutRecord>> = runCatching {
        // Combining an equality filter with ordering on another field needs a Firestore composite
        // index. Missing fields default to 0.0 or "", and createdAt stays null.
        db.collection("payouts").whereEqualTo("userId", userId).orderBy("createdAt", Query.Direction.DESCENDING)
            .get().await().documents.map {
                PayoutRecord(
                    it.id, it.getDouble("amount") ?: 0.0, it.getDouble("fee") ?: 0.0, it.getDouble("netAmount") ?: 0.0,
                    it.getString("status") ?: "", it.getTimestamp("createdAt"), it.getString("verdienstnachweisUrl") ?: ""
                )
            }
    }

    /** POSTs the body to the backend function and returns its answer; a non-200 answer throws with its error text. */
    private suspend fun callBackend(function: String, body: JSONObject): JSONObject = withContext(Dispatchers.IO) {
        // The function name becomes the last path segment, e.g. functionsUrl/createPayout.
        val connection = URL("${BackendSettings.functionsUrl}/$function").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.setRequestProperty("Content-Type", "application/json")
        connection.doOutput = true
        connection.connectTimeout = 30000
        connection.readTimeout = 30000
        // Writing the body sends the request, and use closes the stream. Both timeouts are 30
        // seconds.
        connection.outputStream.use { it.write(body.toString().toByteArray()) }
        val responseCode = connection.responseCode
        if (responseCode != 200) {
            val errorText = connection.errorStream?.bufferedReader()?.readText() ?: ""
            // The message is the JSON body's "error" field. Otherwise it is the status text, e.g.
            // a 500 with an HTML body gives "Backend-Fehler (500)".
            throw Exception(runCatching { JSONObject(errorText).getString("error") }.getOrDefault("Backend-Fehler ($responseCode)"))
        }
        JSONObject(connection.inputStream.bufferedReader().readText())
    }

    companion object {
        const val MIN_PAYOUT = 40.0

        /**
         * Must stay sorted by ascending threshold, since getPayoutTier takes the last tier
         * reached. 100 gets Standard and nets 99; 150 gets Premium and nets 150; 39 gets Basic but
         * nets 0.
         */
        val PAYOUT_TIERS = listOf(
            PayoutTier(threshold = 40.0, fee = 2.0, label = "Basic"),
            PayoutTier(threshold = 80.0, fee = 1.0, label = "Standard"),
            PayoutTier(threshold = 150.0, fee = 0.0, label = "Premium")
        )
    }
}

/**
 * threshold is an inclusive lower bound on the gross amount.
 */
data class PayoutTier(val threshold: Double, val fee: Double, val label: String)

/**
 * The defaults allow construction without arguments; getPayoutHistory fills every field.
 */
data class PayoutRecord(
    val id: String = "",
    val amount: Double = 0.0,
    val fee: Double = 0.0,
    val netAmount: Double = 0.0,
    val status: String = "",
    val createdAt: com.google.firebase.Timestamp? = null,
    val verdienstnachweisUrl: String = ""
)
