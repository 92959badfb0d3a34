/*
 * Checks the admin dialog's password against a fixed literal and either opens the admin screen or
 * shows an error toast.
 */
package com.fenrozo.app

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState

internal class AdminPasswordConfirm(
    private val onNavigateToAdmin: () -> Unit,
    private val context: Context,
    private val adminPassword: MutableState<String>,
    private val showAdminDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // An exact, case-sensitive match is required; a wrong entry leaves the dialog open with
        // the typed text still in place.
        if (adminPassword.value == "ADMIN_PASSWORD_PLACEHOLDER") {
            showAdminDialog.value = false
            adminPassword.value = ""
            onNavigateToAdmin()
        } else {
            Toast.makeText(context, "❌ Falsches Passwort!", Toast.LENGTH_SHORT).show()
        }
    }
}
