/*
 * Holds the header item of a three-column user table in a lazy list: a row of labels followed by a
 * divider. The lambda lives in an object field so one instance is reused. Rows drawn below it must
 * use the same equal weights and End alignment for their values to line up under these labels.
 */
package com.fenrozo.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Divider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

object AdminUsersColumnHeader {
  /**
   * Header item with three bold column labels, then a divider padded 8dp above and below, 16dp in
   * total.
   */
  @JvmField
  val content: @Composable LazyItemScope.() -> Unit = {
      Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
            // Each label has weight 1f, so the three columns split the row width into equal
            // thirds.
            Text(text = "USER ID", modifier = Modifier.weight(1f), fontSize = 12.sp, fontWeight = FontWeight.Bold)
            // The last two labels align End so they sit at the right edge of their thirds.
            Text(text = "PENDING", modifier = Modifier.weight(1f), fontSize = 12.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.End)
            Text(text = "ACTUAL", modifier = Modifier.weight(1f), fontSize = 12.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.End)
          }
      Divider(modifier = Modifier.padding(vertical = 8.dp))
  }
}
