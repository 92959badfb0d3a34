/*
 * Builds the region search's per-postcode statistics from one full read of collected_data.
 */
package com.fenrozo.app

import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.tasks.await
import org.json.JSONObject

/**
 * The region search's data: one RegionInfo per postcode of the sellers' location points in
 * collected_data (postcode and city as DataEnricher put them into dataJson), with the centre of
 * those points, their count, the sellers there and the other data points those sellers provided.
 * A seller counts in the postcode holding most of their fixes, so summing regions never counts a
 * seller twice.
 */
suspend fun loadRegionCounts(db: FirebaseFirestore): Map<String, RegionInfo> {
    // One unfiltered read that fetches every document, both location and others.
    val docs = db.collection("collected_data").get().await().documents
    // A missing or empty dataJson is parsed as "{}". Fixes without a postalCode are dropped.
    val fixes = docs.filter { it.getString("dataType") == "location" }
        .map { it to JSONObject(it.getString("dataJson")?.ifEmpty { null } ?: "{}") }
        .filter { (_, json) -> json.optString("postalCode").isNotEmpty() }
    // A missing userId becomes "", so all such documents group as one seller.
    fun DocumentSnapshot.user() = getString("userId") ?: ""
    // Each seller's home is the postcode with most of their fixes. Example: 3 fixes in 10115 and 2
    // in 80331 give 10115. On a tie, maxBy keeps the first count in encounter order. Each group is
    // non-empty, so maxBy cannot fail.
    val homePlz = fixes.groupBy { it.first.user() }.mapValues { (_, own) ->
        own.groupingBy { it.second.getString("postalCode") }.eachCount().maxBy { it.value }.key
    }
    // Counts non-location documents per seller, including sellers with no usable fix. Those
    // sellers belong to no region.
    val otherPoints = docs.filter { it.getString("dataType") != "location" }.groupingBy { it.user() }.eachCount()
    return fixes.groupBy { it.second.getString("postalCode") }.mapValues { (plz, inPlz) ->
        val sellers = homePlz.filterValues { it == plz }.keys
        RegionInfo(
            lat = inPlz.map { it.first.getDouble("latitude") ?: 0.0 }.average(),
            lng = inPlz.map { it.first.getDouble("longitude") ?: 0.0 }.average(),
            city = inPlz.firstNotNullOfOrNull { it.second.optString("city").ifEmpty { null } } ?: "",
            gpsPoints = inPlz.size,
            users = sellers.size,
            otherPoints = sellers.sumOf { otherPoints[it] ?: 0 }
        )
    }
}
