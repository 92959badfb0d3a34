/*
 * Shows a two-step email verification screen. stepState picks the branch: either the sign-up form
 * with email and two password fields, or the wait-for-the-link view. All screen state lives in
 * remembered MutableStates. Each holder is handed by reference to a handler object, which reads
 * and writes it, so any change a handler makes recomposes this screen. Only SignUpClick receives
 * stepState, so moving away from step 1 can start only from the sign-up button.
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
 * Step 1 creates the email account and sends the verification mail (SignUpClick), step 2 checks
 * that its link was clicked (VerifyEmailCheckAction). An account that already has its email starts at step 2.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun EmailVerificationScreen(userId: String, auth: FirebaseAuth, db: FirebaseFirestore, context: Context, onVerified: () -> Unit, onBack: () -> Unit) {
    // This value is read on every recomposition, but the remember calls below use it only once, as
    // a start value. A later change of the signed-in user does not reset the form or the step.
    val signedInEmail = auth.currentUser?.email
    // Starts empty when there is no user or the user has no email.
    val emailState = remember { mutableStateOf(signedInEmail ?: "") }
    val passwordState = remember { mutableStateOf("") }
    val passwordConfirmState = remember { mutableStateOf("") }
    // One flag drives both password fields through passwordTransformation, so a single toggle
    // reveals or hides both.
    val showPasswordState = remember { mutableStateOf(false) }
    // While this is true, the sign-up and continue buttons are disabled. The resend button is not.
    val isLoadingState = remember { mutableStateOf(false) }
    val stepState = remember { mutableStateOf(if (signedInEmail != null) 2 else 1) }
    // Coroutines the handlers launch in this scope are cancelled when the screen leaves the
    // composition.
    val scope = rememberCoroutineScope()
    // Recomputed on every recomposition from the shared visibility flag.
    val passwordTransformation = if (showPasswordState.value) VisualTransformation.None else PasswordVisualTransformation()

    Scaffold(
        topBar = {
            TopAppBar(title = { Text("Email verifizieren") }, navigationIcon = { EmailVerificationBackButton(onBack).Content() })
        }
    ) { paddingValues ->
        Column(
            modifier = Modifier.fillMaxSize().padding(paddingValues).padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // Any step value other than 1 shows the verification view.
            if (stepState.value == 1) {
                Text("Verifiziere deine Email (+20 Trust Score). Mit ihr kannst du dein Guthaben auf einem neuen Geraet wiederherstellen.")
                OutlinedTextField(
                    value = emailState.value,
                    onValueChange = EmailFieldChange(emailState),
                    label = { Text("Email") },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
                    modifier = Modifier.fillMaxWidth()
                )
                OutlinedTextField(
                    value = passwordState.value,
                    onValueChange = PasswordFieldChange(passwordState),
                    label = { Text("Passwort") },
                    singleLine = true,
                    visualTransformation = passwordTransformation,
                    trailingIcon = { PasswordVisibilityButton(showPasswordState).Content() },
                    modifier = Modifier.fillMaxWidth()
                )
                // The confirmation is not checked here. Its holder goes to SignUpClick together
                // with the password.
                OutlinedTextField(
                    value = passwordConfirmState.value,
                    onValueChange = ConfirmPasswordFieldChange(passwordConfirmState),
                    label = { Text("Passwort bestaetigen") },
                    singleLine = true,
                    visualTransformation = passwordTransformation,
                    modifier = Modifier.fillMaxWidth()
                )
                // The handler is rebuilt on each recomposition and gets the same holders the
                // fields write into.
                Button(
                    onClick = SignUpClick(scope, context, auth, db, userId, emailState, passwordState, passwordConfirmState, isLoadingState, stepState),
                    enabled = !isLoadingState.value,
                    modifier = Modifier.fillMaxWidth()
                ) { with(SendVerificationButtonContent(isLoadingState)) { invoke() } }
            } else {
                // Shows the email typed at step 1, or the signed-in email when the screen opened
                // at step 2.
                Text("Wir haben dir eine Email an ${emailState.value} geschickt. Klicke auf den Link darin und tippe dann auf Weiter.")
                // This handler gets onVerified and the loading flag but not stepState, so it
                // cannot send the screen back to step 1.
                Button(
                    onClick = VerifyEmailCheckAction(scope, auth, db, userId, context, onVerified, isLoadingState),
                    enabled = !isLoadingState.value,
                    modifier = Modifier.fillMaxWidth()
                ) { with(ContinueButtonContent(isLoadingState)) { invoke() } }
                // The resend handler gets no loading flag, so it stays tappable while other
                // requests run.
                TextButton(onClick = ResendVerificationAction(scope, auth, context)) {
                    Text("Email erneut senden")
                }
            }
        }
    }
}
