package com.fenrozo.app

import androidx.compose.runtime.MutableState

/**
 * Calls [setContactPhone] when invoked, allowing callers to pass this updater anywhere a
 * `(String) -> Unit` is expected.
 */
internal class ContactPhoneUpdater(private val contactPhone: MutableState<String>) : Function1<String, Unit> {
    /**
     * The value passes through untouched, so an empty string also reaches setContactPhone.
     */
    override fun invoke(value: String) {
        setContactPhone(contactPhone, value)
    }
}
