/*
 * Wraps a shared Int state as a no-argument callback that hands it and 90 to setSelectedDateRange.
 */
package com.fenrozo.app

import androidx.compose.runtime.MutableState

private class SelectDateRange90Days(private val selectedDateRange: MutableState<Int>) : () -> Unit {
    override operator fun invoke() = setSelectedDateRange(selectedDateRange, 90)
}
