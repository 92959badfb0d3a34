/*
 * Closes the filter dialog by setting the shared visibility flag to false.
 */
package com.fenrozo.app

import androidx.compose.runtime.MutableState

class HideFilterDialogAction(private val showFilterDialog: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showFilterDialog.value = false
    }
}
