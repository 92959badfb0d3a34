/*
 * Copies each edited email text straight into the shared MutableState holder.
 */
package com.fenrozo.app

import androidx.compose.runtime.MutableState

class EmailFieldChangeHandler(private val email: MutableState<String>) : (String) -> Unit {
    override fun invoke(value: String) {
        email.value = value
    }
}
