/*
 * Creates the Firestore profile for a new seller and finishes onboarding. It writes one user
 * document keyed by userId, starting with zeroed earnings and counters. It then registers the
 * device hash, saves the id in SharedPreferences, clears isCreatingUser and passes "seller" to
 * onComplete. If the document write fails, it clears the flag and shows a long toast instead, and
 * onComplete is not called.
 */
package com.fenrozo.app

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.tasks.await

suspend fun createSellerUser(
    deviceId: String,
    deviceHash: String,
    gender: String,
    referralCode: String,
    phoneVerified: Boolean,
    surveyDone: Boolean,
    ageRange: String,
    jobStatus: String,
    referredByCode: String,
    db: FirebaseFirestore,
    userId: String,
    prefs: SharedPreferences,
    onComplete: (String) -> Unit,
    context: Context,
    isCreatingUser: MutableState<Boolean>
) {
    try {
        // trustScore starts at 40 with a verified phone and 20 without, and demographicBonus is
        // 0.15 only when the survey is done.
        val userMap = hashMapOf(
            "deviceId" to deviceId,
            "deviceHash" to deviceHash,

            "gender" to gender,
            "pendingEarnings" to 0.0,
            "actualEarnings" to 0.0,
            "totalEarned" to 0.0,
            "totalWithdrawn" to 0.0,
            "referralCode" to referralCode,
            "trustScore" to if (phoneVerified) 40 else 20,
            "phoneVerified" to phoneVerified,
            "emailVerified" to false,
            "surveyCompleted" to surveyDone,
            "ageRange" to ageRange,
            "jobStatus" to jobStatus,
            "demographicBonus" to if (surveyDone) 0.15 else 0.0,
            "referredByCode" to referredByCode,
            "referralBonusPaid" to false,
            "firstSaleCompleted" to false,
            "createdAt" to FieldValue.serverTimestamp(),
            "lastSaleAt" to null,
            "activeDataTypes" to listOf<String>(),
            "userType" to "seller",
            "accountBlocked" to false,
            "blockReason" to "",
            "spoofingAttempts" to 0,
            "emulatorDetected" to false,
            "fakeGpsAppDetected" to false
        )

        // Without merge options, set replaces any document already under this id. await suspends
        // until the write finishes and throws on failure, which skips the prefs write and
        // onComplete.
        db.collection("users").document(userId).set(userMap).await()

        // Store device fingerprint
        try { DeviceFingerprint.registerDevice(deviceHash, userId, db) }
        catch (e: Exception) { Log.e("MainActivity", "Device registration failed: ${e.message}") }

        // This line is reached even when device registration failed, because that call has its own
        // try that only logs.
        prefs.edit().putString("user_id", userId).apply()
        // The flag is cleared on both the success and the failure path so the creating state
        // cannot stay stuck.
        isCreatingUser.value = false
        onComplete("seller")
    } catch (e: Exception) {
        isCreatingUser.value = false
        Toast.makeText(context, "Fehler: ${e.message}", Toast.LENGTH_LONG).show()
    }
}
