/*
 * Flips the shared show-password flag each time it is invoked.
 */
package com.fenrozo.app

import androidx.compose.runtime.MutableState

class TogglePasswordVisibilityAction(private val showPassword: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showPassword.value = !showPassword.value
    }
}
