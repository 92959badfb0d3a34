/*
 * Renders one marketplace list entry as a full-width card with vertical spacing. Each instance
 * holds the whole package list and the shared services. Each call picks the package at the given
 * index and passes it, with those services, to MarketplaceCardContent, which fills the card.
 */
package com.fenrozo.app

import android.content.Context
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.google.firebase.firestore.FirebaseFirestore

class MarketplaceItemContent(
    private val items: List<MarketplacePackage>,
    private val context: Context,
    private val stripeManager: StripeManager,
    private val paymentSheetHelper: PaymentSheetHelper,
    private val db: FirebaseFirestore
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val mp = items[index]
        Card(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 0.dp, vertical = 8.dp)
        ) {
            // The card's own content scope is passed to MarketplaceCardContent, so the body is
            // laid out inside the card.
            MarketplaceCardContent(mp, context, stripeManager, paymentSheetHelper, db)(this)
        }
    }
}
