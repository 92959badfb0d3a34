/*
 * Fills the submit button's row with either a small progress spinner or the submit label,
 * switching on the shared isLoading state that the submission action sets.
 */
package com.fenrozo.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class SubmitButtonContent(private val isLoading: MutableState<Boolean>) {
    @Composable
    fun RowScope.Content() {
        // While this is true the label is hidden, so the spinner shows from the moment validation
        // passes until Firestore reports success or failure.
        if (isLoadingValue(isLoading)) {
            CircularProgressIndicator(
                modifier = Modifier.size(20.dp),
                color = MaterialTheme.colorScheme.onPrimary
            )
        } else {
            Text(text = "Submit for Verification")
        }
    }
}
