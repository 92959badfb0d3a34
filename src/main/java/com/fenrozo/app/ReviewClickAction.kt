/*
 * Stores a not-yet-reviewed purchase as selected and sets the flag that opens the review dialog;
 * clicks on reviewed purchases change nothing.
 */
package com.fenrozo.app

import androidx.compose.runtime.MutableState

internal class ReviewClickAction(
    private val purchase: Purchase,
    private val selectedPurchase: MutableState<Purchase?>,
    private val showReviewDialog: MutableState<Boolean>
): Function0<Unit> {
    override fun invoke() {
        if (!purchase.hasReview) {
            selectedPurchase.value = purchase
            showReviewDialog.value = true
        }
    }
}
