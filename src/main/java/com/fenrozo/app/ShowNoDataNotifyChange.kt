/*
 * Writes each Boolean it is called with straight into the shared no-data MutableState, so Compose
 * redraws whatever reads that state.
 */
package com.fenrozo.app

import androidx.compose.runtime.MutableState

/**
 * Stores each new no-data flag unchanged.
 */
internal class ShowNoDataNotifyChange(
    private val showNoDataNotify: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        showNoDataNotify.value = value
    }
}
