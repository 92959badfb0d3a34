/*
 * Text-field change handler that stores each edit of the admin password in shared state.
 */
package com.fenrozo.app

import androidx.compose.runtime.MutableState

internal class AdminPasswordChange(
    private val adminPassword: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        adminPassword.value = value
    }
}
