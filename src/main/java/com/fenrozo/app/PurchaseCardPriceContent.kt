/*
 * Shows a purchase's price as bold green text, prefixed with "EUR" and rounded to two decimals.
 */
package com.fenrozo.app

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

internal class PurchaseCardPriceContent(private val purchase: Purchase) {
    @Composable
    operator fun invoke() {
        // String.format uses the device's default locale, so a price of 3.5 shows as "3.50" or
        // "3,50" depending on that locale.
        Text(
            "EUR ${String.format("%.2f", purchase.price)}",
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
            color = Color(0xFF10B981),
            fontWeight = FontWeight.Bold
        )
    }
}
