/*
 * Supplies a reusable Compose row body for a login button: a 16 dp login icon, a 4 dp gap, then a
 * 12 sp "Login" label, placed in order by whichever row-scoped button receives it.
 */
package com.fenrozo.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Login
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal object SellerLoginButtonContent {
    /**
     * Exposes content to Java as a plain static field. The icon's null contentDescription marks it
     * decorative, so accessibility services announce only the label.
     */
    @JvmField
    val content: @Composable RowScope.() -> Unit =
        {
            Icon(
                Icons.Default.Login, contentDescription = null,
                modifier = Modifier.size(16.dp)
            )
            Spacer(Modifier.width(4.dp))
            Text("Login", fontSize = 12.sp)
        }
}
