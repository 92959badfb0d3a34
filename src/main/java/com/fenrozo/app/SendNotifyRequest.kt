/*
 * Saves a request to be notified about a region as a Firestore document, then reports the outcome
 * to the user with a toast.
 */
package com.fenrozo.app

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.tasks.await

suspend fun sendNotifyRequest(
    db: FirebaseFirestore, plzFilter: String, radiusFilter: Int, context: Context,
    onShowNotifyChange: (Boolean) -> Unit, notifyEmail: MutableState<String>
) {
    try {
        // Awaiting the add task makes the function suspend until the write finishes. If the write
        // fails, control jumps to the catch block. The createdAt field is filled in by the
        // server's clock.
        db.collection("data_requests").add(hashMapOf(
            "email" to readNotifyEmail(notifyEmail), "plz" to plzFilter,
            "radius" to radiusFilter, "status" to "open", "source" to "app",
            "createdAt" to FieldValue.serverTimestamp()
        )).await()
        Toast.makeText(context,
            "Wir benachrichtigen dich sobald Daten in PLZ $plzFilter verfuegbar sind!",
            Toast.LENGTH_LONG).show()
        // The notify prompt is hidden and the email cleared only after a successful write. On
        // failure the entered email is kept so the user can retry.
        onShowNotifyChange(false)
        writeNotifyEmail(notifyEmail, "")
    } catch (e: Exception) {
        Toast.makeText(context, "Fehler: ${e.message}", Toast.LENGTH_SHORT).show()
    }
}
