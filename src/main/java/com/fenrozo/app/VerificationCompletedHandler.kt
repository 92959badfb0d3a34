/*
 * Callback that sets isVerifying to false and writes the received string straight into
 * errorMessage.
 */
package com.fenrozo.app

import androidx.compose.runtime.MutableState

internal class VerificationCompletedHandler(
    private val isVerifying: MutableState<Boolean>,
    private val errorMessage: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(error: String) {
        isVerifying.value = false
        errorMessage.value = error
    }
}
