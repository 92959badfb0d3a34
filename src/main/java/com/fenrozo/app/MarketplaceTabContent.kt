/*
 * Renders the header of the marketplace tab as one lazy-list item: a title, the package count, a
 * card holding the region and radius search, and, when showNoDataNotify is true, a second card for
 * no-data notifications. The class keeps no state of its own. Every value, MutableState and
 * callback comes in through the constructor and is passed on unchanged to
 * MarketplaceTabCardContent or NoDataNotifyCard. The caller therefore owns the filter state and
 * must build a new instance with fresh values for the item to show changes.
 */
package com.fenrozo.app

import android.content.Context
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.CoroutineScope

class MarketplaceTabContent(
    private val packages: List<MarketplacePackage>,
    private val showNoDataNotify: Boolean,
    private val regionResultText: String,
    private val plzFilter: String,
    private val onPlzChange: (String) -> Unit,
    private val radiusExpanded: MutableState<Boolean>,
    private val radiusLabels: List<String>,
    private val radiusOptions: List<Int>,
    private val radiusFilter: Int,
    private val onRadiusChange: (Int) -> Unit,
    private val onResultTextChange: (String) -> Unit,
    private val onShowNotifyChange: (Boolean) -> Unit,
    private val scope: CoroutineScope,
    private val regionCounts: Map<String, RegionInfo>,
    private val notifyEmail: MutableState<String>,
    private val context: Context,
    private val db: FirebaseFirestore
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        Text("Verfuegbare Datenpakete", fontSize = 20.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(8.dp))
        // Counts the whole list as it was passed in, so an empty list shows "0 Pakete verfuegbar".
        Text("${packages.size} Pakete verfuegbar",
            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f), fontSize = 14.sp)
        Spacer(Modifier.height(12.dp))

        // Regionale Suche + Umkreis
        Card(
            modifier = Modifier.fillMaxWidth(),
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f))
        ) {
            // The arguments are positional. Both regionResultText and plzFilter are Strings, so
            // swapping them would still compile but show the wrong values. The order must follow
            // the callee's parameter list.
            MarketplaceTabCardContent(
                regionResultText, showNoDataNotify, plzFilter, onPlzChange,
                radiusExpanded, radiusLabels, radiusOptions, radiusFilter, onRadiusChange,
                onResultTextChange, onShowNotifyChange, scope, regionCounts
            )
        }

        // No-data notification card
        if (showNoDataNotify) {
            // The spacer sits inside the condition, so a hidden notify card leaves no extra gap
            // above the trailing spacer.
            Spacer(Modifier.height(8.dp))
            Card(
                modifier = Modifier.fillMaxWidth(),
                colors = CardDefaults.cardColors(containerColor = Color(0xFF10B981).copy(alpha = 0.08f))
            ) {
                // notifyEmail is passed as the MutableState itself, not its value, so the email
                // text is shared with whoever created that state.
                NoDataNotifyCard(
                    plzFilter, notifyEmail, context, scope, db,
                    radiusFilter, onShowNotifyChange
                )
            }
        }

        Spacer(Modifier.height(16.dp))
    }
}
