/*
 * Builds the buyer's tabbed main screen. The tab row writes the selected index, and a when
 * composes only that tab, so a tab reloads its data each time it is selected. The marketplace tab
 * keeps its packages, region counts and the postcode, radius and notify inputs as remembered
 * state. It passes these values and small change-handler objects into MarketplaceTabContent, which
 * draws the filters. The packages follow as keyed lazy items.
 */
package com.fenrozo.app

import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.tasks.await

// Radius 0 means "not chosen": the search then only clears its result.
private val radiusOptions = listOf(0, 5, 10, 25, 50, 100)
/**
 * Parallel to radiusOptions: the label at each index names the option at the same index, so both
 * lists must keep the same length and order.
 */
private val radiusLabels = listOf("Umkreis", "5 km", "10 km", "25 km", "50 km", "100 km")

/** The buyer's main screen: marketplace, archive, purchases and reviews tabs. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BuyerMainScreen(db: FirebaseFirestore, context: Context, stripeManager: StripeManager, paymentSheetHelper: PaymentSheetHelper, onBack: () -> Unit) {
    val selectedTab = remember { mutableStateOf(0) }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("DataBridge Marktplatz") },
                navigationIcon = { BuyerMainScreenBackButton(onBack)() }
            )
        }
    ) { padding ->
        Column(modifier = Modifier.padding(padding)) {
            ScrollableTabRow(selectedTabIndex = selectedTab.value) { BuyerMainScreenTabRow(selectedTab)() }
            // Indices 0 to 3 pick the four tabs; any other value shows nothing below the row.
            when (selectedTab.value) {
                0 -> BuyerMarketplaceTab(db, context, stripeManager, paymentSheetHelper)
                1 -> BuyerArchiveTab(db, context, stripeManager, paymentSheetHelper)
                2 -> BuyerPurchasesTab(db, context)
                3 -> BuyerReviewsTab(db, context)
            }
        }
    }
}

@Composable
private fun BuyerMarketplaceTab(db: FirebaseFirestore, context: Context, stripeManager: StripeManager, paymentSheetHelper: PaymentSheetHelper) {
    val packages = remember { mutableStateOf<List<MarketplacePackage>>(emptyList()) }
    val regionCounts = remember { mutableStateOf<Map<String, RegionInfo>>(emptyMap()) }
    val plzFilter = remember { mutableStateOf("") }
    val radiusFilter = remember { mutableStateOf(0) }
    val radiusExpanded = remember { mutableStateOf(false) }
    val regionResultText = remember { mutableStateOf("") }
    val showNoDataNotify = remember { mutableStateOf(false) }
    val notifyEmail = remember { mutableStateOf("") }
    val scope = rememberCoroutineScope()
    // Loads every package without filtering on active, then the region counts, one after the other
    // in a single effect.
    LaunchedEffect(Unit) {
        packages.value = db.collection("marketplace_packages").get().await().documents.map { marketplacePackageOf(it) }
        regionCounts.value = loadRegionCounts(db)
    }
    val items = packages.value
    LazyColumn(modifier = Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp)) {
        item {
            // Built and invoked at once with the item scope. The change handlers wrap the state
            // holders so the filter header can write them.
            MarketplaceTabContent(
                items, showNoDataNotify.value, regionResultText.value, plzFilter.value,
                PlzInputFilter(PlzFilterChange(plzFilter)), radiusExpanded, radiusLabels, radiusOptions,
                radiusFilter.value, RadiusFilterChange(radiusFilter), RegionResultTextChange(regionResultText),
                ShowNoDataNotifyChange(showNoDataNotify), scope, regionCounts.value, notifyEmail, context, db
            )(this)
        }
        // itemKeyLookup derives keys from package ids. The content type comes from nullContentType
        // through MarketplaceItemsContentType.
        items(
            count = items.size,
            key = itemKeyLookup(items) { (it as MarketplacePackage).id },
            contentType = MarketplaceItemsContentType(nullContentType, items)
        ) { index -> MarketplaceItemContent(items, context, stripeManager, paymentSheetHelper, db)(this, index) }
    }
}
