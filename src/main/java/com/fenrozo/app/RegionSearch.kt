/*
 * Turns a postal code into a centre point and summarises the marketplace data within a radius of
 * it. The centre comes from regionCounts, or else from a Nominatim request that runs on the IO
 * dispatcher. Regions are then kept or dropped by their great-circle distance in km, and their
 * counts are added up. Results go back only through the two callbacks.
 */
package com.fenrozo.app

import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun regionSearch(regionCounts: Map<String, RegionInfo>, plzFilter: String, onResultTextChange: (String) -> Unit, radiusFilter: Int, onShowNotifyChange: (Boolean) -> Unit) {
    var centerLat = 0.0
    var centerLon = 0.0
    val regionInfo = regionCounts[plzFilter]
    if (regionInfo != null) {
        centerLat = regionInfo.lat
        centerLon = regionInfo.lng
    } else {
        // PLZ not in regionCounts — try Nominatim
        try {
            // Encoding plzFilter keeps a character such as "&" from adding query parameters.
            val nominatimUrl = "${BackendSettings.nominatimUrl}/search?postalcode=${URLEncoder.encode(plzFilter, "UTF-8")}&country=Germany&format=json&limit=1"
            val response = withContext(Dispatchers.IO) {
                fetchNominatimResponse(nominatimUrl)
            }
            // Each pattern takes the first quoted "lat" or "lon" value in the JSON. With no match,
            // the centre stays at 0,0. A value that isn't numeric throws, which the catch reports
            // as not found.
            val latMatch = "\\\"lat\\\":\\\"([^\\\"]+)\\\"".toRegex().find(response)
            val lonMatch = "\\\"lon\\\":\\\"([^\\\"]+)\\\"".toRegex().find(response)
            if (latMatch != null && lonMatch != null) {
                centerLat = latMatch.groupValues[1].toDouble()
                centerLon = lonMatch.groupValues[1].toDouble()
            }
        } catch (e: Exception) {
            onResultTextChange("PLZ nicht gefunden")
            return
        }
    }

    // An empty Nominatim result and a stored region at exactly 0,0 both end here. The notify flag
    // is left unchanged.
    if (centerLat == 0.0 && centerLon == 0.0) {
        onResultTextChange("PLZ nicht gefunden")
        return
    }

    // Find all regions within radius
    var totalRecords = 0
    var totalSellers = 0
    val found = mutableSetOf<String>()

    for ((_, info) in regionCounts) {
        val dist = haversineDistance(centerLat, centerLon, info.lat, info.lng)
        // The comparison is inclusive, so a region exactly radiusFilter km away counts.
        if (dist <= radiusFilter) {
            totalRecords += info.gpsPoints + info.otherPoints
            totalSellers += info.users
            if (info.city.isNotEmpty()) found.add(info.city)
        }
    }

    if (totalRecords > 0) {
        // For the cities A, B, C and D, this gives " (A, B, C...)", in the order they were added.
        val cities = if (found.isNotEmpty()) " (${found.take(3).joinToString(", ")}${if (found.size > 3) "..." else ""})" else ""
        onResultTextChange("${totalRecords} Punkte von $totalSellers Sellern im Umkreis$cities")
        onShowNotifyChange(false)
    } else {
        onResultTextChange("Noch keine Daten in diesem Bereich")
        onShowNotifyChange(true)
    }
}

/** Great-circle distance in km, the unit of the radius options. */
fun haversineDistance(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double =
    GPSSpoofingDetector.calculateDistance(lat1, lon1, lat2, lon2) / 1000.0

/** Blocking GET of a Nominatim search; Nominatim's usage policy asks for a User-Agent. */
fun fetchNominatimResponse(nominatimUrl: String): String {
    val connection = java.net.URL(nominatimUrl).openConnection() as java.net.HttpURLConnection
    connection.setRequestProperty("User-Agent", "DataBridge-App")
    // Both timeouts are 10 seconds. A timeout throws into regionSearch's catch.
    connection.connectTimeout = 10000
    connection.readTimeout = 10000
    return connection.inputStream.bufferedReader().use { it.readText() }
}
