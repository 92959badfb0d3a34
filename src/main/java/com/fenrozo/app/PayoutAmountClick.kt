/*
 * Click handler that opens the payout dialog with the full current earnings once they reach the
 * payout minimum, and otherwise shows a short toast.
 */
package com.fenrozo.app

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState

class PayoutAmountClick(
    private val context: Context,
    private val actualEarnings: MutableState<Double>,
    private val selectedAmount: MutableState<Double>,
    private val showPayoutDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // The check is inclusive, so earnings equal to MIN_PAYOUT pass, and the whole balance is
        // preselected, never a part.
        if (actualEarnings.value >= PayoutManager.MIN_PAYOUT) { selectedAmount.value = actualEarnings.value; showPayoutDialog.value = true }
        else { Toast.makeText(context, "Mindestbetrag: 40.0 EUR", Toast.LENGTH_SHORT).show() }
    }
}
