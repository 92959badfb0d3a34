/*
 * Closes the admin dialog and clears any typed password, so reopening it starts with an empty
 * field.
 */
package com.fenrozo.app

import androidx.compose.runtime.MutableState

internal class AdminDialogDismiss(
    private val showAdminDialog: MutableState<Boolean>,
    private val adminPassword: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        showAdminDialog.value = false
        adminPassword.value = ""
    }
}
