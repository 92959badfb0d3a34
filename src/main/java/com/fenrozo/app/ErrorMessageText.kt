/*
 * Shows the current error message as padded text in the error-container text colour, reading it
 * through errorMessageValue on each recomposition.
 */
package com.fenrozo.app

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class ErrorMessageText(private val errorMessage: MutableState<String>) {
    @Composable
    fun ColumnScope.Content() {
        Text(
            text = errorMessageValue(errorMessage),
            color = MaterialTheme.colorScheme.onErrorContainer,
            modifier = Modifier.padding(all = 16.dp)
        )
    }
}
