/*
 * Composable "Daten bereitstellen" text whose taps feed TapCounterClick, so a fast series of taps
 * opens the admin dialog.
 */
package com.fenrozo.app

import androidx.compose.foundation.clickable
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

internal class DataButtonContent(
    private val lastTapTime: MutableState<Long>,
    private val tapCount: MutableState<Int>,
    private val showAdminDialog: MutableState<Boolean>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // remember keeps one handler instance across recompositions, while the tap progress itself
        // lives in the passed-in states.
        val onClick = remember { TapCounterClick(lastTapTime, tapCount, showAdminDialog) }
        Text(
            "Daten bereitstellen",
            modifier = Modifier.clickable(onClick = onClick)
        )
    }
}
