package com.fenrozo.app

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalance
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

internal object ComposableSingletonsSellerScreens12 {
    @JvmField
    val lambda =
        @Composable {
            // The "Wallet" string is the accessibility label that screen readers announce for this
            // icon.
            Icon(Icons.Default.AccountBalance, "Wallet")
        }
}
