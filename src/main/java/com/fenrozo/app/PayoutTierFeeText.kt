/*
 * Turns a payout tier's fee into a short bold badge for the tier row.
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

class PayoutTierFeeText(private val tier: PayoutTier) {
    @Composable
    fun Content() {
        // An exact match with 0.0 gives "Kostenlos"; any other fee is rounded half-up to whole
        // euros, so 1.5 shows as "2EUR Gebuehr".
        val feeText = if (tier.fee == 0.0) "Kostenlos" else "${String.format("%.0f", tier.fee)}EUR Gebuehr"
        Text(
            text = feeText,
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
            color = Color.White,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold
        )
    }
}
