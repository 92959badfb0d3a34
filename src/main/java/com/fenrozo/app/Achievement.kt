/*
 * Holds one achievement's title, vector icon and whether it is unlocked.
 */
package com.fenrozo.app

import androidx.compose.ui.graphics.vector.ImageVector

data class Achievement(
    val title: String,
    val icon: ImageVector,
    val unlocked: Boolean
)
