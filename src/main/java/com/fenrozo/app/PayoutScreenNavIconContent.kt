/*
 * Draws a back button with a left chevron icon. A click runs the supplied onBack callback, and the
 * object is called like a composable function.
 */
package com.fenrozo.app

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronLeft
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

/** Auslagerung des IconButton-Contents */
class PayoutScreenNavIconContent(private val onBack: () -> Unit) {
    @Composable
    operator fun invoke() {
        IconButton(onClick = onBack) { Icon(Icons.Default.ChevronLeft, "Zurueck") }
    }
}
