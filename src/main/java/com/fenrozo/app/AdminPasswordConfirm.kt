package com.fenrozo.app

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState

internal class AdminPasswordConfirm(
    private val onNavigateToAdmin: () -> Unit,
    private val context: Context,
    private val adminPasswordDelegate: MutableState<String>,
    private val showAdminDialogDelegate: MutableState<Boolean>
) : () -> Unit {
    /**
     * On a match, the dialog closes and the typed text is cleared before navigating. On a
     * mismatch, both stay as they were.
     */
    override fun invoke() {
        if (adminPasswordDelegate.value == "ADMIN_PASSWORD_PLACEHOLDER") {
            showAdminDialogDelegate.value = false
            adminPasswordDelegate.value = ""
            onNavigateToAdmin()
        } else {
            Toast.makeText(context, "❌ Falsches Passwort!", Toast.LENGTH_SHORT).show()
        }
    }
}
