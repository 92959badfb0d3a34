/*
 * Callback that writes each received string into plzFilter, so composables reading that state
 * recompose.
 */
package com.fenrozo.app

import androidx.compose.runtime.MutableState

internal class PlzFilterChange(
    private val plzFilter: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        plzFilter.value = value
    }
}
