/*
 * Click handler that raises the shared setup flag and passes the remaining work, with the flag
 * itself, to a StripeSetupCoroutine launched in the given scope.
 */
package com.fenrozo.app

import android.content.Context
import androidx.compose.runtime.MutableState
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class StripeSetupLauncher(
    private val scope: CoroutineScope,
    private val isSettingUpStripe: MutableState<Boolean>,
    private val db: FirebaseFirestore,
    private val userId: String,
    private val payoutManager: PayoutManager,
    private val context: Context
) : () -> Unit {
    override fun invoke() {
        // Raised synchronously so the button reacts before the coroutine runs.
        isSettingUpStripe.value = true
        scope.launch(block = StripeSetupCoroutine(db, userId, payoutManager, context, isSettingUpStripe))
    }
}
