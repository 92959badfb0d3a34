// Stand-in for Nominatim (OpenStreetMap's geocoding server, which can't be had here): a plain
// HTTP server on this machine answering /search?postalcode=..&country=..&format=json&limit=..
// from NominatimPostcodes.csv (German postcodes with coordinates), in Nominatim's JSON form.
// start() points the app's setting databridge.nominatim.url at it.
package com.fenrozo.standin

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder

object NominatimStandIn {
    private var server: HttpServer? = null

    /** Postcode -> (lat, lon, city, state), read from the data file next to this source. */
    private val postcodes: Map<String, List<String>> by lazy {
        File(System.getProperty("user.dir"), "stubs/com/fenrozo/standin/NominatimPostcodes.csv")
            .readLines().drop(1).filter { it.isNotBlank() }
            .associate { line -> line.split(",").let { it[0] to it.drop(1) } }
    }

    @Synchronized
    fun start(): String {
        val running = server ?: HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).also { s ->
            s.createContext("/search") { ex -> search(ex) }
            s.start()
            server = s
        }
        val url = "http://127.0.0.1:${running.address.port}"
        System.setProperty("databridge.nominatim.url", url)
        return url
    }

    private fun search(ex: HttpExchange) {
        val query = (ex.requestURI.rawQuery ?: "").split("&").filter { "=" in it }
            .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        val country = query["country"]?.lowercase()
        // Only German postcodes listed in the CSV ever get a hit, with country unset or given as
        // Germany; real Nominatim also answers for other countries.
        val inGermany = country == null || country in setOf("germany", "deutschland", "de")
        val limit = query["limit"]?.toIntOrNull() ?: 10
        val answer = JSONArray()
        val hit = if (inGermany) query["postalcode"]?.trim()?.let { postcodes[it] } else null
        if (hit != null && limit > 0) {
            val (lat, lon, city, state) = hit
            answer.put(
                JSONObject()
                    .put("lat", lat).put("lon", lon)
                    .put("display_name", "${query["postalcode"]}, $city, $state, Deutschland")
                    .put("class", "place").put("type", "postcode")
            )
        }
        val bytes = answer.toString().toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json")
        ex.sendResponseHeaders(200, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }
}
