/*
 * Draws the content of the payout-account button: an optional progress spinner, a bank icon and a
 * label, all in the same purple, with spinner and label switching on one shared setup flag.
 */
package com.fenrozo.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalance
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

class PayoutButtonContent(
    private val isSettingUpStripe: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        // While the flag is true a spinner leads the row with its own 8 dp gap, so the row grows
        // by 18 + 8 = 26 dp.
        if (isSettingUpStripe.value) {
            CircularProgressIndicator(
                modifier = Modifier.size(18.dp),
                color = Color(0xFF8B5CF6),
                strokeWidth = 2.dp
            )
            Spacer(modifier = Modifier.width(8.dp))
        }
        Icon(Icons.Default.AccountBalance, null, tint = Color(0xFF8B5CF6))
        Spacer(modifier = Modifier.width(8.dp))
        // The label reads the same flag, so spinner and text always switch together on
        // recomposition.
        Text(if (isSettingUpStripe.value) "Wird eingerichtet..." else "Auszahlungskonto einrichten", color = Color(0xFF8B5CF6), fontWeight = FontWeight.Bold)
    }
}
