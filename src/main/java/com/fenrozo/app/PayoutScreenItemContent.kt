/*
 * Wraps the payout card content in a full-width green Card for use as a lazy list item. It only
 * stores the caller's state objects and scope, then forwards them unchanged, so every change the
 * card makes lands in the caller's state.
 */
package com.fenrozo.app

import android.content.Context
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.CoroutineScope

/** Expliziter Klassen-Wrapper fuer items { PayoutScreenItemContent(...).run { Content() } } */
internal class PayoutScreenItemContent(
    private val payoutManager: PayoutManager,
    private val actualEarnings: MutableState<Double>,
    private val stripeInfo: MutableState<StripeAccountInfo>,
    private val scope: CoroutineScope,
    private val isSettingUpStripe: MutableState<Boolean>,
    private val db: FirebaseFirestore,
    private val userId: String,
    private val context: Context,
    private val selectedAmount: MutableState<Double>,
    private val showPayoutDialog: MutableState<Boolean>
) {
    /**
     * Declared on LazyItemScope so it can only run inside a lazy list item block; the receiver
     * itself is not used.
     */
    @Composable
    fun LazyItemScope.Content() {
        Card(modifier = Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = Color(0xFF10B981))) {
            // The Card content lambda has a ColumnScope receiver, which the ColumnScope extension
            // PayoutScreenCardContent needs in order to be called here.
            PayoutScreenCardContent(
                payoutManager, actualEarnings, stripeInfo, scope, isSettingUpStripe,
                db, userId, context, selectedAmount, showPayoutDialog
            )
        }
    }
}
