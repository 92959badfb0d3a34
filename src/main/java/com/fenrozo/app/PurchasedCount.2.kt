package com.fenrozo.app

import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.tasks.await

/**
 * Sums the data point IDs across all of this buyer's purchases of one data type.
 */
suspend fun purchasedCount(
    db: FirebaseFirestore,
    buyerId: String,
    checkType: String
): Int {
    val purchasesSnapshot = db.collection("purchases")
        .whereEqualTo("buyerId", buyerId)
        .whereEqualTo("dataType", checkType)
        .get()
        .await()

    return purchasesSnapshot.documents.sumOf { doc ->
        val dataPointIds = doc.get("dataPointIds")
        when (dataPointIds) {
            is List<*> -> dataPointIds.size
            is String -> {
                // "".split(",") gives one empty element, so an empty string must return 0 here.
                // "a,b" counts 2.
                if (dataPointIds.isNotEmpty()) {
                    dataPointIds.split(",").size
                } else {
                    0
                }
            }
            else -> 0
        }
    }
}
