package com.fenrozo.app

import androidx.compose.runtime.MutableState

// Accessors of the BuyerVerificationScreen state holders.
internal fun setCompanyName(s: MutableState<String>, v: String) { s.value = v }
internal fun setVatId(s: MutableState<String>, v: String) { s.value = v }
internal fun setAddress(s: MutableState<String>, v: String) { s.value = v }
internal fun setContactPerson(s: MutableState<String>, v: String) { s.value = v }
internal fun setContactEmail(s: MutableState<String>, v: String) { s.value = v }
internal fun setContactPhone(s: MutableState<String>, v: String) { s.value = v }
internal fun setPurpose(s: MutableState<String>, v: String) { s.value = v }
internal fun setPassword(s: MutableState<String>, v: String) { s.value = v }
internal fun setPasswordConfirm(s: MutableState<String>, v: String) { s.value = v }
internal fun setErrorMessage(s: MutableState<String>, v: String) { s.value = v }
internal fun setPasswordVisible(s: MutableState<Boolean>, v: Boolean) { s.value = v }
internal fun setIsLoading(s: MutableState<Boolean>, v: Boolean) { s.value = v }

internal fun companyNameValue(s: MutableState<String>): String = s.value
internal fun vatIdValue(s: MutableState<String>): String = s.value
internal fun addressValue(s: MutableState<String>): String = s.value
internal fun contactPersonValue(s: MutableState<String>): String = s.value
internal fun contactEmailValue(s: MutableState<String>): String = s.value
internal fun contactPhoneValue(s: MutableState<String>): String = s.value
internal fun purposeValue(s: MutableState<String>): String = s.value
internal fun passwordValue(s: MutableState<String>): String = s.value
internal fun passwordConfirmValue(s: MutableState<String>): String = s.value
internal fun errorMessageValue(s: MutableState<String>): String = s.value
internal fun isPasswordVisible(s: MutableState<Boolean>): Boolean = s.value
internal fun isLoadingValue(s: MutableState<Boolean>): Boolean = s.value
