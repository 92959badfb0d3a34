// Stand-in for the payment backend (the cloud functions in front of Stripe and Stripe Connect,
// a billing service that can't be had here): a plain HTTP server on this machine. It creates
// payment intents and hands back their client secrets; it takes no money. For seller payouts it
// keeps Stripe Connect accounts in memory. An account it creates stays unverified (so a bank
// account is refused) unless a test's own call activateAccount(id) verifies it; it is active (so
// payouts are allowed) only once it is verified and has its bank account.
// start() points the app's setting databridge.functions.url at it.
package com.fenrozo.standin

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.UUID

object PaymentBackendStandIn {
    private var server: HttpServer? = null

    /** Bodies of the payment intents created so far, newest last. */
    val paymentIntents = mutableListOf<JSONObject>()

    class Account(val id: String, val userId: String, val email: String) {
        var verified = false
        var bankAccount = false
        val active get() = verified && bankAccount
    }

    /** Connect accounts by account id, and the payouts made to them (bodies, newest last). */
    val accounts = mutableMapOf<String, Account>()
    val payouts = mutableListOf<JSONObject>()
    private var baseUrl = ""

    /** What Stripe does once the seller finished onboarding and was verified. */
    @Synchronized
    fun activateAccount(id: String) {
        accounts.getValue(id).verified = true
    }

    @Synchronized
    fun start(): String {
        val running = server ?: HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).also { s ->
            s.createContext("/createPaymentIntent") { ex -> handle(ex) { createPaymentIntent(it) } }
            s.createContext("/createStripeAccount") { ex -> handle(ex) { createStripeAccount(it) } }
            s.createContext("/getStripeAccountStatus") { ex -> handle(ex) { accountStatus(it) } }
            s.createContext("/createBankAccount") { ex -> handle(ex) { createBankAccount(it) } }
            s.createContext("/createPayout") { ex -> handle(ex) { createPayout(it) } }
            s.createContext("/onboarding/") { ex -> page(ex) { id -> accounts[id]?.let { "Stripe-Onboarding fuer ${it.id}: ${if (it.verified) "verifiziert" else "ausstehend"}" } } }
            s.createContext("/verdienstnachweis/") { ex -> page(ex) { id -> payouts.find { it.getString("id") == id }?.let { verdienstnachweis(it) } } }
            s.start()
            server = s
        }
        val url = "http://127.0.0.1:${running.address.port}"
        baseUrl = url
        System.setProperty("databridge.functions.url", url)
        return url
    }

    @Synchronized
    fun reset() {
        paymentIntents.clear()
        accounts.clear()
        payouts.clear()
    }

    private fun accountOf(userId: String): Account? = accounts.values.find { it.userId == userId }

    /** Creates the user's Express account unless there is one, and hands out an onboarding link. */
    @Synchronized
    private fun createStripeAccount(body: JSONObject): Pair<Int, JSONObject> {
        val userId = body.getString("userId")
        val account = accountOf(userId) ?: Account("acct_" + UUID.randomUUID().toString().replace("-", "").take(16), userId, body.optString("email"))
            .also { accounts[it.id] = it }
        return 200 to JSONObject().put("accountId", account.id).put("status", status(account)).put("url", "$baseUrl/onboarding/${account.id}")
    }

    @Synchronized
    private fun accountStatus(body: JSONObject): Pair<Int, JSONObject> {
        val account = accountOf(body.getString("userId"))
        return 200 to JSONObject().put("hasAccount", account != null).put("accountId", account?.id ?: "")
            .put("status", account?.let { status(it) } ?: "").put("isActive", account?.active == true)
    }

    private fun status(account: Account) = if (account.active) "active" else "pending"

    @Synchronized
    private fun createBankAccount(body: JSONObject): Pair<Int, JSONObject> {
        val account = accountOf(body.getString("userId")) ?: return 404 to JSONObject().put("error", "Kein Stripe-Konto vorhanden.")
        if (!account.verified) return 409 to JSONObject().put("error", "Stripe hat dein Konto noch nicht verifiziert.")
        account.bankAccount = true
        return 200 to JSONObject().put("success", true)
    }

    /** Pays amount minus fee (both in cents) out to the user's account; the payout starts pending. */
    @Synchronized
    private fun createPayout(body: JSONObject): Pair<Int, JSONObject> {
        val account = accountOf(body.getString("userId")) ?: return 404 to JSONObject().put("error", "Kein Stripe-Konto vorhanden.")
        if (!account.active) return 409 to JSONObject().put("error", "Stripe-Konto ist noch nicht aktiv.")
        val amount = body.optInt("amount", 0)
        if (amount <= 0) return 400 to JSONObject().put("error", "amount must be positive")
        val id = "po_" + UUID.randomUUID().toString().replace("-", "").take(24)
        body.put("id", id).put("account", account.id).put("status", "pending")
        payouts += body
        return 200 to JSONObject().put("id", id).put("status", "pending").put("verdienstnachweisUrl", "$baseUrl/verdienstnachweis/$id")
    }

    private fun verdienstnachweis(payout: JSONObject): String {
        val amount = payout.getInt("amount")
        val fee = payout.optInt("fee", 0)
        return "Verdienstnachweis ${payout.getString("id")}\nAuszahlung: ${"%.2f".format(amount / 100.0)} EUR\n" +
            "Gebuehr: ${"%.2f".format(fee / 100.0)} EUR\nAusgezahlt: ${"%.2f".format((amount - fee) / 100.0)} EUR"
    }

    private fun page(ex: HttpExchange, find: (String) -> String?) {
        val text = synchronized(this) { find(ex.requestURI.path.substringAfterLast('/')) }
        val bytes = (text ?: "Nicht gefunden").toByteArray()
        ex.responseHeaders.add("Content-Type", "text/plain; charset=utf-8")
        ex.sendResponseHeaders(if (text == null) 404 else 200, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun createPaymentIntent(body: JSONObject): Pair<Int, JSONObject> {
        val amount = body.optInt("amount", 0)
        if (amount <= 0) return 400 to JSONObject().put("error", "amount must be positive")
        val id = "pi_" + UUID.randomUUID().toString().replace("-", "").take(24)
        body.put("id", id).put("status", "requires_payment_method")
        synchronized(this) { paymentIntents += body }
        return 200 to JSONObject().put("id", id).put("clientSecret", "${id}_secret_" + UUID.randomUUID().toString().take(8))
    }

    private fun handle(ex: HttpExchange, route: (JSONObject) -> Pair<Int, JSONObject>) {
        val text = ex.requestBody.bufferedReader().readText()
        val (code, answer) = try {
            route(if (text.isBlank()) JSONObject() else JSONObject(text))
        } catch (e: Exception) {
            400 to JSONObject().put("error", e.message ?: "bad request")
        }
        val bytes = answer.toString().toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json")
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }
}
