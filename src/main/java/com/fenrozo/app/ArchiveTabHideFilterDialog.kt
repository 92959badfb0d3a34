/*
 * Callable that closes the filter dialog by setting the shared visibility state to false.
 */
package com.fenrozo.app

import androidx.compose.runtime.MutableState

internal class ArchiveTabHideFilterDialog(private val showFilterDialog: MutableState<Boolean>) :
    () -> Unit {
    override fun invoke() {
        showFilterDialog.value = false
    }
}
