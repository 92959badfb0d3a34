/*
 * Composable icon for the theme toggle that shows the mode a tap would switch to: a sun while dark
 * mode is on and a moon otherwise.
 */
package com.fenrozo.app

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DarkMode
import androidx.compose.material.icons.filled.LightMode
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

internal class ThemeIconContent(
    private val darkMode: Boolean
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Icon(
            imageVector = if (darkMode) Icons.Default.LightMode else Icons.Default.DarkMode,
            contentDescription = "Theme"
        )
    }
}
