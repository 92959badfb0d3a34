/*
 * Top-bar action slot with a wallet button and a theme toggle, both forwarding clicks to caller
 * callbacks.
 */
package com.fenrozo.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

internal class TopBarActions(
    private val onNavigateToWallet: () -> Unit,
    private val onToggleDarkMode: () -> Unit,
    private val darkMode: Boolean
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        IconButton(onClick = onNavigateToWallet) {
            Icon(Icons.Default.AccountBalanceWallet, "Wallet")
        }
        // darkMode is fixed per instance, so the icon reflects a toggle only once the caller
        // builds a new TopBarActions with the updated value.
        IconButton(onClick = onToggleDarkMode) { ThemeIconContent(darkMode)() }
    }
}
