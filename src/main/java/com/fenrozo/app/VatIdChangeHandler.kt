/*
 * Writes each new VAT ID text through setVatId as a text field's change callback.
 */
package com.fenrozo.app

import androidx.compose.runtime.MutableState

internal class VatIdChangeHandler(private val vatId: MutableState<String>) : Function1<String, Unit> {
    override fun invoke(value: String) {
        setVatId(vatId, value)
    }
}
