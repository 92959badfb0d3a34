/*
 * Holds the bold 24sp title as a single list-item lambda for a settings list. Call sites pass the
 * shared field instead of building a new lambda on each composition.
 */
package com.fenrozo.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

object AdminSystemTitle {
  /**
   * One shared lambda instance that renders the section title as a single list item.
   */
  @JvmField
  val content: @Composable LazyItemScope.() -> Unit = {
    Text(text = "System Settings", fontSize = 24.sp, fontWeight = FontWeight.Bold)
  }
}
