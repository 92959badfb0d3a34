/*
 * In a launched coroutine, reloads the user and, if their email is confirmed, marks users/{userId}
 * verified and raises its trustScore. isLoading brackets the run for the button spinner, and
 * toasts report each outcome.
 */
package com.fenrozo.app

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

class VerifyEmailCheckAction(
    private val scope: CoroutineScope,
    private val auth: FirebaseAuth,
    private val db: FirebaseFirestore,
    private val userId: String,
    private val context: Context,
    private val onVerified: () -> Unit,
    private val isLoading: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            // Set before any network call so the spinner covers the whole reload-and-update
            // sequence.
            isLoading.value = true
            try {
                // Reload so isEmailVerified reflects the latest server state
                auth.currentUser?.reload()?.await()
                val user = auth.currentUser

                // A null user compares as not true and falls into the prompt branch.
                if (user?.isEmailVerified == true) {
                    // FieldValue.increment adds 20 on the server, so 35 becomes 55 without a read;
                    // update fails if the document is absent.
                    db.collection("users").document(userId)
                        .update(
                            mapOf(
                                "emailVerified" to true,
                                "trustScore" to FieldValue.increment(20L)
                            )
                        )
                        .await()

                    Toast.makeText(
                        context,
                        "\u2705 Email verifiziert! +20 Trust Score",
                        Toast.LENGTH_LONG
                    ).show()

                    // Reached only after the write's await returns, so a failed write goes to the
                    // catch toast instead.
                    onVerified()
                } else {
                    Toast.makeText(
                        context,
                        "Bitte klicke zuerst auf den Link in der Email",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            } catch (e: Exception) {
                Toast.makeText(
                    context,
                    "Fehler: ${e.message}",
                    Toast.LENGTH_LONG
                ).show()
            } finally {
                // Runs on success, not-verified and error paths alike, so the flag is always
                // cleared.
                isLoading.value = false
            }
        }
    }
}
