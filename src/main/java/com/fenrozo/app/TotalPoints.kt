package com.fenrozo.app

import com.google.firebase.firestore.AggregateSource
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.tasks.await

suspend fun totalPoints(db: FirebaseFirestore, checkType: String): Int = run {
    val totalPts = db.collection("collected_data")
        .whereEqualTo("dataType", checkType)
        .count()
        .get(AggregateSource.SERVER)
        .await()
        .count
        .toInt()
    totalPts
}
