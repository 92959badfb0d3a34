package com.fenrozo.app

import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Lambda

internal class ResetSelectedTab(
    private val selectedTab: MutableState<Int>
) : Lambda<Unit>(0), () -> Unit {
    /**
     * Returns the shared tab index to 0, selecting the first tab.
     */
    override fun invoke() {
        selectedTab.value = 0;
    }
}
