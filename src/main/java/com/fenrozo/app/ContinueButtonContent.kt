/*
 * Fills a button's row content from a shared loading flag: a small white spinner while the flag is
 * true, the continue label otherwise.
 */
package com.fenrozo.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

class ContinueButtonContent(private val isLoading: MutableState<Boolean>) {
    @Composable
    operator fun RowScope.invoke() {
        // Reading the MutableState here subscribes this composable, so flipping the flag elsewhere
        // recomposes it.
        if (isLoading.value) {
            CircularProgressIndicator(
                modifier = Modifier.size(20.dp),
                color = Color.White
            )
        } else {
            Text("Email verifiziert - Weiter")
        }
    }
}
