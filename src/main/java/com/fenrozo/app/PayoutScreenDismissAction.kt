/*
 * Closes the payout dialog by setting the shared showPayoutDialog state to false.
 */
package com.fenrozo.app

import androidx.compose.runtime.MutableState

internal class PayoutScreenDismissAction(
    private val showPayoutDialog: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        showPayoutDialog.value = false
    }
}
