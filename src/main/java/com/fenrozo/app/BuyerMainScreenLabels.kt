package com.fenrozo.app

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** Static contents of the buyer's main screen: the back icon and the four tab labels. */
internal object BuyerMainScreenLabels {
    @JvmField
    val backIcon = @Composable { Icon(Icons.Filled.ArrowBack, contentDescription = "Zurueck") }

    @JvmField
    val marketplaceTab = @Composable { Text("Marktplatz") }

    @JvmField
    val archiveTab = @Composable { Text("Archiv") }

    @JvmField
    val purchasesTab = @Composable { Text("Kaeufe") }

    @JvmField
    val reviewsTab = @Composable { Text("Bewertungen") }
}

/** Label of the filter dialog's close button. */
@Composable
internal fun FilterCloseLabel() {
    Text("Abbrechen")
}
