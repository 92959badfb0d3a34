/*
 * Holds three buyer tabs. Each loads its data from Firestore in a LaunchedEffect into remembered
 * state and draws it in a LazyColumn under a header item. The purchases and reviews tabs filter by
 * the buyer id stored in the prefs at login. After a review is submitted, the purchases tab
 * reloads its list through a remembered coroutine scope. Load errors are logged and leave the list
 * unchanged.
 */
package com.fenrozo.app

import android.content.Context
import android.util.Log
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

/** Archive tab: every active package at the 50 % archive price. */
@Composable
fun BuyerArchiveTab(db: FirebaseFirestore, context: Context, stripeManager: StripeManager, paymentSheetHelper: PaymentSheetHelper) {
    val packages = remember { mutableStateOf<List<MarketplacePackage>>(emptyList()) }
    // Runs each time the tab enters composition, so switching tabs away and back reloads the
    // packages.
    LaunchedEffect(Unit) {
        try {
            // Only packages whose active field is true are listed; each document is converted by
            // marketplacePackageOf.
            packages.value = db.collection("marketplace_packages").whereEqualTo("active", true).get().await()
                .documents.map { marketplacePackageOf(it) }
        } catch (e: Exception) { Log.e("ArchiveTab", "Load failed: ${e.message}") }
    }
    // Read once into a local, so the item count and the key and content-type lookups all see the
    // same list.
    val list = packages.value
    LazyColumn(modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp)) {
        item {
            Spacer(Modifier.height(16.dp))
            Text("Archiv-Daten", fontSize = 20.sp, fontWeight = FontWeight.Bold)
            Text("Daten aelter als 60 Tage mit 50% Rabatt", fontSize = 14.sp, color = Color.Gray)
        }
        // Package ids serve as keys, so item state follows its package when the list changes. The
        // lazy list does not allow two items with the same key.
        items(
            list.size,
            key = ArchiveTabItemKey({ (it as MarketplacePackage).id }, list),
            contentType = ArchiveTabItemContentType(ArchiveTabNoContentType, list)
        ) { i -> ArchiveTabItemContent(list, context, stripeManager, paymentSheetHelper, db)(this, i) }
    }
}

/**
 * A missing buyer_id gives an empty string instead of null, so callers always get a String.
 */
private fun buyerIdOf(context: Context) =
    context.getSharedPreferences("databridge", Context.MODE_PRIVATE).getString("buyer_id", "") ?: ""

/** Purchases tab: the buyer's purchases with CSV download and the review dialog. */
@Composable
fun BuyerPurchasesTab(db: FirebaseFirestore, context: Context) {
    // Remembered, so the prefs are read once while the tab stays composed.
    val buyerId = remember { buyerIdOf(context) }
    val purchases = remember { mutableStateOf<List<Purchase>>(emptyList()) }
    val selectedPurchase = remember { mutableStateOf<Purchase?>(null) }
    val showReviewDialog = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    // Keyed on buyerId; reloadPurchases writes its result into purchases.
    LaunchedEffect(buyerId) { reloadPurchases(db, buyerId, purchases) }
    val list = purchases.value
    LazyColumn(modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp)) {
        item {
            Spacer(Modifier.height(16.dp))
            Text("Meine Kaeufe", fontSize = 20.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(12.dp))
            if (list.isEmpty()) Text("Noch keine Kaeufe", color = Color.Gray)
        }
        items(
            list.size,
            key = PurchasesItemKey({ it.id }, list),
            contentType = PurchasesItemContentType(PurchasesItemNullContentType, list)
        ) { i -> PurchasesItemContent(list, context, selectedPurchase, showReviewDialog)(this, i) }
    }
    // Copied to a local so the null check smart-casts it for ReviewDialog; a state's value cannot
    // be smart-cast.
    val purchase = selectedPurchase.value
    // The dialog shows only when a purchase was chosen and the flag is set.
    if (showReviewDialog.value && purchase != null) {
        // On submit the dialog closes first, then the purchases reload in the background so the
        // list reflects the new review.
        ReviewDialog(
            purchase = purchase,
            buyerId = buyerId,
            onDismiss = { showReviewDialog.value = false },
            onSubmitted = {
                showReviewDialog.value = false
                scope.launch { reloadPurchases(db, buyerId, purchases) }
            }
        )
    }
}

/** Reviews tab: the reviews this buyer wrote, newest first. */
@Composable
fun BuyerReviewsTab(db: FirebaseFirestore, context: Context) {
    val buyerId = remember { buyerIdOf(context) }
    val reviews: MutableState<List<Map<String, Any>>> = remember { mutableStateOf(emptyList()) }
    LaunchedEffect(buyerId) {
        try {
            // Newest first by createdAt. mapNotNull drops documents whose data is null, and the
            // cast to a string-keyed map is unchecked.
            @Suppress("UNCHECKED_CAST")
            reviews.value = db.collection("reviews").whereEqualTo("buyerId", buyerId)
                .orderBy("createdAt", Query.Direction.DESCENDING).get().await()
                .documents.mapNotNull { it.getData() as Map<String, Any>? }
        } catch (e: Exception) { Log.e("ReviewsTab", "Load failed: ${e.message}") }
    }
    LazyColumn(modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp)) {
        item {
            Spacer(Modifier.height(16.dp))
            Text("Meine Bewertungen", fontSize = 20.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(12.dp))
            if (reviews.value.isEmpty()) Text("Noch keine Bewertungen", color = Color.Gray)
        }
        // These items carry no keys, so the lazy list tracks them by position.
        items(reviews.value.size) { i -> with(ReviewItemContent(reviews)) { invoke(i) } }
    }
}
