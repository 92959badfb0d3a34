package com.fenrozo.app

import androidx.compose.runtime.MutableState

// Sets the date range filter to 7.
internal class SelectDateRange7(private val selectedDateRange: MutableState<Int>) : () -> Unit
{
    // The invoke operator lets this object be passed as a plain () -> Unit callback.
    override fun invoke()
    {
        setDateRangeFilter(selectedDateRange, 7)
    }
}
