/*
 * Fills a purchase button's row. While isProcessingState is true it shows a small white spinner
 * and "Verarbeite...", and otherwise a cart icon and "Kaufen". The state is read inside invoke, so
 * the content recomposes when the flag changes.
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

class PurchaseButtonContent(
    private val isProcessingState: MutableState<Boolean>
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        if (isProcessingState.value) {
            CircularProgressIndicator(modifier = Modifier.size(20.dp), color = Color.White, strokeWidth = 2.dp)
        } else {
            Icon(Icons.Default.ShoppingCart, null)
        }
        Spacer(Modifier.width(8.dp))
        // This reads the same flag as the icon branch, so the label and icon always switch
        // together.
        Text(if (isProcessingState.value) "Verarbeite..." else "Kaufen")
    }
}
