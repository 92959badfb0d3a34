/*
 * Passes each new address text to setAddress, for use as a text field's change callback.
 */
package com.fenrozo.app

import androidx.compose.runtime.MutableState

internal class AddressChangeHandler(private val address: MutableState<String>) : Function1<String, Unit> {
    override fun invoke(value: String) {
        setAddress(address, value)
    }
}
