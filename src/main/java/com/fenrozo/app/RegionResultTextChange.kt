/*
 * Callback that stores each received string in regionResultText, so composables reading that state
 * recompose.
 */
package com.fenrozo.app

import androidx.compose.runtime.MutableState

internal class RegionResultTextChange(
    private val regionResultText: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        regionResultText.value = value
    }
}
