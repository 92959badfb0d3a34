/*
 * Plain setters that write a value into a given Compose state holder, so code handed only the
 * holder can change the filters.
 */
package com.fenrozo.app

import androidx.compose.runtime.MutableState

fun setDateRangeFilter(s: MutableState<Int>, v: Int) { s.value = v }

fun setSelectedDateRange(s: MutableState<Int>, v: Int) { s.value = v }

fun setGenderFilter(s: MutableState<String>, v: String) { s.value = v }

fun setSelectedGender(s: MutableState<String>, v: String) { s.value = v }
