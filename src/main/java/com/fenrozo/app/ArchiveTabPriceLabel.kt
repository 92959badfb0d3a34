/*
 * Shows a per-point price in bold white text with four decimal places.
 */
package com.fenrozo.app

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun ArchiveTabPriceLabel(discountedPrice: Double) {
    // Formatting uses the default locale, so 0.12345 renders as 0.1235, or 0,1235 under a German
    // locale, before the €/Punkt suffix.
    Text("${String.format("%.4f", discountedPrice)}€/Punkt",
        modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp), color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold)
}
