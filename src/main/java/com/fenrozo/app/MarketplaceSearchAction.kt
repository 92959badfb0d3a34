package com.fenrozo.app

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Starts the postal code / radius search of the marketplace tab, or clears the result if the filter is incomplete.
class MarketplaceSearchAction(
    private val plzFilter: String,
    private val radiusFilter: Int,
    private val onResultTextChange: (String) -> Unit,
    private val onShowNotifyChange: (Boolean) -> Unit,
    private val scope: CoroutineScope,
    private val regionCounts: Map<String, RegionInfo>
) : () -> Unit {
    /**
     * Clearing both keeps an earlier result or hint from staying visible once the filter no longer
     * qualifies.
     */
    override fun invoke() {
        // Only search with at least 4 postal code digits and a radius set
        if (plzFilter.length < 4 || radiusFilter == 0) {
            onResultTextChange("")
            onShowNotifyChange(false)
            return
        }
        // Runs in the given scope, so cancelling that scope drops a pending lookup.
        scope.launch {
            regionSearch(regionCounts, plzFilter, onResultTextChange, radiusFilter, onShowNotifyChange)
        }
    }
}
