/*
 * Stores typed text as the quantity; non-numbers become 0, and negatives such as "-5" are ignored.
 */
package com.fenrozo.app

import androidx.compose.runtime.MutableState

class QuantityChangeListener(val selectedQuantity: MutableState<Int>) : (String) -> Unit {
    override fun invoke(value: String) {
        val qty = value.toIntOrNull() ?: 0
        if (qty >= 0) selectedQuantity.value = qty
    }

}
