package com.fenrozo.app

import androidx.compose.runtime.MutableState

/**
 * Calls [setPassword] when invoked, allowing callers to pass this updater anywhere a
 * `(String) -> Unit` is expected.
 */
internal class PasswordUpdater(private val password: MutableState<String>) : Function1<String, Unit> {
    /**
     * The typed password is stored as entered; no hashing happens in this step.
     */
    override fun invoke(value: String) {
        setPassword(password, value)
    }
}
