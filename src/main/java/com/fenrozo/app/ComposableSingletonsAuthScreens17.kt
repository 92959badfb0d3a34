package com.fenrozo.app

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

internal object ComposableSingletonsAuthScreens17 {
    /** Back icon of the login top bar. */
    @JvmField
    val lambda =
        @Composable {
            Icon(Icons.AutoMirrored.Filled.ArrowBack, "Zurueck")
        }
}
