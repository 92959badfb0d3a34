/*
 * Opens the filter dialog by setting the shared visibility flag to true.
 */
package com.fenrozo.app

import androidx.compose.runtime.MutableState

class ShowFilterDialogAction(private val showFilterDialog: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showFilterDialog.value = true
    }
}
