/*
 * Callback that writes each received radius into radiusFilter, so composables reading that state
 * recompose.
 */
package com.fenrozo.app

import androidx.compose.runtime.MutableState

internal class RadiusFilterChange(
    private val radiusFilter: MutableState<Int>,
) : (Int) -> Unit {
    override fun invoke(value: Int) {
        radiusFilter.value = value
    }
}
