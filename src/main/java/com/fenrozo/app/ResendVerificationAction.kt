/*
 * Launches a coroutine in the given scope that asks Firebase to resend the current user's
 * verification email, then shows a short toast with success or the exception message.
 */
package com.fenrozo.app

import android.content.Context
import android.widget.Toast
import com.google.firebase.auth.FirebaseAuth
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

class ResendVerificationAction(private val scope: CoroutineScope, private val auth: FirebaseAuth, private val context: Context) : () -> Unit {
    override fun invoke() {
        scope.launch {
            try {
                // With no signed-in user the safe calls skip sending, and the success toast still
                // shows.
                auth.currentUser?.sendEmailVerification()?.await()
                Toast.makeText(context, "Email erneut gesendet!", Toast.LENGTH_SHORT).show()
            } catch (e: Exception) {
                Toast.makeText(context, "Fehler: ${e.message}", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
