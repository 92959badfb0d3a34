// Stand-in for the payment backend (the cloud functions in front of Stripe and Stripe Connect,
// a billing service that can't be had here): a plain HTTP server on this machine. It creates
// payment intents and hands back their client secrets; it takes no money. start() points the
// app's setting databridge.functions.url at it.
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

    @Synchronized
    fun start(): String {
        val running = server ?: HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).also { s ->
            s.createContext("/createPaymentIntent") { ex -> handle(ex) { createPaymentIntent(it) } }
            s.start()
            server = s
        }
        val url = "http://127.0.0.1:${running.address.port}"
        System.setProperty("databridge.functions.url", url)
        return url
    }

    @Synchronized
    fun reset() {
        paymentIntents.clear()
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
