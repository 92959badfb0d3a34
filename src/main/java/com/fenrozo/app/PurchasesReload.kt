/*
 * Queries Firestore for every purchase whose buyerId matches the given uid, newest first, and
 * turns each document into a Purchase. The result replaces the Compose state's list, so any UI
 * reading that state recomposes.
 */
package com.fenrozo.app

import android.util.Log
import androidx.compose.runtime.MutableState
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import kotlinx.coroutines.tasks.await

internal suspend fun reloadPurchases(db: FirebaseFirestore, uid: String, purchases: MutableState<List<Purchase>>) {
    try {
        // Filtering on buyerId while ordering by purchasedAt needs a Firestore composite index;
        // without it the query throws and only the log line runs.
        val snap = db.collection("purchases").whereEqualTo("buyerId", uid)
            .orderBy("purchasedAt", Query.Direction.DESCENDING).get().await()
        val list = snap.documents.mapNotNull {
            // A document that fails to map is skipped; the rest of the list still loads
            try {
                // The packageTitle field fills both packageName and packageTitle, the document id
                // fills both id and purchaseId, and quantity comes from the nested filters map,
                // defaulting to 0.
                Purchase(
                    id = it.id,
                    packageName = it.getString("packageTitle") ?: "Unknown",
                    price = it.getDouble("price") ?: 0.0,
                    purchasedAt = it.getTimestamp("purchasedAt"),
                    quantity = ((it.get("filters") as? Map<*, *>)?.get("quantity") as? Number)?.toInt() ?: 0,
                    purchaseId = it.id,
                    packageId = it.getString("packageId") ?: "",
                    packageTitle = it.getString("packageTitle") ?: "Unknown",
                    actualPoints = (it.getLong("actualPoints") ?: 0L).toInt(),
                    status = it.getString("status") ?: "completed",
                    csvUrl = it.getString("csvUrl") ?: "",
                    hasReview = it.getBoolean("hasReview") ?: false
                )
            } catch (e: Exception) { null }
        }
        // The state is replaced only after all documents are mapped; if the query fails, the
        // previous list stays shown.
        purchases.value = list
    } catch (e: Exception) { Log.e("PurchasesTab", "Reload failed: ${e.message}") }
}
