package com.fenrozo.app

import androidx.compose.material3.Tab
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class BuyerMainScreenTabRow(
    private val selectedTab: MutableState<Int>,
) {
    /**
     * Four tabs mapped to indexes 0 to 3. Clicking one stores its index, and any other stored
     * value leaves no tab selected.
     */
    @Composable
    operator fun invoke() {
        Tab(
            selected = selectedTab.value == 0,
            onClick = { selectedTab.value = 0 },
            text = BuyerMainScreenLabels.marketplaceTab
        )
        Tab(
            selected = selectedTab.value == 1,
            onClick = { selectedTab.value = 1 },
            text = BuyerMainScreenLabels.archiveTab
        )
        Tab(
            selected = selectedTab.value == 2,
            onClick = { selectedTab.value = 2 },
            text = BuyerMainScreenLabels.purchasesTab
        )
        Tab(
            selected = selectedTab.value == 3,
            onClick = { selectedTab.value = 3 },
            text = BuyerMainScreenLabels.reviewsTab
        )
    }
}
