package com.fenrozo.app

internal class PasswordFieldChange(
    private val passwordState: androidx.compose.runtime.MutableState<String>,
) : Function1<String, kotlin.Unit> {
    /**
     * Stores raw input; length and match checks run only at sign-up.
     */
    override operator fun invoke(it: String) {
                    passwordState.value = it
    }
}
