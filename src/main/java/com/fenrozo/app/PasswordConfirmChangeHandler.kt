/*
 * Writes each new password confirmation text through setPasswordConfirm, acting as a text field's
 * change callback.
 */
package com.fenrozo.app

import androidx.compose.runtime.MutableState

internal class PasswordConfirmChangeHandler(private val passwordConfirm: MutableState<String>) : Function1<String, Unit> {
    override fun invoke(value: String) {
        setPasswordConfirm(passwordConfirm, value)
    }
}
