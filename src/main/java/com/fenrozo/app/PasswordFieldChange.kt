package com.fenrozo.app

internal class PasswordFieldChange(
    private val passwordState: androidx.compose.runtime.MutableState<String>,
) : Function1<String, Unit> {
    /**
     * Stores raw input; length and match checks run only at sign-up.
     */
    override fun invoke(value: String) {
        passwordState.value = value
    }
}
