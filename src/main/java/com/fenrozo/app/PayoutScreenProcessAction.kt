/*
 * Runs a payout request when invoked. It sets the processing flag, asks PayoutManager for the
 * payout inside a main-thread coroutine and reports the outcome with a Toast. On success it
 * reloads the balances from the user's Firestore document and the history from PayoutManager, then
 * closes the dialog. The processing and dialog flags are shared MutableState, so other payout
 * screen pieces that read them react to these writes.
 */
package com.fenrozo.app

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

internal class PayoutScreenProcessAction(
    private val isProcessing: MutableState<Boolean>,
    private val payoutManager: PayoutManager,
    private val userId: String,
    private val context: Context,
    private val netAmount: Double,
    private val db: FirebaseFirestore,
    private val selectedAmount: MutableState<Double>,
    private val actualEarnings: MutableState<Double>,
    private val totalPayouts: MutableState<Double>,
    private val payoutHistory: MutableState<List<PayoutRecord>>,
    private val showPayoutDialog: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        // The flag is set before the coroutine starts, so content that reads isProcessing switches
        // to its busy state right away.
        isProcessing.value = true
        // Dispatchers.Main keeps the Toast calls and the state writes on the main thread.
        CoroutineScope(Dispatchers.Main).launch {
            // The amount is read from selectedAmount when the coroutine runs. netAmount was fixed
            // at construction and only appears in the success message.
            val result = payoutManager.requestPayout(userId, selectedAmount.value)
            // On failure only the processing flag is reset, so the dialog stays open with the
            // error shown in a Toast.
            if (!result.isSuccess) {
                Toast.makeText(context, "\u274c Fehler: ${result.exceptionOrNull()?.message}", Toast.LENGTH_LONG).show()
                isProcessing.value = false
                return@launch
            }
            Toast.makeText(context, "\u2705 Auszahlung erfolgreich: " + String.format("%.2f", netAmount) + "EUR", Toast.LENGTH_LONG).show()

            // Reload balances and history after the payout went through; if the balances can't be
            // read, the previous ones stay shown.
            runCatching { db.collection("users").document(userId).get().await() }.onSuccess { snapshot ->
                actualEarnings.value = snapshot.getDouble("actualEarnings") ?: 0.0
                // A missing field reads as null and becomes 0.0.
                totalPayouts.value = snapshot.getDouble("totalPayouts") ?: 0.0
            }
            val historyResult = payoutManager.getPayoutHistory(userId)
            // If loading the history fails, the old list stays shown.
            if (historyResult.isSuccess) {
                payoutHistory.value = historyResult.getOrNull() ?: emptyList()
            }
            // Both flags are cleared only after the reloads finish, so the dialog and the busy
            // state stay up while the balances and history refresh.
            showPayoutDialog.value = false
            isProcessing.value = false
        }
    }
}
