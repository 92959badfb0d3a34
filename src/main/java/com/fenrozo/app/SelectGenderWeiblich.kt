package com.fenrozo.app

import androidx.compose.runtime.MutableState

// Sets the gender filter to female.
internal class SelectGenderWeiblich(private val selectedGender: MutableState<String>) : () -> Unit
{
    override fun invoke()
    {
        // Kotlin string equality is case-sensitive, so "Weiblich" must keep this exact
        // capitalization.
        setGenderFilter(selectedGender, "Weiblich")
    }
}
