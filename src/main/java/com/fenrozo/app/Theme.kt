/*
 * Wraps Compose content in a MaterialTheme whose color scheme the darkMode flag picks.
 */
package com.fenrozo.app

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * darkMode defaults to false, so callers that omit it get the light scheme.
 */
@Composable
fun DataBridgeTheme(
    darkMode: Boolean = false,
    content: @Composable () -> Unit
) {
    // Only six color roles are set here; the rest keep the defaults of darkColorScheme or
    // lightColorScheme.
    val scheme = if (darkMode) darkColorScheme(
        primary    = Color(0xFF10B981),
        secondary  = Color(0xFF9CA3AF),
        background = Color(0xFF111827),
        onBackground = Color.White,
        surface    = Color(0xFF1F2937),
        onSurface  = Color.White
    ) else lightColorScheme(
        primary    = Color(0xFF111827),
        secondary  = Color(0xFF6B7280),
        background = Color(0xFFF9FAFB),
        onBackground = Color(0xFF111827),
        surface    = Color.White,
        onSurface  = Color(0xFF111827)
    )
    MaterialTheme(colorScheme = scheme, content = content)
}
