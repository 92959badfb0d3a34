/*
 * Holds the wallet icon for the statistics screen as one shared composable lambda.
 */
package com.fenrozo.app

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalance
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

internal object StatisticsWalletIcon {
    @JvmField
    val content =
        @Composable {
            // The "Wallet" string is the accessibility label that screen readers announce for this
            // icon.
            Icon(Icons.Default.AccountBalance, "Wallet")
        }
}
