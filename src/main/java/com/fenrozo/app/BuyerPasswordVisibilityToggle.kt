package com.fenrozo.app

import androidx.compose.runtime.MutableState

/**
 * Flips the password visibility flag when invoked, allowing callers to pass this anywhere a
 * no-arg lambda is expected.
 */
internal class BuyerPasswordVisibilityToggle(private val passwordVisible: MutableState<Boolean>) : Function0<Unit> {
    override fun invoke() {
        toggle()
    }

    private fun toggle() {
        // Reads the current flag, then writes its negation, so every call flips visibility exactly
        // once.
        setPasswordVisible(passwordVisible, !isPasswordVisible(passwordVisible))
    }
}
