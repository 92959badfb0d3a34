/*
 * Display model for one data source: text, icon, battery impact, monthly earning and enabled
 * state.
 */
package com.fenrozo.app

import androidx.compose.ui.graphics.vector.ImageVector

data class DataSource(
    val key: String,
    val name: String,
    val description: String,
    val batteryImpact: Double,
    val monthlyEarning: Double,
    val icon: ImageVector,
    val enabled: Boolean
)
