/*
 * Draws the marketplace search card: a PLZ field, a radius dropdown, a search button and, below
 * them, an optional result line. All values come in as parameters and every change goes out
 * through callbacks. The exception is radiusExpanded, the only state this function writes
 * directly. The button's click action is rebuilt from the current PLZ, radius, scope and
 * regionCounts on each recomposition. The caller is expected to feed results back through
 * onResultTextChange and onShowNotifyChange, which in turn drive the colour of the result line.
 */
package com.fenrozo.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope

/**
 * The ColumnScope receiver means this can only be called from inside a Column's content. The
 * opt-in is required by ExposedDropdownMenuBox.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ColumnScope.MarketplaceTabCardContent(
    regionResultText: String,
    showNoDataNotify: Boolean,
    plzFilter: String,
    onPlzChange: (String) -> Unit,
    radiusExpanded: MutableState<Boolean>,
    radiusLabels: List<String>,
    radiusOptions: List<Int>,
    radiusFilter: Int,
    onRadiusChange: (Int) -> Unit,
    onResultTextChange: (String) -> Unit,
    onShowNotifyChange: (Boolean) -> Unit,
    scope: CoroutineScope,
    regionCounts: Map<String, RegionInfo>,
) {
    Column(modifier = Modifier.padding(14.dp)) {
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
            Icon(imageVector = Icons.Default.LocationOn, contentDescription = null, modifier = Modifier.size(20.dp), tint = Color(0xFF10B981))
            // One plain Int, turned into dp at each use, keeps the text field and the button the
            // same height so the row lines up.
            val controlHeight = 48
            // Every keystroke is forwarded unchanged. The Number keyboard type only picks the soft
            // keyboard and does not stop other characters, such as pasted text.
            OutlinedTextField(value = plzFilter, onValueChange = { onPlzChange(it) }, modifier = Modifier.width(90.dp).height(controlHeight.dp), textStyle = TextStyle(fontSize = 13.sp), placeholder = { Text("PLZ") }, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number), singleLine = true)
            // weight(1f) gives the dropdown whatever width is left after the 20dp icon, the 90dp
            // field, the button and the 10dp gaps.
            ExposedDropdownMenuBox(expanded = radiusExpanded.value, onExpandedChange = { radiusExpanded.value = it }, modifier = Modifier.weight(1f)) {
                // The menu content gets the same expanded state as the box, plus all three change
                // callbacks.
                RadiusMenuContent(radiusLabels, radiusOptions, radiusFilter, radiusExpanded, onRadiusChange, onResultTextChange, onShowNotifyChange)
            }
            // A new action object is created on every recomposition, capturing the PLZ and radius
            // as they are at that moment. A click therefore searches with the values currently on
            // screen.
            Button(onClick = MarketplaceSearchAction(plzFilter, radiusFilter, onResultTextChange, onShowNotifyChange, scope, regionCounts), modifier = Modifier.height(controlHeight.dp), colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF10B981)), contentPadding = PaddingValues(horizontal = 12.dp)) {
                Text("Suchen")
            }
        }
        // When the text is empty, both the spacer and the line are left out, so no empty gap
        // appears.
        if (regionResultText.length > 0) {
            Spacer(modifier = Modifier.height(8.dp))
            // Amber when no data is available for the region, green otherwise
            Text(text = regionResultText, color = if (showNoDataNotify) { Color(0xFFF59E0B) } else {
                Color(0xFF10B981)
            }, fontSize = 13.sp, fontWeight = FontWeight.Medium)
        }
    }
}
