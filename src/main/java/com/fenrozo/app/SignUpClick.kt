/*
 * Handles a sign-up tap. In a coroutine, it validates the entered email and password, creates a
 * Firebase Authentication account, sends a verification email, and stores the email and new auth
 * uid on the users document named by userId. Validation failures and caught exceptions are shown
 * as toasts, not rethrown. The loading flag covers only the remote calls, and the step becomes 2
 * only if all of them succeed.
 */
package com.fenrozo.app

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

internal class SignUpClick(
    private val scope: CoroutineScope,
    private val context: Context,
    private val auth: FirebaseAuth,
    private val db: FirebaseFirestore,
    private val userId: String,
    private val emailState: MutableState<String>,
    private val passwordState: MutableState<String>,
    private val passwordConfirmState: MutableState<String>,
    private val isLoadingState: MutableState<Boolean>,
    private val stepState: MutableState<Int>,
) : Function0<Unit> {
    override operator fun invoke() {
                scope.launch {
                    val email = emailState.value
                    val password = passwordState.value

                    // Checks run in order and stop at the first failure, so a blank form shows
                    // only this message, not the length error.
                    if (email.isEmpty() || password.isEmpty()) {
                        Toast.makeText(context, "Bitte alle Felder ausfuellen", Toast.LENGTH_SHORT).show()
                        return@launch
                    }
                    // For example, a five-character password stops here before any network call is
                    // made.
                    if (password.length < 6) {
                        Toast.makeText(context, "Passwort muss mindestens 6 Zeichen haben", Toast.LENGTH_SHORT).show()
                        return@launch
                    }
                    if (password != passwordConfirmState.value) {
                        Toast.makeText(context, "Passwoerter stimmen nicht ueberein", Toast.LENGTH_SHORT).show()
                        return@launch
                    }

                    isLoadingState.value = true
                    try {
                        // await suspends until the task completes and throws on failure, which
                        // sends control to the catch below.
                        val result = auth.createUserWithEmailAndPassword(email, password).await()
                        result.user?.sendEmailVerification()?.await()

                        // A null user yields an empty uid, and that empty string is still written
                        // to the document.
                        val uid = result.user?.uid ?: ""
                        db.collection("users").document(userId)
                            .update(mapOf("email" to emailState.value, "authUid" to uid)).await()

                        stepState.value = 2
                        Toast.makeText(context, "Email mit Verifizierungs-Link versendet!", Toast.LENGTH_LONG).show()
                    } catch (e: Exception) {
                        Toast.makeText(context, "Fehler: ${e.message}", Toast.LENGTH_LONG).show()
                    } finally {
                        isLoadingState.value = false
                    }
                }
    }
}
