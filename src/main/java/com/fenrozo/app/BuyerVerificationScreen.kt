package com.fenrozo.app

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import com.google.firebase.firestore.FirebaseFirestore
import java.security.MessageDigest

/** Company registration of a buyer: the form is checked and saved by [SubmitVerificationAction]. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BuyerVerificationScreen(db: FirebaseFirestore, context: Context, onVerified: () -> Unit, onBack: () -> Unit) {
    val companyName = remember { mutableStateOf("") }
    val vatId = remember { mutableStateOf("") }
    val address = remember { mutableStateOf("") }
    val contactPerson = remember { mutableStateOf("") }
    val contactEmail = remember { mutableStateOf("") }
    val contactPhone = remember { mutableStateOf("") }
    val purpose = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val passwordConfirm = remember { mutableStateOf("") }
    val errorMessage = remember { mutableStateOf("") }
    val passwordVisible = remember { mutableStateOf(false) }
    val isLoading = remember { mutableStateOf(false) }
    val passwordTransformation = if (isPasswordVisible(passwordVisible)) VisualTransformation.None else PasswordVisualTransformation()

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Als Unternehmen registrieren") },
                navigationIcon = { BuyerIconButtonContent(onBack).Content() }
            )
        }
    ) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            OutlinedTextField(companyName.value, CompanyNameChangeHandler(companyName), Modifier.fillMaxWidth(), label = { Text("Firmenname") }, singleLine = true)
            OutlinedTextField(vatId.value, VatIdChangeHandler(vatId), Modifier.fillMaxWidth(), label = { Text("USt-ID") }, singleLine = true)
            OutlinedTextField(address.value, AddressChangeHandler(address), Modifier.fillMaxWidth(), label = { Text("Anschrift") })
            OutlinedTextField(contactPerson.value, ContactPersonChangeHandler(contactPerson), Modifier.fillMaxWidth(), label = { Text("Ansprechpartner") }, singleLine = true)
            OutlinedTextField(
                contactEmail.value, ContactEmailUpdater(contactEmail), Modifier.fillMaxWidth(), label = { Text("E-Mail") }, singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email)
            )
            OutlinedTextField(
                contactPhone.value, ContactPhoneUpdater(contactPhone), Modifier.fillMaxWidth(), label = { Text("Telefon") }, singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone)
            )
            OutlinedTextField(purpose.value, PurposeUpdater(purpose), Modifier.fillMaxWidth(), label = { Text("Verwendungszweck der Daten") })
            OutlinedTextField(
                password.value, PasswordUpdater(password), Modifier.fillMaxWidth(), label = { Text("Passwort (mind. 8 Zeichen)") }, singleLine = true,
                visualTransformation = passwordTransformation,
                trailingIcon = { BuyerPasswordVisibilityButton(passwordVisible) }
            )
            OutlinedTextField(
                passwordConfirm.value, PasswordConfirmChangeHandler(passwordConfirm), Modifier.fillMaxWidth(), label = { Text("Passwort bestaetigen") },
                singleLine = true, visualTransformation = passwordTransformation
            )
            if (errorMessageValue(errorMessage).isNotEmpty()) {
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.errorContainer)
                ) {
                    with(ErrorMessageText(errorMessage)) { Content() }
                }
            }
            Button(
                onClick = SubmitVerificationAction(
                    db, companyName, vatId, address, contactPerson, contactEmail, contactPhone, purpose,
                    password, passwordConfirm, errorMessage, isLoading, context, onVerified
                ),
                enabled = !isLoadingValue(isLoading),
                modifier = Modifier.fillMaxWidth()
            ) {
                with(SubmitButtonContent(isLoading)) { Content() }
            }
        }
    }
}

/** Hex SHA-256 of the password salted with the normalised email; registration and buyer login share it. */
internal fun hashPasswordSHA256(password: String, salt: String): String =
    MessageDigest.getInstance("SHA-256").digest((password + salt).toByteArray(Charsets.UTF_8)).joinToString("", transform = HexByteFormatter)
