/*
 * Provides a stateless 16dp gap, ready to drop into a lazy list as item content.
 */
package com.fenrozo.app

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * A fixed 16dp vertical gap used as a lazy list item. It holds no state, so this one instance
 * serves every use.
 */
internal object ListItemSpacer {
    /**
     * The LazyItemScope receiver lets this lambda be passed directly as a lazy list item's
     * content.
     */
    @JvmField
    val content: @Composable LazyItemScope.() -> Unit =
        {
            Spacer(Modifier.height(16.dp))
        }
}
