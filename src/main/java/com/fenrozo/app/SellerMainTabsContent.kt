/*
 * Renders four tabs over one shared index: a tab shows as selected when the index equals its
 * position 0–3, and clicking it writes that position.
 */
package com.fenrozo.app

import androidx.compose.material3.Tab
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class SellerMainTabsContent(
    private val selectedTab: MutableState<Int>
) {
    @Composable
    operator fun invoke() {
        // remember keeps each click lambda the same instance across recompositions; it captures
        // the state holder, not its current value.
        Tab(selected = selectedTab.value == 0, onClick = remember {
            { selectedTab.value = 0 }
        }, text = SellerTabLabels.dataTab)
        Tab(selected = selectedTab.value == 1, onClick = remember {
            { selectedTab.value = 1 }
        }, text = SellerTabLabels.marketplaceTab)
        Tab(selected = selectedTab.value == 2, onClick = remember {
            { selectedTab.value = 2 }
        }, text = SellerTabLabels.overviewTab)
        Tab(selected = selectedTab.value == 3, onClick = remember {
            { selectedTab.value = 3 }
        }, text = SellerTabLabels.settingsTab)
    }
}
