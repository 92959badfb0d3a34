/*
 * Small helpers that read or write a given Compose state holder, so callers work with the state
 * without touching value directly.
 */
package com.fenrozo.app

import androidx.compose.runtime.MutableState

// State reads and writes of the login and phone verification screens.

fun readIsLoading(isLoading: MutableState<Boolean>): Boolean = isLoading.value

fun readEmail(email: MutableState<String>): String = email.value

/**
 * Builds a TogglePasswordVisibilityAction for the holder and invokes it at once.
 */
fun togglePasswordVisibility(showPassword: MutableState<Boolean>) = TogglePasswordVisibilityAction(showPassword)()

fun readShowPassword(showPassword: MutableState<Boolean>): Boolean = showPassword.value

fun writeIsVerifying(isVerifying: MutableState<Boolean>, value: Boolean) {
    isVerifying.value = value
}

fun writeErrorMessage(errorMessage: MutableState<String>, value: String) {
    errorMessage.value = value
}
