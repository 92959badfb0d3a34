/*
 * Refreshes the payout screen's Compose state. It first takes the Stripe account status from the
 * payout manager, then reads the user's Firestore document to fill in actual earnings and total
 * payouts.
 */
package com.fenrozo.app

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.tasks.await

suspend fun loadStripeStatus(
        payoutManager: PayoutManager,
        userId: String,
        context: Context,
        db: FirebaseFirestore,
        stripeInfo: MutableState<StripeAccountInfo>,
        actualEarnings: MutableState<Double>,
        totalPayouts: MutableState<Double>
) {
    val status = payoutManager.getStripeAccountStatus(userId)
    // Wenn Status von inaktiv auf aktiv wechselt, Toast anzeigen
    if (status.hasAccount && status.isActive && !stripeInfo.value.isActive) {
        stripeInfo.value = status
        Toast.makeText(context, "Stripe-Konto erfolgreich verifiziert!", Toast.LENGTH_LONG).show()
    } else if (status != stripeInfo.value) {
        stripeInfo.value = status
    }
    try {
        // User-Dokument laden
        val userDoc = db.collection("users").document(userId).get().await()
        // A missing field becomes 0.0. If the Firestore read throws, both values keep their
        // previous contents.
        actualEarnings.value = userDoc.getDouble("actualEarnings") ?: 0.0
        totalPayouts.value = userDoc.getDouble("totalPayouts") ?: 0.0
    } catch (exception: Exception) {
        // Fehler beim Laden der User-Daten ignorieren
    }
}
