/*
 * Click handler that writes tab index 3 into the shared selection state.
 */
package com.fenrozo.app

import androidx.compose.runtime.MutableState

internal class SelectTab3(
    private val selectedTab: MutableState<Int>
) : () -> Unit {
    override fun invoke() {
        selectedTab.value = 3
    }
}
