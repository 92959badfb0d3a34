/*
 * Shows an email and password form for buyers and hands the button click to BuyerLoginAction. That
 * action holds the form's state objects and runs the check in the screen's coroutine scope. The
 * check normalises the email, hashes the password with it and looks for an approved
 * company_verification document matching both. On a match it stores the buyer in the prefs and
 * calls onLoginSuccess. Errors and the loading flag are written back into the shared state, so the
 * form redraws with them.
 */
package com.fenrozo.app

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import java.util.Locale

/** Login of a registered buyer against `company_verification`; new buyers go on to BuyerVerification. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BuyerLoginScreen(db: FirebaseFirestore, context: Context, onLoginSuccess: () -> Unit, onNavigateToVerification: () -> Unit, onBack: () -> Unit) {
    val email = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val errorMessage = remember { mutableStateOf("") }
    val passwordVisible = remember { mutableStateOf(false) }
    // Drives the button's enabled flag, which stops a second login from starting while one runs.
    val isLoading = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Buyer Login") },
                navigationIcon = { BuyerIconButtonContent(onBack).Content() }
            )
        }
    ) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Positional arguments: value, change handler, modifier.
            OutlinedTextField(
                email.value, { email.value = it }, Modifier.fillMaxWidth(), label = { Text("E-Mail") }, singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email)
            )
            // Masked unless the visibility state, flipped by the trailing button, is true.
            OutlinedTextField(
                password.value, { password.value = it }, Modifier.fillMaxWidth(), label = { Text("Passwort") }, singleLine = true,
                visualTransformation = if (isPasswordVisible(passwordVisible)) VisualTransformation.None else PasswordVisualTransformation(),
                trailingIcon = { BuyerPasswordVisibilityButton(passwordVisible) }
            )
            if (errorMessage.value.isNotEmpty()) {
                Text(errorMessage.value, color = MaterialTheme.colorScheme.error)
            }
            // A new action object is built on each composition. It reads the state objects at
            // click time, so it always sees the current input.
            Button(
                onClick = BuyerLoginAction(scope, db, context, email, password, errorMessage, isLoading, onLoginSuccess),
                enabled = !isLoading.value,
                modifier = Modifier.fillMaxWidth()
            ) {
                Text("Anmelden")
            }
            TextButton(onClick = onNavigateToVerification, modifier = Modifier.fillMaxWidth()) {
                Text("Noch kein Konto? Als Unternehmen registrieren")
            }
        }
    }
}

/**
 * Click handler built from the screen's state holders; each call starts one login attempt.
 */
internal class BuyerLoginAction(
    private val scope: CoroutineScope,
    private val db: FirebaseFirestore,
    private val context: Context,
    private val email: MutableState<String>,
    private val password: MutableState<String>,
    private val errorMessage: MutableState<String>,
    private val isLoading: MutableState<Boolean>,
    private val onLoginSuccess: () -> Unit
) : () -> Unit {
    override fun invoke() {
        // Set before the coroutine starts, so the button is disabled at once and the previous
        // error disappears.
        isLoading.value = true
        errorMessage.value = ""
        val normalizedEmail = email.value.trim().lowercase(Locale.ROOT)
        scope.launch {
            try {
                // The query carries the password only as a hash that also mixes in the normalised
                // email, so differently cased input still finds the same document.
                val buyerId = findApprovedBuyerId(db, normalizedEmail, password.value)
                // A null result covers a wrong password, an unknown email and a registration not
                // yet approved alike, so one message serves all three.
                if (buyerId == null) {
                    errorMessage.value = "E-Mail oder Passwort falsch"
                } else {
                    // The same buyer prefs as after registration (OnSuccessHandler).
                    context.getSharedPreferences("databridge", Context.MODE_PRIVATE).edit()
                        .putBoolean("buyer_logged_in", true)
                        .putString("buyer_id", buyerId)
                        .putString("buyer_email", normalizedEmail)
                        .apply()
                    // Called after apply, which updates the in-memory prefs at once, so the
                    // navigation restart already sees the buyer as logged in.
                    onLoginSuccess()
                }
            } catch (e: Exception) {
                // Query or network failures show the exception's message instead of the generic
                // one.
                errorMessage.value = "Login fehlgeschlagen: ${e.message}"
            }
            // Reached after a match, a failed match and a caught exception alike, so the button is
            // enabled again in each case.
            isLoading.value = false
        }
    }
}

/** The buyerId of the approved registration with this (normalised) email and password, or null. */
internal suspend fun findApprovedBuyerId(db: FirebaseFirestore, normalizedEmail: String, password: String): String? =
    db.collection("company_verification")
        .whereEqualTo("email", normalizedEmail)
        .whereEqualTo("passwordHash", hashPasswordSHA256(password, normalizedEmail))
        .whereEqualTo("status", "approved")
        .get().await().documents.firstOrNull()?.getString("buyerId")
