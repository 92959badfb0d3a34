/*
 * Renders one archive marketplace card inside a lazy list. It casts the item at index i to
 * MarketplacePackage, halves its base price per point and keeps the card's purchase choices in
 * remembered Compose state. It then computes a total with a 5.0 minimum. Finally it passes the
 * price, the states and the payment, Stripe and Firestore helpers to ArchiveTabCardContent, which
 * draws the card body.
 */
package com.fenrozo.app

import android.content.Context
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.google.firebase.firestore.FirebaseFirestore
import kotlin.math.max

internal class ArchiveTabItemContent(
    private val items: List<*>,
    private val context: Context,
    private val stripeManager: StripeManager,
    private val paymentSheetHelper: PaymentSheetHelper,
    private val db: FirebaseFirestore,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        // Throws ClassCastException if the item is not a MarketplacePackage, and
        // IndexOutOfBoundsException if i is outside items.
        val mp = items[i] as MarketplacePackage
        // The archive sells at half the base price, e.g. 1.5 gives 0.75.
        val archivePricePerPoint = mp.basePrice * 0.5
        val isPurchasing = remember { mutableStateOf(false) }
        val purchaseMode = remember { mutableStateOf("all") }
        val leadsPerPurchase = remember { mutableStateOf(30) }
        val individualMode = remember { mutableStateOf(false) }
        // Smallest quantity whose price reaches at least 5.0
        val defaultIndividualQty = if (archivePricePerPoint > 0) max(mp.minPurchase, Math.ceil(5.0 / archivePricePerPoint).toInt()) else mp.minPurchase
        // The remembered count keeps its first value, so a later change to defaultIndividualQty
        // does not reset it.
        val individualCount = remember { mutableStateOf(defaultIndividualQty) }
        // Rounds to cents: at 0.75 per point, 7 points give 5.25, while 6 give 4.5, which the next
        // step lifts to 5.0.
        val roundedPrice = Math.round(individualCount.value * archivePricePerPoint * 100.0) / 100.0
        val totalPrice = if (roundedPrice < 5.0) 5.0 else roundedPrice
        Card(
            modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
            elevation = CardDefaults.cardElevation(defaultElevation = 2.dp),
            content = { ArchiveTabCardContent(mp, archivePricePerPoint, individualMode, isPurchasing, defaultIndividualQty, individualCount, context, stripeManager, totalPrice, paymentSheetHelper, db, leadsPerPurchase, purchaseMode)(this) }
        )
    }
}
