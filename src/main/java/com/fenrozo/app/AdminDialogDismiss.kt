package com.fenrozo.app

import androidx.compose.runtime.MutableState

internal class AdminDialogDismiss(
    private val showAdminDialogDelegate: MutableState<Boolean>,
    private val adminPasswordDelegate: MutableState<String>
) : () -> Unit {
    /**
     * Closing also clears the typed password, so reopening starts empty.
     */
    override fun invoke() {
        showAdminDialogDelegate.value = false
        adminPasswordDelegate.value = ""
    }
}
