/*
 * Renders a purchase button that closes the filter dialog, checks that enough data points remain
 * for this buyer, then requests a payment intent and shows the payment sheet. The two count
 * queries run on the IO dispatcher, and the purchased count is subtracted from the total.
 * Quantity, gender and a date window ending now go along as payment metadata. isProcessing
 * disables the button during the flow and is set back to false when the check stops it or after
 * the payment request returns.
 */
package com.fenrozo.app

import android.widget.Toast
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.google.firebase.Timestamp
import com.google.firebase.firestore.FirebaseFirestore
import java.util.Calendar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import android.content.Context

class PurchaseButton(
    val effectiveMinPurchase: Int,
    val selectedQuantity: MutableState<Int>,
    val isProcessing: MutableState<Boolean>,
    val showFilterDialog: MutableState<Boolean>,
    val context: Context,
    val pkg: MarketplacePackage,
    val stripeManager: StripeManager,
    val totalPrice: Double,
    val paymentSheetHelper: PaymentSheetHelper,
    val db: FirebaseFirestore,
    val selectedDateRange: MutableState<Int>,
    val selectedGender: MutableState<String>
) {
    @Composable
    operator fun invoke() {
        // Disabled while a purchase runs or while the quantity is below the minimum, e.g. 50
        // against a minimum of 100.
        Button(
            onClick = {
                showFilterDialog.value = false
                isProcessing.value = true
                val scope = CoroutineScope(Dispatchers.Main)

                scope.launch {
                    // Prüfe ob genug Daten noch verfügbar sind
                    val prefs = context.getSharedPreferences("databridge", Context.MODE_PRIVATE)
                    // A missing buyer id becomes an empty string, which is still used for the
                    // count query and the payment intent.
                    val buyerId = prefs.getString("buyer_id", "") ?: ""
                    val dataTypeMap = mapOf(
                        "mobility_bundle" to "location",
                        "device_health_bundle" to "battery",
                        "connectivity_bundle" to "network"
                    )
                    // Bundle types are counted under one data type, e.g. "mobility_bundle" becomes
                    // "location"; other types pass through unchanged.
                    val singleDataType = dataTypeMap[pkg.dataType] ?: pkg.dataType

                    try {
                        val allPoints = withContext(Dispatchers.IO) {
                            totalPoints(db, singleDataType)
                        }
                        val purchased = withContext(Dispatchers.IO) {
                            purchasedCount(db, buyerId, singleDataType)
                        }
                        // Example: 1000 total points with 800 already bought leaves 200, so a
                        // request for 300 shows a toast and stops.
                        val available = allPoints - purchased
                        if (available < selectedQuantity.value) {
                            Toast.makeText(
                                context,
                                "Nicht genug Daten: $available von ${selectedQuantity.value} verfuegbar",
                                Toast.LENGTH_LONG
                            ).show()
                            isProcessing.value = false
                            return@launch
                        }
                    } catch (e: Exception) {
                        // An exception from either count stops the purchase before any payment
                        // request is made.
                        Toast.makeText(context, "Check fehlgeschlagen: ${e.message}", Toast.LENGTH_LONG).show()
                        isProcessing.value = false
                        return@launch
                    }

                    val now = Calendar.getInstance()
                    val dateToVal = Timestamp(now.time)
                    // The window starts the chosen number of days before now, e.g. a range of 7
                    // puts dateFrom seven days before dateTo.
                    now.add(Calendar.DAY_OF_YEAR, -selectedDateRange.value)
                    val dateFromVal = Timestamp(now.time)

                    val filter = mapOf(
                        "quantity" to selectedQuantity.value,
                        "gender" to selectedGender.value,
                        "dateFrom" to dateFromVal,
                        "dateTo" to dateToVal
                    )

                    val result = stripeManager.createPaymentIntent(
                        packageId = pkg.id,
                        packageName = "${pkg.name} (${selectedQuantity.value} Punkte)",
                        amount = totalPrice,
                        buyerId = buyerId,
                        metadata = filter
                    )

                    // The success value of the Result is used as the client secret for the payment
                    // sheet.
                    result.onSuccess { clientSecret ->
                        paymentSheetHelper.presentPaymentSheet(clientSecret, "DataBridge")
                    }.onFailure { e ->
                        Toast.makeText(context, "Fehler: ${e.message}", Toast.LENGTH_LONG).show()
                    }
                    isProcessing.value = false
                }
            },
            enabled = selectedQuantity.value >= effectiveMinPurchase && !isProcessing.value
        ) {
            // The default locale formats the price, so the decimal separator can differ between
            // devices.
            Text("Jetzt kaufen (EUR ${String.format("%.2f", totalPrice)})")
        }
    }
}
