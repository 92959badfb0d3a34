/*
 * Builds the payout screen as a sequence of lazy list items: an earnings card with affiliate
 * stats, a configuration button, the tier thresholds, the total paid out, and the payout history.
 * The balances and the history come from MutableState objects handed in by the caller. Items that
 * read those states inside their composable blocks recompose when the states change. The tier list
 * comes from PayoutManager.PAYOUT_TIERS instead.
 */
package com.fenrozo.app

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowForward
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.CoroutineScope

/**
 * Lazy list content for the payout screen, passed as the LazyListScope builder. The history state,
 * read here outside an item block, is read when the list content is built, not inside item
 * composition.
 */
internal class PayoutScreenLazyColumnContent(
    private val payoutManager: PayoutManager,
    private val actualEarnings: MutableState<Double>,
    private val stripeInfo: MutableState<StripeAccountInfo>,
    private val scope: CoroutineScope,
    private val isSettingUpStripe: MutableState<Boolean>,
    private val db: FirebaseFirestore,
    private val userId: String,
    private val context: Context,
    private val selectedAmount: MutableState<Double>,
    private val showPayoutDialog: MutableState<Boolean>,
    private val totalPayouts: MutableState<Double>,
    private val payoutHistory: MutableState<List<PayoutRecord>>
) : Function1<LazyListScope, Unit> {
    /**
     * Adds items in a fixed order, and that order is the on-screen order from top to bottom, so
     * moving an item call moves it on screen.
     */
    override fun invoke(lazyListScope: LazyListScope) {
        // The earnings card and the affiliate stats share one item, so the outer column's 16 dp
        // spacing separates them and they scroll as one block.
        lazyListScope.item {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                Card(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp), elevation = CardDefaults.cardElevation(defaultElevation = 4.dp)) {
                    Column(modifier = Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                        Text(text = "Dein Verdienst", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                        HorizontalDivider()
                        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                            Text(text = "Verfügbar", style = MaterialTheme.typography.bodyMedium, color = Color.Gray)
                            // String.format uses the default locale, so an earnings value of 12.5
                            // shows as "12.50€", or as "12,50€" on a device with German locale
                            // settings.
                            Text(text = String.format("%.2f€", actualEarnings.value), style = MaterialTheme.typography.headlineSmall, color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Bold)
                        }
                        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                            Text(text = "Verarbeitung", style = MaterialTheme.typography.bodyMedium, color = Color.Gray)
                            Text(text = "0.00€", style = MaterialTheme.typography.titleMedium, color = Color(0xFFB2B441), fontWeight = FontWeight.SemiBold)
                        }
                    }
                }
                // ActiveAffiliatesStats gets the same userId, db and context this class was built
                // with.
                ActiveAffiliatesStats(userId, db, context)
            }
        }
        // The spacer is its own item, so it adds 8 dp between the earnings block and the
        // configuration button.
        lazyListScope.item {
            Spacer(modifier = Modifier.height(8.dp))
        }
        lazyListScope.item {
            TextButton(onClick = { }, modifier = Modifier.fillMaxWidth()) {
                Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    // The weight makes the text column take all width left over after the 24 dp
                    // arrow icon, which keeps the icon at the right edge.
                    Column(modifier = Modifier.weight(1f)) {
                        Text(text = "Auszahlung konfigurieren", style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold, color = Color(0xC9DF517F))
                        Text(text = "IBAN und Steuer-ID erforderlich", style = MaterialTheme.typography.bodySmall, color = Color(0xFFFFC1AB))
                    }
                    Icon(imageVector = Icons.Filled.ArrowForward, contentDescription = "Arrow", tint = Color(0xFFA415FC), modifier = Modifier.size(24.dp))
                }
            }
        }
        lazyListScope.item {
            Text(text = "Auszahlungsraten", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
        }
        // Each tier becomes its own lazy item, in the order PAYOUT_TIERS lists them, and each item
        // lambda captures the tier from its own loop pass.
        for (tier in PayoutManager.PAYOUT_TIERS) {
            lazyListScope.item {
                // A tier is highlighted once the current earnings reach its threshold
                val isReached = actualEarnings.value >= tier.threshold
                // With earnings of 30.0, a tier at 25.0 renders bold and a tier at 50.0 renders
                // normal. The check is re-evaluated when actualEarnings changes, because its value
                // is read inside the item.
                Text(
                    text = String.format("%.2f€", tier.threshold),
                    style = MaterialTheme.typography.bodyMedium,
                    fontWeight = if (isReached) FontWeight.Bold else FontWeight.Normal
                )
            }
        }
        lazyListScope.item {
            HorizontalDivider()
        }
        lazyListScope.item {
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                Text(text = "Gesamt Ausgezahlt", style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Medium)
                // Uses the same two-decimal, locale-dependent format as the available balance, for
                // example 100.0 shows as "100.00€".
                Text(text = String.format("%.2f€", totalPayouts.value), style = MaterialTheme.typography.titleMedium, color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Bold)
            }
        }
        lazyListScope.item {
            HorizontalDivider()
        }
        if (payoutHistory.value.isEmpty()) {
            lazyListScope.item {
            }
        } else {
            // No key is passed, so the records are identified by their position in the list. Each
            // record gets an 8 dp spacer below it, including the last one.
            lazyListScope.items(payoutHistory.value) { record: PayoutRecord ->
                PayoutHistoryCard(record, context)
                Spacer(modifier = Modifier.height(8.dp))
            }
        }
    }
}
