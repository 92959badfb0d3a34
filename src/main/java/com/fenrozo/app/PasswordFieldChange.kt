/*
 * Stores each string passed to it in the password state, overwriting the previous value.
 */
package com.fenrozo.app

import androidx.compose.runtime.MutableState

internal class PasswordFieldChange(
    private val passwordState: MutableState<String>,
) : Function1<String, Unit> {
    override fun invoke(value: String) {
        passwordState.value = value
    }
}
