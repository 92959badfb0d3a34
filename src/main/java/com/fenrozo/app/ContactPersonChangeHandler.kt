/*
 * Writes each new contact person text through setContactPerson, acting as a text field's change
 * callback.
 */
package com.fenrozo.app

import androidx.compose.runtime.MutableState

internal class ContactPersonChangeHandler(private val contactPerson: MutableState<String>) : Function1<String, Unit> {
    override fun invoke(value: String) {
        setContactPerson(contactPerson, value)
    }
}
