package com.fenrozo.app

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

internal class BuyerMainScreenBackButton(
    private val onBack: () -> Unit,
) {
    /**
     * Back button whose click goes straight to onBack.
     */
    @Composable
    operator fun invoke() {
        IconButton(onClick = onBack, content = BuyerMainScreenLabels.backIcon)
    }
}
