package com.fenrozo.app

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.remember
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.runtime.internal.composableLambda

/**
 * Renders the trailing-icon button that toggles the password field's visibility.
 */
internal class PasswordVisibilityButton(private val passwordVisible: MutableState<Boolean>) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) {
        sourceInformation(composer, "C232@8756L38,232@8735L302:BuyerVerificationScreen.kt#esnfcj")
        // When the change bits report no new input and the composer may skip, the button already
        // on screen is kept.
        if ((changed and 0b1011) == 0b0010 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(1702842306, changed, -1, "com.fenrozo.app.BuyerVerificationScreen.<anonymous>.<anonymous>.<anonymous> (BuyerVerificationScreen.kt:232)")
        }
        // Without keys, remember holds one toggle across recompositions, bound to the first
        // passwordVisible state it saw.
        val onClick = remember {
            PasswordVisibilityToggle(passwordVisible)
        }
        // The icon reads the same state the toggle writes, so a click also redraws the icon.
        IconButton(
            onClick = onClick,
            content = composableLambda(
                composer,
                -1654925345,
                true,
                PasswordVisibilityIcon(passwordVisible),
            ),
        )
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
