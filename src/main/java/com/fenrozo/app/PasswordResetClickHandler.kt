/*
 * Click callback that asks Firebase Auth to send a password-reset email to the entered address. It
 * reports every outcome, including an empty address, through a toast from a coroutine launched in
 * the given scope.
 */
package com.fenrozo.app

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.google.firebase.auth.FirebaseAuth
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

internal class PasswordResetClickHandler(
    private val scope: CoroutineScope,
    private val context: Context,
    private val auth: FirebaseAuth,
    private val email: MutableState<String>,
) : Function0<Unit> {
    override fun invoke() {
        scope.launch {
            // With an empty address it shows a short toast and returns early, so no request is
            // sent.
            if (readEmail(email).isEmpty()) {
                Toast.makeText(context, "Bitte Email eingeben", Toast.LENGTH_SHORT).show()
                return@launch
            }
            try {
                // await suspends until the Firebase task finishes and rethrows its failure. The
                // catch below turns that failure into an error toast.
                auth.sendPasswordResetEmail(readEmail(email)).await()
                Toast.makeText(context, "Passwort-Reset Email gesendet!", Toast.LENGTH_LONG).show()
            } catch (e: Exception) {
                Toast.makeText(context, "Fehler: ${e.message}", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
