/*
 * Signs a user in with email and password, finds their app user document in "users" by auth uid,
 * and stores that document's id as the device's current user. If the device had stored a different
 * id, it moves that id's collected_data records, earnings and active data types to the new
 * account, then deletes the old user document. Last, it restarts DataCollectionService with the
 * new id and passes the id to onLoginSuccess. After the empty-field check, isLoading is set true
 * and the finally block clears it on every exit path.
 */
package com.fenrozo.app

import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.tasks.await

suspend fun loginAction(
    context: Context,
    auth: FirebaseAuth,
    db: FirebaseFirestore,
    onLoginSuccess: (String) -> Unit,
    email: MutableState<String>,
    password: MutableState<String>,
    isLoading: MutableState<Boolean>
) {
    // This check returns before isLoading is set, so no loading state is shown.
    if (email.value.isEmpty() || password.value.isEmpty()) {
        Toast.makeText(context, "Bitte Email und Passwort eingeben", Toast.LENGTH_SHORT).show()
        return
    }
    isLoading.value = true
    try {
        val result = auth.signInWithEmailAndPassword(email.value, password.value).await()
        val uid = result.user?.uid ?: ""
        val doc = db.collection("users")
            .whereEqualTo("authUid", uid).get().await()
        if (doc.isEmpty) {
            Toast.makeText(context, "Kein Account gefunden", Toast.LENGTH_LONG).show()
            isLoading.value = false
            return
        }
        // The app's user id is the Firestore document id, not the auth uid; if several documents
        // match, only the first is used.
        val newUserId = doc.documents.first().id
        val prefs = context.getSharedPreferences("databridge", Context.MODE_PRIVATE)
        // An absent key reads as empty, so a first login on this device skips the merge.
        val oldUserId = prefs.getString("user_id", "") ?: ""
        // A different account was used on this device before: move its data to the new account
        if (oldUserId.isNotEmpty() && oldUserId != newUserId) {
            try {
                val oldData = db.collection("collected_data").whereEqualTo("userId", oldUserId).get().await()
                val oldCount = oldData.size()
                if (oldCount > 0) {
                    for (oldDoc in oldData.documents) {
                        // Records are updated one at a time; if one update fails, the records
                        // before it have already moved.
                        oldDoc.reference.update("userId", newUserId).await()
                    }
                    android.util.Log.d("AuthScreens", "Merged $oldCount data points from $oldUserId to $newUserId")
                }
                val oldUserDoc = db.collection("users").document(oldUserId).get().await()
                val oldEarnings = oldUserDoc.getDouble("actualEarnings") ?: 0.0
                val oldTotalEarned = oldUserDoc.getDouble("totalEarned") ?: 0.0
                // increment adds to the new account's values instead of replacing them: an old
                // 2.50 and a new 1.00 give 3.50. When both old values are zero, nothing is
                // written.
                if (oldEarnings > 0 || oldTotalEarned > 0) {
                    db.collection("users").document(newUserId).update(
                        "actualEarnings", com.google.firebase.firestore.FieldValue.increment(oldEarnings),
                        "totalEarned", com.google.firebase.firestore.FieldValue.increment(oldTotalEarned)
                    ).await()
                    android.util.Log.d("AuthScreens", "Transferred earnings: $oldEarnings EUR")
                }
                @Suppress("UNCHECKED_CAST")
                val oldDataTypes = oldUserDoc.get("activeDataTypes") as? List<String> ?: emptyList()
                if (oldDataTypes.isNotEmpty()) {
                    db.collection("users").document(newUserId).update(
                        "activeDataTypes", com.google.firebase.firestore.FieldValue.arrayUnion(*oldDataTypes.toTypedArray())
                    ).await()
                    android.util.Log.d("AuthScreens", "Transferred activeDataTypes: ${oldDataTypes.size} types")
                }
                // The old document is deleted last, so if any earlier step fails it stays and can
                // still be read.
                db.collection("users").document(oldUserId).delete().await()
                android.util.Log.d("AuthScreens", "Deleted old account: $oldUserId")
                if (oldCount > 0 || oldEarnings > 0) {
                    Toast.makeText(context, "$oldCount Datenpunkte und ${String.format("%.2f", oldEarnings)} EUR uebertragen", Toast.LENGTH_LONG).show()
                }
            } catch (e: Exception) {
                android.util.Log.e("AuthScreens", "Merge failed: ${e.message}")
                // The old id stays saved, so the next login merges what is left
                Toast.makeText(context, "Login fehlgeschlagen: ${e.message}", Toast.LENGTH_LONG).show()
                // This return skips saving the new id and restarting the service; finally still
                // clears isLoading.
                return
            }
        }
        // The new id is saved only after a merge succeeds or is not needed, so the next login with
        // this account finds matching ids and skips the merge.
        prefs.edit().putString("user_id", newUserId).apply()
        // The service is stopped and started again with the new id in its intent, with a 500 ms
        // pause between the stop and the start.
        context.stopService(Intent(context, DataCollectionService::class.java))
        prefs.edit().putBoolean("service_enabled", false).apply()
        kotlinx.coroutines.delay(500)
        val serviceIntent = Intent(context, DataCollectionService::class.java).apply {
            putExtra("user_id", newUserId)
        }
        context.startForegroundService(serviceIntent)
        prefs.edit().putBoolean("service_enabled", true).apply()
        Toast.makeText(context, "\u2705 Login erfolgreich! Service neu gestartet", Toast.LENGTH_LONG).show()
        onLoginSuccess(newUserId)
    } catch (e: Exception) {
        // Catches failures from sign-in, the user lookup and the service restart, and shows the
        // exception message.
        Toast.makeText(context, "Login fehlgeschlagen: ${e.message}", Toast.LENGTH_LONG).show()
    } finally {
        isLoading.value = false
    }
}
