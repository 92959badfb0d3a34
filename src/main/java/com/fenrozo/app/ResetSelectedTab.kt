/*
 * Invoking it writes index 0 into the shared tab-selection state it was given.
 */
package com.fenrozo.app

import androidx.compose.runtime.MutableState

internal class ResetSelectedTab(
    private val selectedTab: MutableState<Int>
) : () -> Unit {
    override fun invoke() {
        selectedTab.value = 0
    }
}
