/*
 * Click handler that starts payout-account creation: it raises the setup flag, then in a coroutine
 * reads the user's e-mail from Firestore, asks PayoutManager to create the account, and opens the
 * returned link with an ACTION_VIEW intent or toasts the error.
 */
package com.fenrozo.app

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

class StripeSetupInlineLauncher(
    private val scope: CoroutineScope,
    private val isSettingUpStripe: MutableState<Boolean>,
    private val db: FirebaseFirestore,
    private val userId: String,
    private val payoutManager: PayoutManager,
    private val context: Context
) : () -> Unit {
    override fun invoke() {
        // Raised before launching so the spinner shows at once, not after the first suspension.
        isSettingUpStripe.value = true
        scope.launch {
            // A missing or unreadable e-mail falls back to an empty string
            val email = try { db.collection("users").document(userId).get().await().getString("email") ?: "" } catch (e: Exception) { "" }
            val result = payoutManager.createStripeAccount(userId, email)
            // A success carrying a null or empty link opens nothing and shows no message.
            if (result.isSuccess) { (result.getOrNull() ?: "").let { if (it.isNotEmpty()) context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it))) } }
            else { Toast.makeText(context, "Fehler: ${result.exceptionOrNull()?.message}", Toast.LENGTH_LONG).show() }
            isSettingUpStripe.value = false
        }
    }
}
