/*
 * Renders the body of the payout card: the current balance, the fee tier derived from it, and one
 * action button picked by the Stripe account status held in stripeInfo. Without an account, the
 * button registers one, opens the returned verification link in a Custom Tab and marks the user
 * document "pending" in Firestore. With an account that is not yet active, it calls
 * createBankAccount and reloads the status into stripeInfo. With an active account, it hands the
 * whole balance to the caller through selectedAmount and showPayoutDialog. The caller owns every
 * state object, and isSettingUpStripe is shared by the first two branches, so either request locks
 * its button until the request ends.
 */
package com.fenrozo.app

import android.content.Context
import android.net.Uri
import android.widget.Toast
import androidx.browser.customtabs.CustomTabsIntent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

/**
 * A ColumnScope extension, so it can only be called inside a Column-like content lambda such as
 * the Card body in PayoutScreenItemContent. Each MutableState is read during composition, so
 * writes from the click handlers recompose this content.
 */
@Composable
internal fun ColumnScope.PayoutScreenCardContent(
    payoutManager: PayoutManager,
    actualEarnings: MutableState<Double>,
    stripeInfo: MutableState<StripeAccountInfo>,
    scope: CoroutineScope,
    isSettingUpStripe: MutableState<Boolean>,
    db: FirebaseFirestore,
    userId: String,
    context: Context,
    selectedAmount: MutableState<Double>,
    showPayoutDialog: MutableState<Boolean>
) {
    Column(
        modifier = Modifier.padding(20.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Guthaben-Anzeige
        Text("Verfuegbares Guthaben", color = Color.White.copy(alpha = 0.8f), fontSize = 14.sp)
        Spacer(Modifier.height(8.dp))
        // String.format without a Locale uses the device's default format locale, so 12.5 shows as
        // "12.50EUR" or, under a German locale, "12,50EUR".
        Text("${String.format("%.2f", actualEarnings.value)}EUR", color = Color.White, fontSize = 36.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(16.dp))

        // Auszahlungsstufe anzeigen
        val currentTier = payoutManager.getPayoutTier(actualEarnings.value)
        // Both values come from the same balance, so the tier label and the net amount always
        // match; the net amount is only shown when the tier has a fee.
        val netAmount = payoutManager.calculateNetPayout(actualEarnings.value)

        Surface(shape = MaterialTheme.shapes.small, color = Color.White.copy(alpha = 0.2f)) {
            Row(modifier = Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                // The weight makes the text column take the space left over, which pushes the fee
                // badge to the right end of the row.
                Column(modifier = Modifier.weight(1f)) {
                    Text("Aktuelle Stufe: ${currentTier.label}", color = Color.White, fontWeight = FontWeight.Bold, fontSize = 14.sp)
                    // A tier with a zero fee shows only its label; the fee and net lines would add
                    // nothing there.
                    if (currentTier.fee > 0) {
                        Text("Gebuehr: ${String.format("%.2f", currentTier.fee)}EUR", color = Color.White.copy(alpha = 0.7f), fontSize = 12.sp)
                        Text("Du erhaeltst: ${String.format("%.2f", netAmount)}EUR", color = Color.White.copy(alpha = 0.7f), fontSize = 12.sp)
                    }
                }
                // The badge repeats the fee rounded to whole euros, or "Kostenlos" when the fee is
                // zero.
                PayoutTierFeeText(currentTier).Content()
            }
        }

        Spacer(Modifier.height(16.dp))

        // Stripe Konto Setup
        if (!stripeInfo.value.hasAccount) {
            // Kein Stripe-Konto - registrieren
            Button(
                onClick = { scope.launch {
                    // Set before the suspending call, so the next recomposition disables the
                    // button and swaps its text for the spinner while registration runs.
                    isSettingUpStripe.value = true

                    val result = payoutManager.registerStripeAccount(userId)
                    // An empty state skips both the browser and the Firestore mark, and the button
                    // simply becomes usable again.
                    if (result.state.isNotEmpty()) {
                        CustomTabsIntent.Builder().build().launchUrl(context, Uri.parse(result.verificationUrl))
                        // The write is awaited, so the spinner stays until Firestore confirms it; a
                        // failed mark leaves the account as the backend has it.
                        runCatching { db.collection("users").document(userId).update("stripe_account_state", "pending").await() }
                    }
                    // Cleared on both paths, so another attempt is possible after a registration
                    // that opened no link.
                    isSettingUpStripe.value = false
                }},
                modifier = Modifier.fillMaxWidth(),
                enabled = !isSettingUpStripe.value,
                colors = ButtonDefaults.buttonColors(containerColor = Color.White)
            ) {
                if (isSettingUpStripe.value) {
                    CircularProgressIndicator(modifier = Modifier.size(20.dp), color = Color(0xFF2A2A2A))
                } else {
                    Text("Auszahlungskonto einrichten", color = Color(0xFF2A2A2A))
                }
            }
            Spacer(Modifier.height(6.dp))
            Text("Fuer Auszahlungen wird ein kostenloses Stripe-Konto benoetigt. Stripe verifiziert deine Identitaet sicher und direkt.", color = Color.White.copy(alpha = 0.7f), fontSize = 11.sp)
        } else if (!stripeInfo.value.isActive) {
            // Stripe-Konto vorhanden, aber noch nicht aktiv
            Button(
                onClick = { scope.launch {
                    // Disabled while the request runs, so it goes out once.
                    isSettingUpStripe.value = true
                    // A success reloads the account status; a failure shows its reason, or a fixed
                    // message when it has none.
                    val acctResult = payoutManager.createBankAccount(userId)
                    if (acctResult.success) {
                        // As on resume, a failed reload keeps the shown status instead of ending the app.
                        runCatching { payoutManager.getStripeAccountStatus(userId) }.onSuccess { stripeInfo.value = it }
                        // The success toast is shown whether or not the status reload succeeded,
                        // so the card may still show the inactive branch until the status is
                        // reloaded.
                        Toast.makeText(context, "Bankverbindung hinzugefuegt - Auszahlungen freigeschaltet!", Toast.LENGTH_LONG).show()
                    } else {
                        Toast.makeText(context, acctResult.reason ?: "Bankverbindung konnte nicht hinzugefuegt werden.", Toast.LENGTH_LONG).show()
                    }
                    // Reset after either toast; without it, the shared flag would keep both Stripe
                    // buttons disabled.
                    isSettingUpStripe.value = false
                }},
                modifier = Modifier.fillMaxWidth(),
                enabled = !isSettingUpStripe.value,
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFF59E0B)),
            ) {
                Text("Bankverbindung erforderlich", color = Color(0xFF000000))
            }
        } else {
            // Konto verifiziert - Auszahlung moeglich (mind. 40EUR)
            Button(
                onClick = {
                    val minPayout = PayoutManager.MIN_PAYOUT
                    if (actualEarnings.value >= minPayout) {
                        // The whole balance is offered, not a partial amount; the dialog state is
                        // set only after the amount, so the dialog reads the new value.
                        selectedAmount.value = actualEarnings.value
                        showPayoutDialog.value = true
                    } else {
                        // With a minimum of 40 and a balance of 32.5, the toast reports 7.50
                        // missing, formatted by the default locale.
                        Toast.makeText(context, "Mindestauszahlung ist ${minPayout}EUR. Dir fehlen noch ${String.format("%.2f", minPayout - actualEarnings.value)}EUR.", Toast.LENGTH_LONG).show()
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = actualEarnings.value >= PayoutManager.MIN_PAYOUT,
                colors = ButtonDefaults.buttonColors(
                    containerColor = Color.White,
                    disabledContainerColor = Color.White.copy(alpha = 0.3f)
                )
            ) {
                Text("Auszahlungsanfrage senden", color = Color(0xFF2A2A2A))
            }
        }
    }
}
