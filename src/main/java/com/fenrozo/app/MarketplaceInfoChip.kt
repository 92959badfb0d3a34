/*
 * Draws a small chip with an icon and a label, tinted in one colour.
 */
package com.fenrozo.app

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Small tinted icon + text chip of a package card (users, points, interval). */
@Composable
internal fun InfoChip(icon: ImageVector, text: String, color: Color) {
    // The background comes before the padding, so the 10%-alpha tint fills the padded area and its
    // rounded corners. The icon and text use the same colour at full strength.
    Row(
        modifier = Modifier.background(color.copy(alpha = 0.1f), RoundedCornerShape(8.dp)).padding(horizontal = 8.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The icon is decorative with no description. The text carries the meaning.
        Icon(icon, contentDescription = null, modifier = Modifier.size(14.dp), tint = color)
        Spacer(Modifier.width(4.dp))
        // 11sp keeps the chip compact next to the 14dp icon.
        Text(text, fontSize = 11.sp, color = color)
    }
}
