package com.fenrozo.app

internal class ConfirmPasswordFieldChange(
    private val passwordConfirmState: androidx.compose.runtime.MutableState<String>,
) : Function1<String, kotlin.Unit> {
    /**
     * Read only by the password equality check when sign-up is clicked.
     */
    override operator fun invoke(it: String) {
                    passwordConfirmState.value = it
    }
}
