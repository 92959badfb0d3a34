package com.fenrozo.app

import androidx.compose.runtime.MutableState

class QuantityInputHandler(
    private val selectedQuantity: MutableState<Int>
) : (String) -> Unit {
    override fun invoke(it: String) {
        val v = it.toIntOrNull() ?: 0; if (v >= 0) selectedQuantity.value = v
    }
}
