package com.fenrozo.app

internal class ConfirmPasswordFieldChange(
    private val passwordConfirmState: androidx.compose.runtime.MutableState<String>,
) : Function1<String, Unit> {
    /**
     * Read only by the password equality check when sign-up is clicked.
     */
    override fun invoke(value: String) {
        passwordConfirmState.value = value
    }
}
