/*
 * Stores each string passed to it in the password-confirmation state, replacing the prior value.
 */
package com.fenrozo.app

import androidx.compose.runtime.MutableState

internal class ConfirmPasswordFieldChange(
    private val passwordConfirmState: MutableState<String>,
) : Function1<String, Unit> {
    override fun invoke(value: String) {
        passwordConfirmState.value = value
    }
}
