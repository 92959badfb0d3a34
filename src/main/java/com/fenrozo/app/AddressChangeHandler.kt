package com.fenrozo.app

import androidx.compose.runtime.MutableState

internal class AddressChangeHandler(private val address: MutableState<String>) : Function1<String, Unit> {
    override fun invoke(it: String) {
        setAddress(address, it);
    }
}
