/*
 * Error callback that clears the verifying flag and then stores the received string in
 * errorMessage.
 */
package com.fenrozo.app

import androidx.compose.runtime.MutableState

internal class PhoneVerificationErrorHandler(
    private val isVerifying: MutableState<Boolean>,
    private val errorMessage: MutableState<String>
) : (String) -> Unit {

    override fun invoke(error: String) {
        writeIsVerifying(isVerifying, false)
        writeErrorMessage(errorMessage, error)
    }
}
