/*
 * Draws the icon and label of a purchase card's review button. A reviewed purchase shows a check
 * mark with "Bewertet"; any other purchase shows a star with "Bewerten".
 */
package com.fenrozo.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class PurchaseCardButtonContent(
    private val purchase: Purchase
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        // The icon and the text both branch on the same hasReview flag, so they always switch
        // together.
        Icon(
            imageVector = if (purchase.hasReview) Icons.Default.CheckCircle else Icons.Default.Star,
            contentDescription = null,
            modifier = Modifier.size(18.dp)
        )
        Spacer(Modifier.width(4.dp))
        Text(if (purchase.hasReview) "Bewertet" else "Bewerten")
    }
}
