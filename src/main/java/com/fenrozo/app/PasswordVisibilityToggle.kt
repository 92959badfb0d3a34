/*
 * Icon button that flips a shared password-visibility flag through togglePasswordVisibility. It
 * shows an open or crossed-out eye depending on readShowPassword.
 */
package com.fenrozo.app

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Composable
internal fun PasswordVisibilityToggle(showPassword: MutableState<Boolean>) {
    // remember keeps one lambda across recompositions, so onClick stays stable. It captures only
    // the first showPassword instance passed in.
    IconButton(onClick = remember { { togglePasswordVisibility(showPassword) } }) {
        Icon(
            imageVector = if (readShowPassword(showPassword)) Icons.Default.Visibility else Icons.Default.VisibilityOff,
            contentDescription = null
        )
    }
}
