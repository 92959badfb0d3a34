/*
 * Draws an icon button bound to a shared boolean state: each tap inverts it, and the icon follows
 * its current value, Visibility when true and VisibilityOff when false.
 */
package com.fenrozo.app

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class PasswordVisibilityButton(
    private val showPasswordState: MutableState<Boolean>,
) {
    @Composable
    fun Content() {
        // Reading the state during composition subscribes to it, so the icon redraws after each
        // toggle.
        IconButton(onClick = { showPasswordState.value = !showPasswordState.value }) {
                            Icon(
                                if (showPasswordState.value) Icons.Default.Visibility else Icons.Default.VisibilityOff,
                                contentDescription = null
                            )
        }
    }
}
