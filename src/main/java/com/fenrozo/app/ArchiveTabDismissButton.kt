/*
 * Renders the cancel button for the archive filter dialog; tapping it only sets the shared dialog
 * flag to false, leaving all selections untouched.
 */
package com.fenrozo.app

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

class ArchiveTabDismissButton(
    private val showFilterDialog: MutableState<Boolean>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
            TextButton(onClick = { showFilterDialog.value = false }) {
                Text("Abbrechen")
            }
    }
}
