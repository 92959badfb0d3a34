package com.fenrozo.app

import androidx.compose.runtime.MutableState

/**
 * Calls [setPurpose] when invoked, allowing callers to pass this updater anywhere a
 * `(String) -> Unit` is expected.
 */
internal class PurposeUpdater(private val purpose: MutableState<String>) : Function1<String, Unit> {
    /**
     * The value passes through untouched, so an empty string also reaches setPurpose.
     */
    override fun invoke(value: String) {
        setPurpose(purpose, value)
    }
}
