/*
 * Renders one marketplace package as a Compose card with a header (name, category, per-point
 * price), a description, optional field info, three info chips, an embedded filter-purchase
 * section and a full-width buy button. The buy button opens a dialog where the user picks a
 * consent period and a quantity. Confirming runs a chain of callbacks: a backend purchase intent,
 * then a Stripe payment intent keyed to the returned purchase id, then the payment sheet, whose
 * Completed result marks the Firestore dataIntents document as paid. Dialog visibility,
 * selections, quantity and isProcessing live in remembered state, so they survive recomposition
 * but reset when the card leaves composition.
 */
package com.fenrozo.app

import android.content.Context
import android.util.Log
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DataUsage
import androidx.compose.material.icons.filled.People
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.firebase.firestore.FirebaseFirestore
import com.stripe.android.paymentsheet.PaymentSheetResult
import kotlin.math.ceil

/**
 * Card body for a single package in the marketplace tab, including the purchase dialog.
 */
class MarketplaceCardContent(
    private val pkg: MarketplacePackage,
    private val context: Context,
    private val stripeManager: StripeManager,
    private val paymentSheetHelper: PaymentSheetHelper,
    private val db: FirebaseFirestore,
) {
    /**
     * The operator lets an instance be called like a composable function.
     */
    @Composable
    operator fun invoke(card: ColumnScope) {
        // Set true by the main buy button and set false by dismiss, by cancel and by confirm,
        // which closes the dialog right after starting the backend call.
        var showDialog by remember { mutableStateOf(false) }
        // This value is shown uppercased in the dialog summary and is sent as the purchase filter.
        var selectedFilter by remember { mutableStateOf("all") }
        // Changed only by the 7/14/30 radio buttons, and it sets the consent expiry sent to the
        // backend.
        var selectedDays by remember { mutableStateOf(30) }
        // Mindestmenge, damit der Kauf mindestens 5 EUR ergibt
        val minQuantity =
            if (pkg.basePrice > 0) maxOf(pkg.minPurchase, ceil(5.0 / pkg.basePrice).toInt())
            else pkg.minPurchase
        // Starts at minQuantity, which is the larger of minPurchase and the count needed to reach
        // 5 EUR. For example, basePrice 0.003 and minPurchase 1000 give ceil(1666.67) = 1667.
        // remember keeps the first value, so a later change to minQuantity does not reset
        // quantity.
        var quantity by remember { mutableStateOf(minQuantity) }
        // Guards against double submission by disabling both buttons until a callback in the
        // purchase chain clears it.
        var isProcessing by remember { mutableStateOf(false) }

        // Auf Cent gerundet, mindestens 5 EUR
        var totalCost = Math.round(pkg.basePrice * quantity * 100.0) / 100.0
        // totalCost is recomputed on every recomposition, so it follows quantity. For example,
        // 0.003 × 1667 = 5.001 rounds to 5.0, and 0.003 × 2000 gives 6.0. A basePrice of 0 would
        // give 0 and is raised to 5.0.
        if (totalCost < 5.0) totalCost = 5.0

        Column(modifier = Modifier.padding(16.dp)) {
            // Name + Kategorie + Preis
            Row(
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
                modifier = Modifier.fillMaxWidth(),
            ) {
                // The weight gives the name column the remaining width, so the price text stays at
                // the right edge.
                Column(modifier = Modifier.weight(1f)) {
                    Text(pkg.name, fontWeight = FontWeight.Bold, fontSize = 18.sp)
                    Spacer(Modifier.height(4.dp))
                    Text(pkg.category, fontSize = 12.sp, color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f))
                }
                // Three decimals show per-point prices below one cent; for example, 0.003 becomes
                // "EUR 0.003/Punkt". String.format uses the default locale, so a German locale
                // prints "0,003".
                Text(
                    "EUR ${"%.3f".format(pkg.basePrice)}/Punkt",
                    color = Color(0xFF10B981), fontSize = 14.sp, fontWeight = FontWeight.Bold
                )
            }
            Spacer(Modifier.height(12.dp))

            Text(pkg.description, fontSize = 13.sp, color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.8f))

            // Felder-Info für Dateneingänge
            val fieldsInfo = getFieldsInfo(pkg.dataType)
            // getFieldsInfo may return an empty string for a data type, and then no line is drawn.
            if (fieldsInfo.isNotEmpty()) {
                Text(fieldsInfo, fontSize = 11.sp, color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f))
            }
            Spacer(Modifier.height(12.dp))

            // Chips
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top, modifier = Modifier.fillMaxWidth()) {
                // The chips show user count, total data points and the update interval as plain
                // text.
                InfoChip(Icons.Default.People,    "${pkg.activeUsers} User", Color(0xFF3B82F6))
                InfoChip(Icons.Default.DataUsage, "${pkg.totalDataPoints} Punkte", Color(0xFF10B981))
                InfoChip(Icons.Default.Schedule,  pkg.interval, Color(0xFFF59E0B))
            }

            // Kaufen-Button mit Purchase-Dialog
            Spacer(Modifier.height(12.dp))
            // This section receives the same minimum quantity and the same payment and Firestore
            // dependencies as this card's own dialog.
            MarketplaceFilterPurchase(pkg, minQuantity, context, stripeManager, paymentSheetHelper, db)
            Spacer(Modifier.height(8.dp))

            // Purchase-Dialog
            if (showDialog) {
                // The dialog summary above the controls reflects the current state live, so the
                // bid updates as quantity changes.
                AlertDialog(
                    onDismissRequest = { showDialog = false },
                    title = { Text("Datenpaket kaufen") },
                    text = {
                        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                            Text("Aktuelles Angebot:", fontWeight = FontWeight.Bold, fontSize = 14.sp)
                            Text("• Filter: ${selectedFilter.uppercase()}", fontSize = 13.sp)
                            Text("• Zeitraum: ${selectedDays} Tage", fontSize = 13.sp)
                            Text("• Datenpunkte: $quantity", fontSize = 13.sp)
                            Text("• Ihr Gebot: €${"%.2f".format(totalCost)}", fontSize = 13.sp)
                            Spacer(Modifier.height(8.dp))
                            Text("Gewünschter Zeitraum:", fontSize = 13.sp, fontWeight = FontWeight.Bold)
                            // Each pair is (days, label), and a radio button is selected when its
                            // day count equals selectedDays.
                            listOf(7 to "7 Tage", 14 to "14 Tage", 30 to "30 Tage").forEach { (days, label) ->
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    RadioButton(selected = selectedDays == days, onClick = { selectedDays = days })
                                    Text(label, fontSize = 13.sp)
                                }
                            }
                            Spacer(Modifier.height(8.dp))
                            // Anzahl Datenpunkte
                            Text("Anzahl Datenpunkte:", fontSize = 13.sp, fontWeight = FontWeight.Bold)
                            Row(verticalAlignment = Alignment.CenterVertically,
                                modifier = Modifier.fillMaxWidth()) {
                                // The button is disabled at the minimum, and the click handler
                                // checks again, so quantity never drops below minQuantity.
                                IconButton(
                                    onClick = { if (quantity > minQuantity) quantity-- },
                                    enabled = quantity > minQuantity,
                                ) { Text("−", fontSize = 18.sp, fontWeight = FontWeight.Bold) }
                                Text("$quantity", fontSize = 16.sp, fontWeight = FontWeight.Bold,
                                     modifier = Modifier.weight(1f),
                                     textAlign = androidx.compose.ui.text.style.TextAlign.Center)
                                // No upper bound applies, and each step raises totalCost by
                                // basePrice on the next recomposition.
                                IconButton(onClick = { quantity++ }) { Text("+", fontSize = 18.sp, fontWeight = FontWeight.Bold) }
                            }
                            Text("Min: $minQuantity  |  E-Mail wird nach Kauf separat angefragt",
                                 fontSize = 10.sp, color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f))
                        }
                    },
                    confirmButton = {
                        Button(
                            onClick = {
                                Log.e("DataBridge", "CONFIRM CLICKED - starting purchase")
                                isProcessing = true
                                Toast.makeText(context, "Erstelle Kauf ...", Toast.LENGTH_LONG).show()
                                val container = DataBridgeContainer.getInstance(context)
                                val pkgKey = pkg.name.trim()
                                val now = java.util.Date()
                                val expiry = java.util.Date(now.time + selectedDays.toLong() * 24 * 60 * 60 * 1000)
                                container.backendRepository.createPurchaseIntent(
                                    packageId = pkgKey,
                                    filter = selectedFilter,
                                    quantity = quantity,
                                    consentUntil = expiry.toString(),
                                    suggestedFee = totalCost,
                                    onComplete = { purchaseId, error ->
                                        Log.e("DataBridge", "Purchase $purchaseId, error=$error")
                                        if (purchaseId != null) {
                                            // Confirm trims pkg.name to form the package id. It
                                            // computes expiry as now plus selectedDays ×
                                            // 86,400,000 ms (30 days gives 2,592,000,000 ms) and
                                            // sends it as Date.toString(). This Stripe step runs
                                            // only when the backend returned a purchase id, and
                                            // that id becomes the intent id. totalCost is the
                                            // value captured when confirm was clicked.
                                            stripeManager.createPaymentIntent(
                                                intentId = purchaseId,
                                                packageName = pkg.name,
                                                packageId = "",
                                                amountEUR = totalCost,
                                                context = context,
                                                onResult = { clientSecret, stripeError ->
                                                    if (clientSecret != null) {
                                                        // The sheet is given the customer id and ephemeral
                                                        // key held by the shared DataBridgeContainer
                                                        // together with the new client secret.
                                                        paymentSheetHelper.presentPayment(
                                                            clientSecret = clientSecret,
                                                            customerId = container.stripeCustomerId,
                                                            ephemeralKeySecret = container.ephemeralKeySecret,
                                                            onResult = { status ->
                                                                when (status) {
                                                                    // Only a completed payment writes to Firestore, in
                                                                    // the dataIntents document named by the purchase id.
                                                                    PaymentSheetResult.Completed -> {
                                                                        // update changes only these three fields, with
                                                                        // paidAt set by the server clock rather than the
                                                                        // device.
                                                                        db.collection("dataIntents").document(purchaseId)
                                                                            .update("status", "paid", "paidAt", com.google.firebase.firestore.FieldValue.serverTimestamp(), "clientSecret", clientSecret)
                                                                    }
                                                                    // Cancel and failure only show a toast, and the
                                                                    // intent document's status is left as the backend
                                                                    // set it.
                                                                    PaymentSheetResult.Canceled -> Toast.makeText(context, "Zahlung abgebrochen", Toast.LENGTH_SHORT).show()
                                                                    is PaymentSheetResult.Failed -> Toast.makeText(context, "Zahlung fehlgeschlagen", Toast.LENGTH_SHORT).show()
                                                                }
                                                            }
                                                        )
                                                        // This toast appears as soon as the sheet is
                                                        // presented, before the user pays. isProcessing is
                                                        // also cleared at that point, not when the sheet
                                                        // returns a result.
                                                        Toast.makeText(context, "Purchase $purchaseId", Toast.LENGTH_LONG).show()
                                                    } else {
                                                        // When no client secret comes back, the Stripe error
                                                        // is logged and shown, and no payment sheet opens.
                                                        Log.e("DataBridge", "PaymentIntent error: $stripeError")
                                                        Toast.makeText(context, "Zahlungsfehler: $stripeError", Toast.LENGTH_LONG).show()
                                                    }
                                                    isProcessing = false
                                                }
                                            )
                                        } else {
                                            // On a backend failure no Stripe call is made, so the
                                            // flag must be cleared here to re-enable the buy
                                            // button.
                                            isProcessing = false
                                            Toast.makeText(context, "Kauf fehlgeschlagen: $error", Toast.LENGTH_LONG).show()
                                        }
                                    }
                                )
                                showDialog = false
                            },
                            enabled = !isProcessing && quantity >= minQuantity
                        ) { Text("Kaufen – ${"%.2f".format(totalCost)} EUR") }
                    },
                    dismissButton = {
                        Button(onClick = { showDialog = false }) { Text("Abbrechen") }
                    }
                )
            }
            // This button only opens the dialog. The purchase itself starts from the dialog's
            // confirm button.
            Button(
                onClick = { showDialog = true },
                modifier = Modifier.fillMaxWidth(),
                enabled = !isProcessing,
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF10B981)),
            ) {
                // While processing, a small white spinner and a status text replace the normal
                // label inside the disabled button.
                if (isProcessing) {
                    CircularProgressIndicator(modifier = Modifier.size(16.dp), strokeWidth = 2.dp, color = Color.White)
                    Spacer(Modifier.width(8.dp))
                    Text("Wird verarbeitet ...")
                } else Text("MyV Daten teilen und Datenpaket kaufen")
            }
        }
    }
}
