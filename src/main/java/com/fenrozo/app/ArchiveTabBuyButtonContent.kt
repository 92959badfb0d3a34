/*
 * Renders the inner row of a buy button: while isProcessing is true it shows a small white spinner
 * and a processing label, otherwise a cart icon and the discounted-purchase label, with an 8 dp
 * gap between them.
 */
package com.fenrozo.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
internal fun RowScope.ArchiveTabBuyButtonContent(isProcessing: MutableState<Boolean>) {
    // The icon slot and the label both read the same state, so one change to isProcessing swaps
    // them together on the next recomposition.
    if (isProcessing.value) {
        CircularProgressIndicator(modifier = Modifier.size(20.dp), color = Color.White, strokeWidth = 2.dp)
    } else {
        Icon(Icons.Default.ShoppingCart, contentDescription = null)
    }
    Spacer(modifier = Modifier.width(8.dp))
    Text(if (isProcessing.value) "Verarbeite..." else "Kaufen (50% Rabatt)")
}
