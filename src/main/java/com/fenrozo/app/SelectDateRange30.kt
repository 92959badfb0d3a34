package com.fenrozo.app

import androidx.compose.runtime.MutableState

// Sets the date range filter to 30.
internal class SelectDateRange30(private val selectedDateRange: MutableState<Int>) : () -> Unit
{
    // Only the state reference is stored, so updates reach the caller's MutableState object.
    override fun invoke()
    {
        setDateRangeFilter(selectedDateRange, 30)
    }
}
