/*
 * Fills an ExposedDropdownMenuBox with the radius field and its option menu. radiusLabels and
 * radiusOptions are parallel lists, matched by index. The expanded flag is a holder shared with
 * the enclosing box. A pick reports the new radius, clears the result and notify state, and closes
 * the menu.
 */
package com.fenrozo.app

import androidx.compose.foundation.layout.height
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.MenuAnchorType
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Radius picker of the region search: a read-only field with the current radius and the menu of
 * options. A pick clears the old result and notify flag, since they belong to the old radius.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ExposedDropdownMenuBoxScope.RadiusMenuContent(
    radiusLabels: List<String>,
    radiusOptions: List<Int>,
    radiusFilter: Int,
    radiusExpanded: MutableState<Boolean>,
    onRadiusChange: (Int) -> Unit,
    onResultTextChange: (String) -> Unit,
    onShowNotifyChange: (Boolean) -> Unit,
) {
    // The label is found by radiusFilter's index in radiusOptions. Example: options [10, 50] with
    // filter 50 give labels[1]. A filter not in the list gives index -1, which getOrElse turns
    // into "". The field is read-only, so the empty onValueChange never fires. Taps go to the
    // enclosing box through the PrimaryNotEditable anchor.
    OutlinedTextField(
        value = radiusLabels.getOrElse(radiusOptions.indexOf(radiusFilter)) { "" },
        onValueChange = {},
        readOnly = true,
        singleLine = true,
        textStyle = TextStyle(fontSize = 13.sp),
        trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = radiusExpanded.value) },
        modifier = Modifier.menuAnchor(MenuAnchorType.PrimaryNotEditable).height(48.dp)
    )
    // Dismissing only closes the menu. Radius, result and notify state are left unchanged.
    ExposedDropdownMenu(expanded = radiusExpanded.value, onDismissRequest = { radiusExpanded.value = false }) {
        // labels[i] is indexed directly, so radiusLabels must hold at least as many entries as
        // radiusOptions.
        radiusOptions.forEachIndexed { i, option ->
            DropdownMenuItem(
                text = { Text(radiusLabels[i]) },
                onClick = {
                    onRadiusChange(option)
                    onResultTextChange("")
                    onShowNotifyChange(false)
                    radiusExpanded.value = false
                }
            )
        }
    }
}
