/*
 * invoke builds a phone credential from the stored verification id and the typed code, then hands
 * it to link, which is also the entry point for credentials Firebase completes by itself. link
 * sets the verifying flag and, inside the given scope, links the credential to the current
 * Firebase user. Only after linking succeeds does it update the seller's Firestore document.
 * Success and failure each go through their own handler, which updates isVerifying and
 * errorMessage.
 */
package com.fenrozo.app

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.PhoneAuthCredential
import com.google.firebase.auth.PhoneAuthProvider
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

/**
 * Checks the entered SMS code by linking the phone credential to the signed-in user; on success
 * the seller gets phoneVerified and +20 trust score, as VerifyEmailCheckAction does for email.
 */
internal class VerifyPhoneCodeAction(
    private val scope: CoroutineScope,
    private val auth: FirebaseAuth,
    private val db: FirebaseFirestore,
    private val userId: String,
    private val context: Context,
    private val onVerified: () -> Unit,
    private val verificationId: MutableState<String>,
    private val code: MutableState<String>,
    private val isVerifying: MutableState<Boolean>,
    private val errorMessage: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        // trim drops spaces typed or pasted around the SMS code before Firebase compares it.
        link(PhoneAuthProvider.getCredential(verificationId.value, code.value.trim()))
    }

    /** Also called with the credential Firebase completes by itself (instant verification). */
    fun link(credential: PhoneAuthCredential) {
        writeIsVerifying(isVerifying, true)
        scope.launch {
            try {
                // When nobody is signed in, checkNotNull throws with "Nicht angemeldet", and the
                // catch shows that as "Fehler: Nicht angemeldet".
                checkNotNull(auth.currentUser) { "Nicht angemeldet" }.linkWithCredential(credential).await()
                // FieldValue.increment adds the 20 points on the server, so the bonus builds on
                // the current stored score instead of on a value read earlier.
                db.collection("users").document(userId)
                    .update(mapOf("phoneVerified" to true, "trustScore" to FieldValue.increment(20L)))
                    .await()
                // Clears the error text through the completion handler before the success toast
                // and the onVerified callback run.
                VerificationCompletedHandler(isVerifying, errorMessage)("")
                Toast.makeText(context, "\u2705 Telefon verifiziert! +20 Trust Score", Toast.LENGTH_LONG).show()
                onVerified()
            } catch (e: Exception) {
                // Every failure ends here, including a failed Firestore update after the link has
                // already succeeded.
                PhoneVerificationErrorHandler(isVerifying, errorMessage)("Fehler: ${e.message}")
            }
        }
    }
}
