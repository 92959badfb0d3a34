package com.fenrozo.app

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

/**
 * Renders an eye icon that reflects the current password visibility state; used as the
 * content of the password visibility toggle button.
 */
internal class PasswordVisibilityIcon(private val passwordVisible: MutableState<Boolean>) : Function2<Composer, Int, Unit> {
    override fun invoke(composer: Composer, changed: Int) {
        sourceInformation(composer, "C233@8822L193:BuyerVerificationScreen.kt#esnfcj")
        // When the change bits report no new input and the composer may skip, the icon already on
        // screen is kept.
        if ((changed and 0b1011) == 0b0010 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        // Trace start and end are paired and run only while a trace is recording.
        if (isTraceInProgress()) {
            traceEventStart(-1654925345, changed, -1, "com.fenrozo.app.BuyerVerificationScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous> (BuyerVerificationScreen.kt:233)")
        }
        // The open eye shows when the password is visible, the crossed-out eye when hidden.
        Icon(
            imageVector = if (isPasswordVisible(passwordVisible)) Icons.Default.Visibility else Icons.Default.VisibilityOff,
            contentDescription = null,
        )
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
