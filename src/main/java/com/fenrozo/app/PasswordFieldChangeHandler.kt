/*
 * Copies each edited password text straight into the shared MutableState holder.
 */
package com.fenrozo.app

import androidx.compose.runtime.MutableState

class PasswordFieldChangeHandler(private val password: MutableState<String>) : (String) -> Unit {
    override fun invoke(value: String) {
        password.value = value
    }
}
