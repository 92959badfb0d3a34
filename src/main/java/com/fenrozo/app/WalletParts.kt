/*
 * Provides the wallet screen's building blocks as composables that read one shared MutableState of
 * UserData. While that state is null, the header and balance sections draw nothing and the payout
 * section shows 0.00. The footer warning appears only once the data is loaded and says the email
 * is unverified. The label/value layout for every money line comes from WalletRow.
 */
package com.fenrozo.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
fun WalletRow(label: String, value: String) {
    // SpaceBetween puts the label at the left edge and the bold value at the right edge of the
    // full-width row.
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        Text(label)
        Text(value, fontWeight = FontWeight.Bold)
    }
}

/** Payouts start at 40 EUR; the payout screen checks the amount and sets up the Stripe account. */
@Composable
fun WalletPayoutSection(actualEarnings: Double, onNavigateToPayout: () -> Unit) {
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(16.dp)) {
            Text("Auszahlung", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
            // String.format with no locale uses the device locale, so 12.5 reads "12.50" with an
            // English locale and "12,50" with a German one.
            Text("Auszahlbar: ${String.format("%.2f", actualEarnings)} EUR (ab 40 EUR)")
            Spacer(modifier = Modifier.height(8.dp))
            Button(onClick = onNavigateToPayout, modifier = Modifier.fillMaxWidth()) { Text("Zur Auszahlung") }
        }
    }
}

@Composable
fun WalletHeaderContent(userData: MutableState<UserData?>) {
    // An early return inside a composable emits nothing, so the header stays empty until user data
    // has loaded.
    val data = userData.value ?: return
    Text("Trust Score: ${data.trustScore}/100", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
    Text("Datenpunkte der letzten 7 Tage: ${data.weeklyDataPoints}")
}

@Composable
fun WalletPhoneVerificationContent(onNavigateToPhoneVerification: () -> Unit) {
    OutlinedButton(onClick = onNavigateToPhoneVerification, modifier = Modifier.fillMaxWidth()) {
        Text("Telefon verifizieren (+20 Trust Score)")
    }
}

@Composable
fun WalletEmailVerificationContent(onNavigateToEmailVerification: () -> Unit) {
    OutlinedButton(onClick = onNavigateToEmailVerification, modifier = Modifier.fillMaxWidth()) {
        Text("Email verifizieren (+20 Trust Score)")
    }
}

@Composable
fun WalletBalanceContent(userData: MutableState<UserData?>) {
    val data = userData.value ?: return
    // Each amount is shown with two decimals after a euro sign, for example 12.5 becomes "€12.50".
    WalletRow("Pending Earnings", "€${String.format("%.2f", data.pendingEarnings)}")
    WalletRow("Actual Earnings", "€${String.format("%.2f", data.actualEarnings)}")
    WalletRow("Total Payouts", "€${String.format("%.2f", data.totalWithdrawn)}")
    WalletRow("Referral Earnings", "€${String.format("%.2f", data.referralEarnings)}")
}

@Composable
fun WalletPayoutContent(onNavigateToPayout: () -> Unit, userData: MutableState<UserData?>) {
    // A null user shows 0.0 as the payable amount, but the payout button stays clickable.
    WalletPayoutSection(userData.value?.actualEarnings ?: 0.0, onNavigateToPayout)
}

@Composable
fun WalletFooterContent(userData: MutableState<UserData?>) {
    // Comparing with false keeps the warning hidden while the data is still null; it appears only
    // for a loaded user whose email is unverified.
    if (userData.value?.emailVerified == false) {
        Text("Ohne Email-Verifizierung geht dein Guthaben bei einer Neuinstallation verloren.", style = MaterialTheme.typography.bodySmall)
    }
}

/** The divider between the wallet list's sections; the gaps are [ListItemSpacer]. */
internal object WalletListSeparators {
    /**
     * The LazyItemScope receiver lets this lambda serve directly as item content inside a
     * LazyColumn.
     */
    @JvmField
    val divider: @Composable LazyItemScope.() -> Unit = { HorizontalDivider() }
}
