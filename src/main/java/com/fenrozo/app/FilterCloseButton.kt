/*
 * Renders a text button that closes the filter dialog by setting the shared dialog flag to false.
 */
package com.fenrozo.app

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

class FilterCloseButton(
    private val showFilterDialog: MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
        TextButton(onClick = remember { { showFilterDialog.value = false } }) {
            FilterCloseLabel()
        }
    }

}
