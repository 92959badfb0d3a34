/*
 * Renders the body of one archive package card as a ColumnScope content object, so it can go
 * wherever a card-body lambda is expected. Purchase mode, quantity and the purchasing flag are
 * state owned by the caller and shared with it. The dialog's visibility, gender and date range are
 * local remembered state. Choosing a mode writes purchaseMode and individualMode together. The buy
 * button only opens the filter dialog, and the dialog's confirm button receives every value the
 * purchase needs.
 */
package com.fenrozo.app

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.firebase.firestore.FirebaseFirestore

/**
 * Body of one archive card: the archive price per point, the purchase mode with its quantity, and
 * the buy button that opens the filter dialog.
 */
class ArchiveTabCardContent(
    private val mp: MarketplacePackage,
    private val archivePricePerPoint: Double,
    private val individualMode: MutableState<Boolean>,
    private val isPurchasing: MutableState<Boolean>,
    private val defaultIndividualQty: Int,
    private val individualCount: MutableState<Int>,
    private val context: Context,
    private val stripeManager: StripeManager,
    private val totalPrice: Double,
    private val paymentSheetHelper: PaymentSheetHelper,
    private val db: FirebaseFirestore,
    private val leadsPerPurchase: MutableState<Int>,
    private val purchaseMode: MutableState<String>
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(scope: ColumnScope) {
        // Local state starts at all genders and a 30-day range. It is lost whenever this card
        // leaves composition.
        val showFilterDialog = remember { mutableStateOf(false) }
        val selectedGender = remember { mutableStateOf("all") }
        val selectedDateRange = remember { mutableStateOf(30) }
        Column(modifier = Modifier.padding(16.dp)) {
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Column(modifier = Modifier.weight(1f)) {
                    Text(mp.name, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                    Text(mp.category, fontSize = 12.sp, color = Color.Gray)
                }
                // Orange badge holding the archive price per point, shown beside the package name
                // and category.
                Surface(color = Color(0xFFFF6B35), shape = RoundedCornerShape(8.dp)) {
                    ArchiveTabPriceLabel(archivePricePerPoint)
                }
            }
            Spacer(modifier = Modifier.height(8.dp))
            Text(mp.description, fontSize = 14.sp)
            // The base price with four decimals, struck through to set it against the archive
            // price. The decimal sign follows the device locale.
            Text(
                "Originalpreis: ${String.format("%.4f", mp.basePrice)}\u20ac/Punkt",
                fontSize = 12.sp,
                color = Color.Gray,
                textDecoration = TextDecoration.LineThrough
            )
            Spacer(modifier = Modifier.height(12.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Choosing Standard resets the quantity to defaultIndividualQty, so any count
                // typed in individual mode is discarded.
                FilterChip(
                    selected = purchaseMode.value == "all",
                    onClick = {
                        purchaseMode.value = "all"
                        individualMode.value = false
                        individualCount.value = defaultIndividualQty
                    },
                    label = { Text("Standard ($defaultIndividualQty Punkte)") }
                )
                // Switching to individual keeps the current count as the field's starting value.
                FilterChip(
                    selected = purchaseMode.value == "individual",
                    onClick = {
                        purchaseMode.value = "individual"
                        individualMode.value = true
                    },
                    label = { Text("Individuell") }
                )
            }
            if (individualMode.value) {
                // The field shows the count as text; every edit goes through QuantityInputHandler,
                // which is given individualCount.
                OutlinedTextField(
                    value = individualCount.value.toString(),
                    onValueChange = QuantityInputHandler(individualCount),
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Datenpunkte") },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    singleLine = true
                )
            }
            // totalPrice is a constructor value and is not computed here from individualCount. The
            // shown total therefore changes only when the caller passes a new one.
            Text(
                "${individualCount.value} Punkte: EUR ${String.format("%.2f", totalPrice)} | Min: ${mp.minPurchase} Punkte",
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold
            )
            Spacer(modifier = Modifier.height(8.dp))
            // While a purchase runs the button is disabled, so the filter dialog cannot be opened
            // again mid-payment.
            Button(
                onClick = ArchiveTabShowFilterDialog(showFilterDialog),
                modifier = Modifier.fillMaxWidth(),
                enabled = !isPurchasing.value,
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFFF6B35))
            ) {
                ArchiveTabBuyButtonContent(isPurchasing)
            }
        }
        if (showFilterDialog.value) {
            // Dismissing only hides the dialog. The chosen gender and date range stay in
            // remembered state and reappear on the next open.
            AlertDialog(
                onDismissRequest = ArchiveTabHideFilterDialog(showFilterDialog),
                title = { Text("Filter: ${mp.name}") },
                text = { ArchiveTabFilters(individualCount, selectedGender, selectedDateRange, totalPrice, mp.minPurchase) },
                confirmButton = {
                    ArchiveTabBuyButton(
                        mp.minPurchase, individualCount, isPurchasing, showFilterDialog, context, mp,
                        stripeManager, totalPrice, paymentSheetHelper, db, selectedDateRange, selectedGender
                    )()
                },
                dismissButton = { ArchiveTabDismissButton(showFilterDialog)() }
            )
        }
    }
}
