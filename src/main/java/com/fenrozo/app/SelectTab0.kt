/*
 * Click handler that writes tab index 0 into the shared selection state.
 */
package com.fenrozo.app

import androidx.compose.runtime.MutableState

internal class SelectTab0(
    private val selectedTab: MutableState<Int>
) : () -> Unit {
    override fun invoke() {
        selectedTab.value = 0
    }
}
