package com.fenrozo.app

import androidx.compose.runtime.MutableState

// Sets the gender filter to "all".
internal class SelectGenderAll(private val selectedGender: MutableState<String>) : () -> Unit
{
    // Implementing () -> Unit lets an instance serve directly as a no-argument callback.
    override fun invoke()
    {
        // "all" is lowercase, unlike the capitalized gender values used by sibling handlers.
        setGenderFilter(selectedGender, "all")
    }
}
