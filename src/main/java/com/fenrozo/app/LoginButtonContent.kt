/*
 * Renders the inside of a login button row. While readIsLoading reports true it shows a 20dp white
 * progress spinner in place of the label, and otherwise it shows the "Anmelden" text, so the two
 * never appear together.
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

@Composable
internal fun RowScope.LoginButtonContent(
    isLoading: MutableState<Boolean>,
) {
    if (readIsLoading(isLoading)) {
        CircularProgressIndicator(
            modifier = Modifier.size(20.dp),
            color = Color.White
        )
    } else {
        Text("Anmelden")
    }
}
