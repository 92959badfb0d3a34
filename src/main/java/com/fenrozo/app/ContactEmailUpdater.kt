package com.fenrozo.app

import androidx.compose.runtime.MutableState

/**
 * Calls [setContactEmail] when invoked, allowing callers to pass this updater anywhere a
 * `(String) -> Unit` is expected.
 */
internal class ContactEmailUpdater(private val contactEmail: MutableState<String>) : Function1<String, Unit> {
    /**
     * The value passes through untouched, so an empty string also reaches setContactEmail.
     */
    override fun invoke(value: String) {
        setContactEmail(contactEmail, value)
    }
}
