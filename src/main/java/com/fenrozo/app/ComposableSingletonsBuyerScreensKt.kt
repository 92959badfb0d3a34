package com.fenrozo.app

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** Static contents of the buyer's main screen: the back icon and the four tab labels. */
internal object ComposableSingletonsBuyerScreensKt {
    @JvmField
    val lambda2 = @Composable { Icon(Icons.Filled.ArrowBack, contentDescription = "Zurueck") }

    @JvmField
    val lambda3 = @Composable { Text("Marktplatz") }

    @JvmField
    val lambda4 = @Composable { Text("Archiv") }

    @JvmField
    val lambda5 = @Composable { Text("Kaeufe") }

    @JvmField
    val lambda6 = @Composable { Text("Bewertungen") }
}

/** Label of the filter dialog's close button. */
@Composable
internal fun buyerScreensLambda11() {
    Text("Abbrechen")
}
