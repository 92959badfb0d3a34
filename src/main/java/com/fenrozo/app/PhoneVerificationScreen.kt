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
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore

/** Step 1 sends an SMS code to the phone number, step 2 checks the entered code. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PhoneVerificationScreen(userId: String, auth: FirebaseAuth, db: FirebaseFirestore, context: Context, onVerified: () -> Unit, onBack: () -> Unit) {
    val phoneNumber = remember { mutableStateOf("") }
    val code = remember { mutableStateOf("") }
    val verificationId = remember { mutableStateOf("") }
    val isVerifying = remember { mutableStateOf(false) }
    val errorMessage = remember { mutableStateOf("") }
    val scope = rememberCoroutineScope()
    val verifyCode = VerifyPhoneCodeAction(scope, auth, db, userId, context, onVerified, verificationId, code, isVerifying, errorMessage)

    Scaffold(
        topBar = {
            TopAppBar(title = { Text("Telefon verifizieren") }, navigationIcon = { BackButtonContent(onBack)() })
        }
    ) { paddingValues ->
        Column(
            modifier = Modifier.fillMaxSize().padding(paddingValues).padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            if (verificationId.value.isEmpty()) {
                Text("Verifiziere deine Telefonnummer (+20 Trust Score). Du erhaeltst einen Code per SMS.")
                OutlinedTextField(
                    value = phoneNumber.value,
                    onValueChange = { phoneNumber.value = it },
                    label = { Text("Telefonnummer") },
                    placeholder = { Text("+49 151 12345678") },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                    modifier = Modifier.fillMaxWidth()
                )
                Button(
                    onClick = SendPhoneCodeAction(auth, context, phoneNumber, verificationId, isVerifying, errorMessage, verifyCode),
                    enabled = !isVerifying.value,
                    modifier = Modifier.fillMaxWidth()
                ) { Text("Code senden") }
            } else {
                Text("Gib den Code ein, den wir an ${phoneNumber.value} gesendet haben.")
                OutlinedTextField(
                    value = code.value,
                    onValueChange = { code.value = it },
                    label = { Text("Code") },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                    modifier = Modifier.fillMaxWidth()
                )
                Button(
                    onClick = verifyCode,
                    enabled = !isVerifying.value,
                    modifier = Modifier.fillMaxWidth()
                ) { Text("Code bestaetigen") }
            }
            if (errorMessage.value.isNotEmpty()) {
                Text(errorMessage.value, color = MaterialTheme.colorScheme.error)
            }
        }
    }
}
