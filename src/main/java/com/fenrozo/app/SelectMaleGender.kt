/*
 * Wraps a shared String state as a no-argument callback that hands it and "Maennlich" to
 * setSelectedGender.
 */
package com.fenrozo.app

import androidx.compose.runtime.MutableState

private class SelectMaleGender(private val selectedGender: MutableState<String>) : () -> Unit {
    override operator fun invoke() = setSelectedGender(selectedGender, "Maennlich")
}
