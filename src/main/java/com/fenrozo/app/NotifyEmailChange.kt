/*
 * Exposes a MutableState<String> as a (String) -> Unit change handler, with helpers that read and
 * write the same state.
 */
package com.fenrozo.app

import androidx.compose.runtime.MutableState

internal class NotifyEmailChange(
    private val notifyEmail: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        writeNotifyEmail(notifyEmail, value)
    }
}

internal fun writeNotifyEmail(notifyEmail: MutableState<String>, value: String) {
    notifyEmail.value = value
}

internal fun readNotifyEmail(notifyEmail: MutableState<String>): String = notifyEmail.value
