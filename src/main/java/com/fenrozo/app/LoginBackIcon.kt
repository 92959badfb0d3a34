/*
 * Holds the back arrow of the login top bar as one shared composable lambda.
 */
package com.fenrozo.app

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

internal object LoginBackIcon {
    /** Back icon of the login top bar. */
    @JvmField
    val content =
        @Composable {
            // "Zurueck" is the content description that screen readers announce.
            Icon(Icons.AutoMirrored.Filled.ArrowBack, "Zurueck")
        }
}
