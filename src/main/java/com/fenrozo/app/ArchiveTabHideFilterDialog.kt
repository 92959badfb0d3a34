package com.fenrozo.app

import androidx.compose.runtime.MutableState

/**
 * Callable object that closes the filter dialog by clearing the shared state.
 */
private class ArchiveTabHideFilterDialog(private val showFilterDialog: MutableState<Boolean>) :
    () -> Unit {
    override fun invoke() {
        showFilterDialog.value = false
    }
}
