/*
 * Stores each string passed to it in the email state, overwriting the previous value.
 */
package com.fenrozo.app

import androidx.compose.runtime.MutableState

internal class EmailFieldChange(
    private val emailState: MutableState<String>,
) : Function1<String, Unit> {
    override fun invoke(value: String) {
        emailState.value = value
    }
}
