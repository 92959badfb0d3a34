/*
 * Sums the data points a buyer has bought for one data type across all matching purchase
 * documents.
 */
package com.fenrozo.app

import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.tasks.await

suspend fun purchasedCount(db: FirebaseFirestore, buyerId: String, dataType: String): Int {
    var purchasedPoints = 0

    val purchasesSnapshot = db.collection("purchases")
        .whereEqualTo("buyerId", buyerId)
        .whereEqualTo("dataType", dataType)
        .get()
        .await()

    for (purchaseDoc in purchasesSnapshot.documents) {
        val dataPointIdsField = purchaseDoc.get("dataPointIds")
        // dataPointIds may be a list or a comma-joined string, so "a,b,c" counts 3, while an empty
        // string or any other type counts 0.
        val dataPointCount = when (dataPointIdsField) {
            is List<*> -> dataPointIdsField.size
            is String -> if (dataPointIdsField.isNotEmpty()) dataPointIdsField.split(",").size else 0
            else -> 0
        }
        purchasedPoints += dataPointCount
    }
    return purchasedPoints
}
