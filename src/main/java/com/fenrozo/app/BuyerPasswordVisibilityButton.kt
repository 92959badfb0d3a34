package com.fenrozo.app

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

/**
 * Renders the trailing-icon button that toggles the password field's visibility.
 */
@Composable
internal fun BuyerPasswordVisibilityButton(passwordVisible: MutableState<Boolean>) {
    // Without keys, remember holds one toggle across recompositions, bound to the first
    // passwordVisible state it saw.
    val onClick = remember {
        BuyerPasswordVisibilityToggle(passwordVisible)
    }
    // The icon reads the same state the toggle writes, so a click also redraws the icon.
    IconButton(onClick = onClick) {
        PasswordVisibilityIcon(passwordVisible)
    }
}
