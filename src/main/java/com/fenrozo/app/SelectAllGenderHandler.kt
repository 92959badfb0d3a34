/*
 * Sets the shared gender filter to "all" when invoked, replacing any specific selection.
 */
package com.fenrozo.app

import androidx.compose.runtime.MutableState

class SelectAllGenderHandler(
    private val selectedGender: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        selectedGender.value = "all"
    }
}
