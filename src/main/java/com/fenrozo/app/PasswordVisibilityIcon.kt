package com.fenrozo.app

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * Renders an eye icon that reflects the current password visibility state; used as the
 * content of the password visibility toggle button.
 */
@Composable
internal fun PasswordVisibilityIcon(passwordVisible: MutableState<Boolean>) {
    // The open eye shows when the password is visible, the crossed-out eye when hidden.
    Icon(
        imageVector = if (isPasswordVisible(passwordVisible)) Icons.Default.Visibility else Icons.Default.VisibilityOff,
        contentDescription = null,
    )
}
