/*
 * Renders one entry of a purchases list as a PurchaseCard followed by a 12 dp gap. The card's
 * download action opens the purchase's CSV file. Its review action selects the purchase and raises
 * the review-dialog flag only if the purchase has no review yet. Those two MutableState holders
 * are shared with whatever reads them, so these writes drive the dialog.
 */
package com.fenrozo.app

import android.content.Context
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

class PurchasesItemContent(
    private val items: List<Purchase>,
    private val context: Context,
    private val selectedPurchase: MutableState<Purchase?>,
    private val showReviewDialog: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val purchase = items[index]

        PurchaseCard(
            purchase = purchase,
            onDownload = PurchaseCsvOpener(
                purchase = purchase,
                context = context
            ),
            onReviewClick = ReviewClickAction(
                purchase = purchase,
                selectedPurchase = selectedPurchase,
                showReviewDialog = showReviewDialog
            )
        )

        // The gap follows every card, including the last one.
        Spacer(Modifier.height(12.dp))
    }
}
