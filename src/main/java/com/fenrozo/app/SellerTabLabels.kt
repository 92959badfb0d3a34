/*
 * Holds the four seller tab labels as composable lambdas, so a tab row can take them directly as
 * its text slots; every label uses 12 sp text.
 */
package com.fenrozo.app

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp

/**
 * The labels of the four seller tabs (SellerMainTabsContent), named as the ANLEITUNG names the
 * app areas.
 */
internal object SellerTabLabels {
    /**
     * This is the only label with centred alignment, which matters when its longer text wraps onto
     * two lines.
     */
    @JvmField
    val dataTab: @Composable () -> Unit = { Text("Daten bereitstellen", fontSize = 12.sp, textAlign = TextAlign.Center) }

    @JvmField
    val marketplaceTab: @Composable () -> Unit = { Text("Marktplatz", fontSize = 12.sp) }

    @JvmField
    val overviewTab: @Composable () -> Unit = { Text("Uebersicht", fontSize = 12.sp) }

    @JvmField
    val settingsTab: @Composable () -> Unit = { Text("Einstellungen", fontSize = 12.sp) }
}
