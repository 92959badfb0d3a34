/*
 * Renders the "Kaufen" button of a marketplace package card and the filter dialog it opens.
 * MarketplaceFilterPurchase owns all selection state (quantity, gender, period, dialog visibility,
 * processing flag) and derives the rounded total price from it. It passes the MutableStates down
 * to MarketplaceFiltersContent, whose text field and chips write back through listener objects,
 * and to PurchaseButton in the dialog's confirm slot. Because the state lives in the caller, each
 * edit recomposes the caller, which recomputes the price shown in the dialog.
 */
package com.fenrozo.app

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.firebase.firestore.FirebaseFirestore

/**
 * Dialog body that only reads and writes the caller's MutableStates; the price and minimum are
 * passed in already computed, so it does no arithmetic of its own.
 */
@Composable
private fun MarketplaceFiltersContent(
    selectedQuantity: MutableState<Int>,
    selectedGender: MutableState<String>,
    selectedDateRange: MutableState<Int>,
    totalPrice: Double,
    effectiveMinPurchase: Int
) {
    Column {
        // Quantity Picker (TextField)
        Text("Anzahl Datenpunkte:", fontWeight = FontWeight.Bold)
        Spacer(modifier = Modifier.height(8.dp))
        // The field always shows the Int held in selectedQuantity, so what appears after a
        // keystroke depends entirely on what QuantityChangeListener stores; the range in the label
        // is only text here.
        OutlinedTextField(
            value = selectedQuantity.value.toString(),
            onValueChange = QuantityChangeListener(selectedQuantity),
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Anzahl (100-5000)") },
            keyboardOptions = androidx.compose.foundation.text.KeyboardOptions(
                keyboardType = androidx.compose.ui.text.input.KeyboardType.Number
            ),
            singleLine = true
        )

        // Show price and minimum purchase
        Spacer(modifier = Modifier.height(4.dp))
        // Kotlin's String.format without a locale uses the device default, so 4.1 prints as "4.10"
        // or, under a German locale, "4,10".
        Text(
            text = "Preis: EUR %.2f | Min: $effectiveMinPurchase Punkte".format(totalPrice),
            color = Color(0xFF10B981),
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold
        )
        Spacer(modifier = Modifier.height(16.dp))

        // Gender Filter
        Text("Geschlecht:", fontWeight = FontWeight.Bold)
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Each chip is highlighted by exact string equality with the stored value, so at most
            // one of the three can appear selected.
            FilterChip(
                selected = selectedGender.value == "all",
                onClick = SelectGenderAll(selectedGender),
                label = { Text("Alle") }
            )
            FilterChip(
                selected = selectedGender.value == "Maennlich",
                onClick = SelectGenderMaennlich(selectedGender),
                label = { Text("Maennlich") }
            )
            FilterChip(
                selected = selectedGender.value == "Weiblich",
                onClick = SelectGenderWeiblich(selectedGender),
                label = { Text("Weiblich") }
            )
        }
        Spacer(modifier = Modifier.height(16.dp))

        // Date Range
        Text("Zeitraum:", fontWeight = FontWeight.Bold)
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Exact Int match: a stored period other than 7, 30 or 90 would leave none of these
            // chips highlighted.
            FilterChip(
                selected = selectedDateRange.value == 7,
                onClick = SelectDateRange7(selectedDateRange),
                label = { Text("7 Tage") }
            )
            FilterChip(
                selected = selectedDateRange.value == 30,
                onClick = SelectDateRange30(selectedDateRange),
                label = { Text("30 Tage") }
            )
            FilterChip(
                selected = selectedDateRange.value == 90,
                onClick = SelectDateRange90(selectedDateRange),
                label = { Text("90 Tage") }
            )
        }
    }
}

/**
 * "Kaufen" of a package card: the filter dialog (quantity, gender, period) whose PurchaseButton
 * checks availability and pays at once through the PaymentSheet.
 */
@Composable
internal fun MarketplaceFilterPurchase(
    pkg: MarketplacePackage, effectiveMinPurchase: Int, context: Context,
    stripeManager: StripeManager, paymentSheetHelper: PaymentSheetHelper, db: FirebaseFirestore
) {
    val showFilterDialog = remember { mutableStateOf(false) }
    val isProcessing = remember { mutableStateOf(false) }
    // The quantity starts at the effective minimum; remember has no key, so a later change of
    // effectiveMinPurchase does not reset it.
    val selectedQuantity = remember { mutableStateOf(effectiveMinPurchase) }
    // "all" matches the first gender chip, so that chip is highlighted when the dialog first
    // opens.
    val selectedGender = remember { mutableStateOf("all") }
    // 30 matches the middle period chip, so that chip is highlighted when the dialog first opens.
    val selectedDateRange = remember { mutableStateOf(30) }
    // Rounded to cents on every recomposition: basePrice 0.0123 × 333 = 4.0959, × 100 = 409.59,
    // Math.round gives 410, / 100.0 gives 4.10.
    val totalPrice = Math.round(pkg.basePrice * selectedQuantity.value * 100.0) / 100.0
    // Disabled while isProcessing is true, so the dialog cannot be reopened during a running
    // purchase.
    Button(
        onClick = ShowFilterDialogAction(showFilterDialog),
        modifier = Modifier.fillMaxWidth(),
        enabled = !isProcessing.value,
        content = { PurchaseButtonContent(isProcessing)(this) }
    )
    // The dialog is only composed while the flag is true. The selections are remembered here
    // rather than inside the dialog, so they survive closing and reopening it.
    if (showFilterDialog.value) {
        AlertDialog(
            onDismissRequest = HideFilterDialogAction(showFilterDialog),
            title = { Text(pkg.name) },
            text = { MarketplaceFiltersContent(selectedQuantity, selectedGender, selectedDateRange, totalPrice, effectiveMinPurchase) },
            confirmButton = {
                PurchaseButton(
                    effectiveMinPurchase, selectedQuantity, isProcessing, showFilterDialog, context, pkg,
                    stripeManager, totalPrice, paymentSheetHelper, db, selectedDateRange, selectedGender
                )()
            },
            dismissButton = { FilterCloseButton(showFilterDialog)() }
        )
    }
}
