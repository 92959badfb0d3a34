/*
 * Renders the archive purchase button. On tap it closes the filter dialog and marks processing. It
 * then checks in Firestore that enough points remain for this buyer and sensor type. If so, it
 * builds archive metadata from the shared quantity, gender and date-range states and asks
 * StripeManager for a payment intent. A successful intent is handed to the payment sheet.
 */
package com.fenrozo.app

import android.content.Context
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Every MutableState here is shared with the surrounding dialog, so writes from this button
 * recompose that UI too.
 */
class ArchiveTabBuyButton(
    private val effectiveMinPurchase: Int,
    private val selectedQuantity: MutableState<Int>,
    private val isProcessing: MutableState<Boolean>,
    private val showFilterDialog: MutableState<Boolean>,
    private val context: Context,
    private val pkg: MarketplacePackage,
    private val stripeManager: StripeManager,
    private val totalPrice: Double,
    private val paymentSheetHelper: PaymentSheetHelper,
    private val db: FirebaseFirestore,
    private val selectedDateRange: MutableState<Int>,
    private val selectedGender: MutableState<String>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
            Button(
                onClick = {
                    showFilterDialog.value = false
                    isProcessing.value = true
                    CoroutineScope(Dispatchers.Main).launch {
                        // The buyer id is read from local preferences and used for both the
                        // purchase-count lookup and the payment intent.
                        val prefs = context.getSharedPreferences("databridge", Context.MODE_PRIVATE)
                        val buyerId = prefs.getString("buyer_id", "") ?: ""
                        // Map the package data type to the sensor type stored in Firestore
                        val sensorType = mapOf(
                            "mobility_bundle" to "location",
                            "device_health_bundle" to "battery",
                            "connectivity_bundle" to "network"
                        )[pkg.dataType] ?: pkg.dataType
                        // Available check
                        try {
                            // Both Firestore reads run on the IO dispatcher while the launch
                            // itself stays on Main, so the toasts and state writes below stay on
                            // the UI thread.
                            val total = withContext(Dispatchers.IO) {
                                totalPoints(
                                    db,
                                    sensorType
                                )
                            }
                            val already = withContext(Dispatchers.IO) {
                                purchasedCount(
                                    db,
                                    buyerId,
                                    sensorType
                                )
                            }
                            // For example, 1200 total points minus 300 already bought leaves 900;
                            // requesting 1000 then stops here.
                            val avail = total - already
                            if (avail < selectedQuantity.value) {
                                android.widget.Toast.makeText(
                                    context,
                                    "Nicht genug Daten: $avail von ${selectedQuantity.value} verfuegbar",
                                    android.widget.Toast.LENGTH_LONG
                                ).show()
                                // Resetting the flag before returning re-enables the button,
                                // because enabled depends on it.
                                isProcessing.value = false
                                return@launch
                            }
                        } catch (e: Exception) {
                            // Any exception from either lookup aborts the purchase, so no payment
                            // intent is created unless the check completed.
                            android.widget.Toast.makeText(context, "Check fehlgeschlagen: ${e.message}", android.widget.Toast.LENGTH_LONG).show()
                            isProcessing.value = false
                            return@launch
                        }
                        val calendar = java.util.Calendar.getInstance()
                        val dateTo = com.google.firebase.Timestamp(calendar.time)
                        // The range counts back in days from now, so a value of 7 gives dateFrom
                        // seven days before dateTo.
                        calendar.add(java.util.Calendar.DAY_OF_YEAR, -selectedDateRange.value)
                        val dateFrom = com.google.firebase.Timestamp(calendar.time)
                        // The quantity, gender and range are captured here at tap time, so later
                        // dialog edits do not change this request.
                        val meta = mapOf(
                            "quantity" to selectedQuantity.value,
                            "gender" to selectedGender.value,
                            "dateFrom" to dateFrom,
                            "dateTo" to dateTo,
                            "isArchive" to true,
                            "discount" to 0.5
                        )
                        val result = stripeManager.createPaymentIntent(
                            packageId = pkg.id,
                            packageName = "${pkg.name} (Archiv, ${selectedQuantity.value} Punkte)",
                            amount = totalPrice,
                            buyerId = buyerId,
                            metadata = meta
                        )
                        // The payment sheet opens only on success; a failure shows its message in
                        // a toast instead.
                        result.onSuccess { paymentSheetHelper.presentPaymentSheet(it, "DataBridge Archiv") }
                            .onFailure { android.widget.Toast.makeText(context, "Fehler: ${it.message}", android.widget.Toast.LENGTH_LONG).show() }
                        // This runs after either branch and re-enables the button.
                        isProcessing.value = false
                    }
                },
                enabled = selectedQuantity.value >= effectiveMinPurchase && !isProcessing.value
            ) {
                // The displayed total is the precomputed totalPrice rounded to two decimals, using
                // the default locale's decimal separator.
                Text("Kaufen: ${String.format("%.2f", totalPrice)}\u20ac")
            }
    }
}
