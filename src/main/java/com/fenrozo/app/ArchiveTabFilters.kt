/*
 * Shows the archive tab's filter form: a numeric field for the number of data points, a price
 * summary line and two chip rows for gender and date range. The three filters live in MutableState
 * holders owned by the caller, so each input writes straight into them and any composable reading
 * them recomposes. totalPrice and effectiveMinPurchase are only displayed and never computed here.
 */
package com.fenrozo.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun ArchiveTabFilters(
        selectedQuantity: MutableState<Int>,
        selectedGender: MutableState<String>,
        selectedDateRange: MutableState<Int>,
        totalPrice: Double,
        effectiveMinPurchase: Int
) {
    Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
    ) {
        Text("Anzahl Datenpunkte:", fontWeight = FontWeight.Bold)
        Spacer(modifier = Modifier.height(8.dp))
        OutlinedTextField(
                value = selectedQuantity.value.toString(),
                onValueChange = remember {
                    { newValue: String ->
                        newValue.toIntOrNull()?.let { selectedQuantity.value = it }
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Datenpunkte") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                singleLine = true
        )
        Spacer(modifier = Modifier.height(4.dp))
        // The price is formatted with two decimals, so 12.5 becomes "12.50". String.format uses
        // the default locale, so the decimal separator may be a comma.
        Text(
                "Preis: EUR ${
                    String.format(
                        "%.2f",
                        totalPrice
                    )
                } | Min: $effectiveMinPurchase Punkte",
                color = Color(0xFFFF6B35),
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold
        )
        Spacer(modifier = Modifier.height(8.dp))
        // The text is fixed and no discount is calculated in this composable; totalPrice is shown
        // exactly as passed in.
        Text(
                text = "50% Archiv-Rabatt bereits angewendet!",
                fontSize = 12.sp,
                fontStyle = FontStyle.Italic,
                color = Color(0xFFFF6B35)
        )
        Spacer(modifier = Modifier.height(16.dp))
        Text("Geschlecht:", fontWeight = FontWeight.Bold)
        Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
        ) {
            // Each chip is selected by comparing the state with its own literal, so the row acts
            // as a single choice. A stored value matching none of the three literals leaves every
            // chip unselected, and clicking the chip that is already selected writes the same
            // value again rather than clearing it.
            FilterChip(
                    selected = selectedGender.value == "all",
                    onClick = remember { { selectedGender.value = "all" } },
                    label = { Text("Alle") }
            )
            FilterChip(
                    selected = selectedGender.value == "Maennlich",
                    onClick = remember { { selectedGender.value = "Maennlich" } },
                    label = { Text("Maennlich") }
            )
            FilterChip(
                    selected = selectedGender.value == "Weiblich",
                    onClick = remember { { selectedGender.value = "Weiblich" } },
                    label = { Text("Weiblich") }
            )
        }
        Spacer(modifier = Modifier.height(16.dp))
        Text("Zeitraum:", fontWeight = FontWeight.Bold)
        Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
        ) {
            // The chips store the day count itself as an Int (7, 30 or 90). Any other value in
            // selectedDateRange shows no chip as selected.
            FilterChip(
                    selected = selectedDateRange.value == 7,
                    onClick = remember { { selectedDateRange.value = 7 } },
                    label = { Text("7 Tage") }
            )
            FilterChip(
                    selected = selectedDateRange.value == 30,
                    onClick = remember { { selectedDateRange.value = 30 } },
                    label = { Text("30 Tage") }
            )
            FilterChip(
                    selected = selectedDateRange.value == 90,
                    onClick = remember { { selectedDateRange.value = 90 } },
                    label = { Text("90 Tage") }
            )
        }
    }
}
