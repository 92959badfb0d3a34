/*
 * Callable that opens the filter dialog by setting the shared visibility state to true.
 */
package com.fenrozo.app

import androidx.compose.runtime.MutableState

internal class ArchiveTabShowFilterDialog(private val showFilterDialog: MutableState<Boolean>) :
    () -> Unit {
    override fun invoke() {
        showFilterDialog.value = true
    }
}
