/*
 * Shows an email and password login form. Four remembered states hold the input, the loading flag
 * and password visibility. They are passed as holders into handler objects, which read and update
 * them. LoginClickHandler receives onLoginSuccess, which takes a String, and the reset handler
 * receives the same email holder, so both act on whatever is typed.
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
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore

/**
 * Login with the email and password of a verified seller account. The account that was used on
 * this device before is merged into it (see loginAction).
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LoginScreen(auth: FirebaseAuth, db: FirebaseFirestore, context: Context, onLoginSuccess: (String) -> Unit, onBack: () -> Unit) {
    // This email holder is shared by the login handler and the password reset handler.
    val email = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    // This flag disables only the login button. The reset button stays active.
    val isLoading = remember { mutableStateOf(false) }
    // PasswordVisibilityToggle gets this holder and flips it. The password field reads it on
    // recomposition.
    val showPassword = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()

    // LoginBackButtonContent(onBack) is built and invoked on the spot to draw the navigation icon.
    Scaffold(
        topBar = {
            TopAppBar(title = { Text("Login") }, navigationIcon = { LoginBackButtonContent(onBack)() })
        }
    ) { paddingValues ->
        Column(
            modifier = Modifier.fillMaxSize().padding(paddingValues).padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            Text("Melde dich mit deiner verifizierten Email an. Datenpunkte und Verdienst dieses Geraets werden uebernommen.")
            OutlinedTextField(
                value = email.value,
                onValueChange = EmailFieldChangeHandler(email),
                label = { Text("Email") },
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
                modifier = Modifier.fillMaxWidth()
            )
            // The password is masked unless showPassword is true. It uses the Password keyboard
            // type.
            OutlinedTextField(
                value = password.value,
                onValueChange = PasswordFieldChangeHandler(password),
                label = { Text("Passwort") },
                singleLine = true,
                visualTransformation = if (showPassword.value) VisualTransformation.None else PasswordVisualTransformation(),
                trailingIcon = { PasswordVisibilityToggle(showPassword) },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                modifier = Modifier.fillMaxWidth()
            )
            // The handler is rebuilt on each recomposition with the current holders and the
            // success callback.
            Button(
                onClick = LoginClickHandler(scope, context, auth, db, onLoginSuccess, email, password, isLoading),
                enabled = !isLoading.value,
                modifier = Modifier.fillMaxWidth()
            ) { LoginButtonContent(isLoading) }
            // The reset handler receives the email holder but not the loading flag.
            TextButton(onClick = PasswordResetClickHandler(scope, context, auth, email)) {
                Text("Passwort vergessen?")
            }
        }
    }
}
