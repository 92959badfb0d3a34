/*
 * Wraps the given back callback in an icon button whose icon content comes from LoginBackIcon.
 */
package com.fenrozo.app

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

class LoginBackButtonContent(private val onBack: () -> Unit) {
    @Composable
    operator fun invoke() {
        IconButton(onClick = onBack, content = LoginBackIcon.content)
    }
}
