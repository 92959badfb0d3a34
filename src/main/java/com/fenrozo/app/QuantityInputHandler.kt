/*
 * Non-numeric text becomes 0, so clearing the field sets the quantity to 0.
 */
package com.fenrozo.app

import androidx.compose.runtime.MutableState

class QuantityInputHandler(
    private val selectedQuantity: MutableState<Int>
) : (String) -> Unit {
    override fun invoke(value: String) {
        val v = value.toIntOrNull() ?: 0; if (v >= 0) selectedQuantity.value = v
    }
}
