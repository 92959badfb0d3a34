/*
 * Starts Firebase phone verification for the trimmed number and routes each of its three outcomes
 * into shared Compose state. isVerifying is set before the request. A sent code stores the
 * verification id and calls VerificationCompletedHandler with an empty message. A failure passes
 * the exception text to PhoneVerificationErrorHandler. An instant or auto-retrieved verification
 * skips code entry and hands the credential straight to VerifyPhoneCodeAction.link.
 */
package com.fenrozo.app

import android.app.Activity
import android.content.Context
import androidx.compose.runtime.MutableState
import com.google.firebase.FirebaseException
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.PhoneAuthCredential
import com.google.firebase.auth.PhoneAuthOptions
import com.google.firebase.auth.PhoneAuthProvider
import java.util.concurrent.TimeUnit

/** Has Firebase send the SMS code to the entered number; its verification id opens step 2. */
internal class SendPhoneCodeAction(
    private val auth: FirebaseAuth,
    private val context: Context,
    private val phoneNumber: MutableState<String>,
    private val verificationId: MutableState<String>,
    private val isVerifying: MutableState<Boolean>,
    private val errorMessage: MutableState<String>,
    private val verifyCode: VerifyPhoneCodeAction
) : () -> Unit {
    override fun invoke() {
        writeIsVerifying(isVerifying, true)
        val callbacks = object : PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
            override fun onVerificationCompleted(credential: PhoneAuthCredential) {
                verifyCode.link(credential)
            }

            override fun onVerificationFailed(e: FirebaseException) {
                PhoneVerificationErrorHandler(isVerifying, errorMessage)("Fehler: ${e.message}")
            }

            override fun onCodeSent(verificationId: String, token: PhoneAuthProvider.ForceResendingToken) {
                // The qualifier is needed because the callback's parameter of the same name
                // shadows the field.
                this@SendPhoneCodeAction.verificationId.value = verificationId
                VerificationCompletedHandler(isVerifying, errorMessage)("")
            }
        }
        // Firebase waits up to 60 seconds for automatic SMS retrieval. context must be an
        // Activity, or the cast throws before any request is made.
        PhoneAuthProvider.verifyPhoneNumber(
            PhoneAuthOptions.newBuilder(auth)
                .setPhoneNumber(phoneNumber.value.trim())
                .setTimeout(60L, TimeUnit.SECONDS)
                .setActivity(context as Activity)
                .setCallbacks(callbacks)
                .build()
        )
    }
}
