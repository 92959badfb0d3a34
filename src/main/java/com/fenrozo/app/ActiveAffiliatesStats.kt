/*
 * Loads a seller's referral figures from Firestore and shows them in a card of three label-value
 * rows. The effect first reads the user's own document for the bonus and the referral code. It
 * then fetches every user whose referredByCode equals that code, counting the whole list and those
 * with firstSaleCompleted. The three values live in remembered state, so the card first draws
 * zeros and redraws when each value arrives.
 */
package com.fenrozo.app

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.tasks.await

/**
 * The seller's referrals: how many signed up with their code, how many of them are active (had
 * their first sale, which pays the referral bonus) and the bonus earned so far.
 */
@Composable
fun ActiveAffiliatesStats(userId: String, db: FirebaseFirestore, context: Context) {
    val referred = remember { mutableStateOf(0) }
    val active = remember { mutableStateOf(0) }
    val referralEarnings = remember { mutableStateOf(0.0) }
    // Keyed on userId, so the load starts again when another user is shown. A failure partway
    // keeps whatever was already set, for example the bonus while both counts stay 0.
    LaunchedEffect(userId) {
        try {
            val user = db.collection("users").document(userId).get().await()
            referralEarnings.value = user.getDouble("referralEarnings") ?: 0.0
            val code = user.getString("referralCode") ?: ""
            // With no referral code there is nothing to match, so both counts stay at 0.
            if (code.isNotEmpty()) {
                val affiliates = db.collection("users").whereEqualTo("referredByCode", code).get().await().documents
                referred.value = affiliates.size
                // Only an explicit true counts, because a missing flag reads as null. Example: 5
                // referred users, 2 of them with the flag true, shows 5 and 2.
                active.value = affiliates.count { it.getBoolean("firstSaleCompleted") == true }
            }
        } catch (e: Exception) {
            // Ohne Daten bleiben die Zahlen bei 0
        }
    }
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text("Aktive Empfehlungen", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
            StatsRow("Geworbene Seller", "${referred.value}")
            StatsRow("Davon aktiv", "${active.value}")
            // Formatted with the device's default locale, so 12.5 appears as 12.50EUR or 12,50EUR.
            StatsRow("Empfehlungsbonus", "${String.format("%.2f", referralEarnings.value)}EUR")
        }
    }
}

@Composable
private fun StatsRow(label: String, value: String) {
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        Text(label, style = MaterialTheme.typography.bodyMedium, color = Color.Gray)
        Text(value, style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.SemiBold)
    }
}
