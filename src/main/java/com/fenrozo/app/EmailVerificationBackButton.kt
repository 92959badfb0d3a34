/*
 * Wraps a back action in a composable arrow icon button, so the callback given at construction
 * runs on every tap.
 */
package com.fenrozo.app

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

internal class EmailVerificationBackButton(private val onBack: () -> Unit) {
    @Composable
    fun Content() {
        IconButton(onClick = onBack) {
            Icon(Icons.Default.ArrowBack, contentDescription = "Zurueck")
        }
    }
}
