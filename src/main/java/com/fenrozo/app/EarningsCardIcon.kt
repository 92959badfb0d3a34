/*
 * Stores the wallet icon of the earnings card as one composable lambda, drawn as a 48dp box with a
 * fixed tint.
 */
package com.fenrozo.app

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal object EarningsCardIcon {
    @JvmField
    val content =
        @Composable {
            // The padding is applied after size, so it sits inside the 48dp box and leaves the
            // glyph 24dp across (48 − 2×12). The null description marks the icon as decorative.
            Icon(
                Icons.Default.AccountBalanceWallet, contentDescription = null,
                modifier = Modifier
                    .size(48.dp)
                    .padding(12.dp),
                tint = Color(0xFF8B5CF6)
            )
        }
}
