/*
 * Counts the collected_data documents of one data type with a server-side aggregation, so no
 * documents are downloaded, and narrows the Long result to Int.
 */
package com.fenrozo.app

import com.google.firebase.firestore.AggregateSource
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.tasks.await

suspend fun totalPoints(db: FirebaseFirestore, dataType: String): Int =
    db.collection("collected_data")
        .whereEqualTo("dataType", dataType)
        .count()
        .get(AggregateSource.SERVER)
        .await()
        .count
        .toInt()
