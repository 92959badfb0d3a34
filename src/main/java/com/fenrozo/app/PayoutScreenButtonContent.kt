/*
 * Supplies the payout button's row content: while isProcessing is true it shows a small white
 * spinner, an 8 dp gap and a processing label, otherwise only the payout label.
 */
package com.fenrozo.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal class PayoutScreenButtonContent(
    private val isProcessing: MutableState<Boolean>
) {
    /**
     * Both reads of isProcessing.value happen inside the composable lambda, so the spinner and the
     * label switch together whenever the shared state changes.
     */
    val content: @Composable RowScope.() -> Unit = {
        if (isProcessing.value) {
            CircularProgressIndicator(
                modifier = Modifier.size(20.dp),
                color = Color.White,
                strokeWidth = 2.dp
            )
            Spacer(modifier = Modifier.width(8.dp))
        }
        Text(if (isProcessing.value) "Verarbeite..." else "Auszahlen")
    }
}
