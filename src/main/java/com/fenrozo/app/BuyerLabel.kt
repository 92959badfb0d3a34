/*
 * Wraps Text at a fixed 13sp for the buyer screens' small labels; Unspecified leaves the colour to
 * the theme.
 */
package com.fenrozo.app

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp

/** Small text of the buyer screens: placeholders and button labels. */
@Composable
internal fun BuyerLabel(text: String, color: Color = Color.Unspecified) {
    Text(text, color = color, fontSize = 13.sp)
}
