package com.fenrozo.app

import androidx.compose.runtime.MutableState

// Sets the gender filter to male.
internal class SelectGenderMaennlich(private val selectedGender: MutableState<String>) : () -> Unit
{
    override fun invoke()
    {
        // Exact ASCII spelling without umlaut; any comparison against this value must match it.
        setGenderFilter(selectedGender, "Maennlich")
    }
}
