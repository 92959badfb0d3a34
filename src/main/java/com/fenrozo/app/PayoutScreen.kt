/*
 * Builds the payout screen from state holders created here and handed to helper builders, which
 * read and change them. A lifecycle observer reloads the Stripe status and balances through
 * loadStripeStatus on every resume. The history loads once per userId. The confirmation dialog
 * appears whenever showPayoutDialog is true and reads the fee and net amount for selectedAmount.
 */
package com.fenrozo.app

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Payout: balance and tier card with the Stripe account set-up or the payout request, the payout
 * dialog, tiers, total paid out and history. Account status and balances are reloaded on every
 * resume, e.g. when the seller comes back from the Stripe onboarding page.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PayoutScreen(userId: String, db: FirebaseFirestore, context: Context, onBack: () -> Unit) {
    // Kept without keys, so the PayoutManager keeps the first db across recompositions.
    val payoutManager = remember { PayoutManager(db) }
    // Its coroutines show toasts and open pages after the backend calls, so they resume on Main.
    val scope = rememberCoroutineScope { Dispatchers.Main }
    // Both stay at 0.0 until a successful loadStripeStatus call, which receives them on every
    // resume.
    val actualEarnings = remember { mutableStateOf(0.0) }
    val totalPayouts = remember { mutableStateOf(0.0) }
    // The dialog reads this for the fee and net figures.
    val selectedAmount = remember { mutableStateOf(0.0) }
    val stripeInfo = remember { mutableStateOf(StripeAccountInfo()) }
    val isSettingUpStripe = remember { mutableStateOf(false) }
    val showPayoutDialog = remember { mutableStateOf(false) }
    val isProcessing = remember { mutableStateOf(false) }
    val payoutHistory = remember { mutableStateOf(emptyList<PayoutRecord>()) }

    val lifecycleOwner = LocalLifecycleOwner.current
    // The lambda has to end with the DisposableEffectResult that PayoutScreenDisposableEffect
    // returns for this owner and observer.
    DisposableEffect(lifecycleOwner) {
        // Added while resumed, the observer gets ON_RESUME at once, so this also loads on start.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) scope.launch {
                // Load errors are swallowed, so the previous values (0.0 at first) stay on screen.
                try { loadStripeStatus(payoutManager, userId, context, db, stripeInfo, actualEarnings, totalPayouts) } catch (e: Exception) { }
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        PayoutScreenDisposableEffect(lifecycleOwner, observer)
    }
    LaunchedEffect(userId) {
        // A failure leaves the list as it was. The history is not reloaded on resume.
        payoutManager.getPayoutHistory(userId).onSuccess { payoutHistory.value = it }
    }

    Scaffold(topBar = { TopAppBar(title = { Text("Auszahlung") }, navigationIcon = { PayoutScreenNavIconContent(onBack)() }) }) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            item {
                // Calls Content on the object the builder returns.
                PayoutScreenItemContent(payoutManager, actualEarnings, stripeInfo, scope, isSettingUpStripe, db, userId, context, selectedAmount, showPayoutDialog).run { Content() }
            }
            // An account whose onboarding is not finished can open its onboarding link again.
            if (stripeInfo.value.hasAccount && !stripeInfo.value.isActive) {
                item {
                    OutlinedButton(
                        onClick = StripeSetupLauncher(scope, isSettingUpStripe, db, userId, payoutManager, context),
                        modifier = Modifier.fillMaxWidth(),
                        enabled = !isSettingUpStripe.value,
                    ) { PayoutButtonContent(isSettingUpStripe)(this) }
                }
            }
            // Invokes the returned LazyListScope extension on this scope to add the remaining
            // items.
            PayoutScreenLazyColumnContent(payoutManager, actualEarnings, stripeInfo, scope, isSettingUpStripe, db, userId, context, selectedAmount, showPayoutDialog, totalPayouts, payoutHistory)(this)
        }
    }

    // Composed outside the Scaffold, so the dialog sits over the whole screen.
    if (showPayoutDialog.value) {
        // Recomputed on each composition, e.g. 60 gives the Basic fee of 2 and a net of 58.00.
        // Below 40 the net shows 0.00.
        val netAmount = payoutManager.calculateNetPayout(selectedAmount.value)
        AlertDialog(
            onDismissRequest = PayoutScreenDismissAction(showPayoutDialog),
            title = { Text("Auszahlung anfordern") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Text("Betrag: ${String.format("%.2f", selectedAmount.value)}EUR")
                    // Below the minimum, getPayoutTier still yields Basic, so 2.00 shows next to a
                    // net of 0.00.
                    Text("Gebuehr: ${String.format("%.2f", payoutManager.getPayoutTier(selectedAmount.value).fee)}EUR")
                    Text("Auszahlungsbetrag: ${String.format("%.2f", netAmount)}EUR", fontWeight = FontWeight.Bold)
                    Text("Bearbeitungszeit: 3-7 Werktage")
                }
            },
            confirmButton = {
                Button(
                    onClick = PayoutScreenProcessAction(isProcessing, payoutManager, userId, context, netAmount, db, selectedAmount, actualEarnings, totalPayouts, payoutHistory, showPayoutDialog),
                    enabled = !isProcessing.value,
                    content = PayoutScreenButtonContent(isProcessing).content
                )
            },
            dismissButton = {
                TextButton(onClick = PayoutScreenDismissAction(showPayoutDialog), enabled = !isProcessing.value) { Text("Abbrechen") }
            }
        )
    }
}
