package com.fenrozo.app

import androidx.compose.runtime.MutableState

// Sets the date range filter to 90.
internal class SelectDateRange90(private val selectedDateRange: MutableState<Int>) : () -> Unit
{
    // Every call passes the same constant 90; no argument can change the chosen range.
    override fun invoke()
    {
        setDateRangeFilter(selectedDateRange, 90)
    }
}
