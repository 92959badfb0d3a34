package com.fenrozo.app

internal class EmailFieldChange(
    private val emailState: androidx.compose.runtime.MutableState<String>,
) : Function1<String, Unit> {
    /**
     * Stores every keystroke as typed, untrimmed, so later checks see the raw text.
     */
    override fun invoke(value: String) {
        emailState.value = value
    }
}
