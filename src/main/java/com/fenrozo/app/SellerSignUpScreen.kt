/*
 * Walks a new seller through three pages chosen by one saveable step counter: consent with both
 * boxes required, then an optional gender and referral code, then an optional survey. The answers
 * live in MutableState holders that are shared by reference. The CheckRow and ChoiceRow helpers
 * write them, and CreateSellerClick reads them only when a final button is pressed. Either final
 * button starts one coroutine that fingerprints the device and hands every answer to
 * createSellerUser. It also sets isCreatingUser, which keeps both buttons disabled until that flag
 * is cleared.
 */
package com.fenrozo.app

import android.content.Context
import android.provider.Settings
import android.util.Log
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.util.UUID

/**
 * Each entry is both the label and the stored value in ChoiceRow, so a saved ageRange is always
 * exactly one of these strings.
 */
private val AGE_RANGES = listOf("16-24", "25-34", "35-44", "45-54", "55+")
/**
 * These are stored as shown, like AGE_RANGES, so the survey can only put one of these five strings
 * into jobStatus.
 */
private val JOB_STATUSES = listOf("Schueler/Student", "Angestellt", "Selbststaendig", "Arbeitssuchend", "Rentner")

/**
 * The seller's first steps as the Anleitung lists them: consent (age 16+, AGB and Datenschutz),
 * optional gender, optional survey; then the account is created. The answers are kept with
 * rememberSaveable, so they survive a visit to a legal page.
 */
@Composable
fun SellerSignUpScreen(db: FirebaseFirestore, context: Context, onComplete: (String) -> Unit, onNavigateToLegal: (String) -> Unit, onBack: () -> Unit) {
    // 0 shows consent, 1 shows gender and the referral code, and any other value shows the survey;
    // the buttons only ever set 0, 1 or 2.
    val step = rememberSaveable { mutableStateOf(0) }
    val ageConfirmed = rememberSaveable { mutableStateOf(false) }
    val consentGiven = rememberSaveable { mutableStateOf(false) }
    // The empty string means no answer, which is why the Keine Angabe option starts out selected.
    val gender = rememberSaveable { mutableStateOf("") }
    val referredByCode = rememberSaveable { mutableStateOf("") }
    val ageRange = rememberSaveable { mutableStateOf("") }
    val jobStatus = rememberSaveable { mutableStateOf("") }
    // Unlike the answers, this uses plain remember, so after recreation it starts false again and
    // the buttons are enabled.
    val isCreatingUser = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()

    // System back moves one page back, for example from the survey (2) to gender (1), and leaves
    // the flow through onBack only from the consent page.
    BackHandler { if (step.value > 0) step.value-- else onBack() }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        when (step.value) {
            0 -> {
                Text("Einwilligung", fontSize = 24.sp, fontWeight = FontWeight.Bold)
                Text(
                    "DataBridge erfasst anonymisierte Geraetedaten der Datenquellen, die du aktivierst, und verkauft sie an " +
                        "Unternehmen. Du erhaeltst 50% des Verkaufspreises. Nachrichten, Fotos, Kontakte und Anrufinhalte " +
                        "werden nie erfasst."
                )
                CheckRow("Ich bin mindestens 16 Jahre alt.", ageConfirmed)
                CheckRow(
                    "Ich willige in die Erfassung und den Verkauf meiner anonymisierten Geraetedaten ein (DSGVO) und " +
                        "akzeptiere die AGB und die Datenschutzerklaerung.",
                    consentGiven
                )
                // Each link handler is built around onNavigateToLegal and passed as an onClick.
                Row {
                    TextButton(onClick = OpenAgb(onNavigateToLegal)) { Text("AGB") }
                    TextButton(onClick = OpenPrivacy(onNavigateToLegal)) { Text("Datenschutz") }
                }
                Row {
                    TextButton(onClick = OpenImpressum(onNavigateToLegal)) { Text("Impressum") }
                    TextButton(onClick = OpenGuide(onNavigateToLegal)) { Text("Anleitung") }
                }
                // Both boxes must be ticked, and unticking either one disables the button again;
                // leaving page 0 does not clear them.
                Button(
                    onClick = { step.value = 1 },
                    enabled = ageConfirmed.value && consentGiven.value,
                    modifier = Modifier.fillMaxWidth()
                ) { Text("Zustimmen und weiter") }
                OutlinedButton(onClick = onBack, modifier = Modifier.fillMaxWidth()) { Text("Zurueck") }
            }
            1 -> {
                Text("Geschlecht (optional)", fontSize = 24.sp, fontWeight = FontWeight.Bold)
                Text("Hilft dabei bessere Preise fuer deine Daten zu erzielen.")
                // Choosing Keine Angabe writes "", the same value as making no choice, so
                // createSellerUser receives the two cases identically.
                ChoiceRow("Keine Angabe", "", gender)
                ChoiceRow("Maennlich", "Maennlich", gender)
                ChoiceRow("Weiblich", "Weiblich", gender)
                Spacer(modifier = Modifier.height(8.dp))
                // The code is stored untrimmed while typing; CreateSellerClick trims it only at
                // creation, so " ABC " is sent as "ABC".
                OutlinedTextField(
                    value = referredByCode.value,
                    onValueChange = { referredByCode.value = it },
                    label = { Text("Empfehlungscode (optional)") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth()
                )
                Button(onClick = { step.value = 2 }, modifier = Modifier.fillMaxWidth()) { Text("Weiter") }
                OutlinedButton(onClick = { step.value = 0 }, modifier = Modifier.fillMaxWidth()) { Text("Zurueck") }
            }
            else -> {
                Text("Umfrage (optional)", fontSize = 24.sp, fontWeight = FontWeight.Bold)
                Text("Altersgruppe und Berufsstatus. Dadurch steigt der Wert deiner Daten um bis zu 15%. Komplett freiwillig und anonym.")
                Text("Altersgruppe", fontWeight = FontWeight.Bold)
                // All five rows share ageRange, so selecting one replaces the previous answer.
                AGE_RANGES.forEach { ChoiceRow(it, it, ageRange) }
                Text("Berufsstatus", fontWeight = FontWeight.Bold)
                JOB_STATUSES.forEach { ChoiceRow(it, it, jobStatus) }
                // This is shown only between a final click and the moment isCreatingUser is
                // cleared again.
                if (isCreatingUser.value) {
                    CircularProgressIndicator(modifier = Modifier.align(Alignment.CenterHorizontally))
                }
                // Submitting needs both survey answers; with ageRange "25-34" and jobStatus "" the
                // button stays disabled.
                Button(
                    onClick = CreateSellerClick(scope, db, context, gender, referredByCode, ageRange, jobStatus, true, isCreatingUser, onComplete),
                    enabled = !isCreatingUser.value && ageRange.value.isNotEmpty() && jobStatus.value.isNotEmpty(),
                    modifier = Modifier.fillMaxWidth()
                ) { Text("Umfrage absenden") }
                // Skipping is allowed even with answers filled in; passing false makes
                // CreateSellerClick send an empty ageRange and jobStatus, so choices made on this
                // page are dropped.
                OutlinedButton(
                    onClick = CreateSellerClick(scope, db, context, gender, referredByCode, ageRange, jobStatus, false, isCreatingUser, onComplete),
                    enabled = !isCreatingUser.value,
                    modifier = Modifier.fillMaxWidth()
                ) { Text("Ueberspringen") }
                // This is also disabled during creation, so the request cannot be left mid-way
                // through this button.
                TextButton(onClick = { step.value = 1 }, enabled = !isCreatingUser.value) { Text("Zurueck") }
            }
        }
    }
}

/**
 * The whole row is the checkbox: its toggleable modifier flips the shared state, and the Checkbox
 * has a null onCheckedChange so each tap is handled once, by the row.
 */
@Composable
private fun CheckRow(text: String, checked: MutableState<Boolean>) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .toggleable(value = checked.value, onValueChange = { checked.value = it }),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Checkbox(checked = checked.value, onCheckedChange = null)
        Spacer(modifier = Modifier.width(8.dp))
        Text(text)
    }
}

/**
 * The row counts as selected when the shared value equals this option's value, and a click writes
 * that value; the RadioButton's null onClick leaves every click to the row.
 */
@Composable
private fun ChoiceRow(label: String, value: String, selected: MutableState<String>) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .selectable(selected = selected.value == value, onClick = { selected.value = value }),
        verticalAlignment = Alignment.CenterVertically
    ) {
        RadioButton(selected = selected.value == value, onClick = null)
        Spacer(modifier = Modifier.width(8.dp))
        Text(label)
    }
}

/**
 * Fingerprints the device and creates the seller account. The device's account count and similar
 * devices are only logged, as DeviceFingerprint itself does; they do not stop the sign-up.
 */
private class CreateSellerClick(
    private val scope: CoroutineScope,
    private val db: FirebaseFirestore,
    private val context: Context,
    private val gender: MutableState<String>,
    private val referredByCode: MutableState<String>,
    private val ageRange: MutableState<String>,
    private val jobStatus: MutableState<String>,
    private val surveyDone: Boolean,
    private val isCreatingUser: MutableState<Boolean>,
    private val onComplete: (String) -> Unit
) : () -> Unit {
    /**
     * The class holds the MutableState objects rather than their values, so the coroutine reads
     * the answers as they stand at click time; surveyDone records which final button built this
     * instance.
     */
    override fun invoke() {
        // The flag is set before launching, so the next recomposition disables both final buttons.
        // This class never clears it; it passes the flag on to createSellerUser.
        isCreatingUser.value = true
        // The coroutine runs in the screen's composition scope, so it is cancelled if the screen
        // leaves composition.
        scope.launch {
            val deviceHash = DeviceFingerprint.getDeviceHash(context)
            val accounts = DeviceFingerprint.checkDeviceLimit(deviceHash, db)
            val similar = DeviceFingerprint.findSimilarDevices(deviceHash, db)
            Log.d("SellerSignUp", "Device has $accounts account(s), ${similar.size} similar device(s)")
            // Settings.Secure can return null for ANDROID_ID, hence the "unknown" fallback. The
            // seller's own referral code is the first 8 hex digits of a random UUID, uppercased,
            // so "3f2a9c1e-..." gives "3F2A9C1E". The userId is a second, independent full UUID.
            createSellerUser(
                deviceId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: "unknown",
                deviceHash = deviceHash,
                gender = gender.value,
                referralCode = UUID.randomUUID().toString().replace("-", "").take(8).uppercase(),
                phoneVerified = false,
                surveyDone = surveyDone,
                ageRange = if (surveyDone) ageRange.value else "",
                jobStatus = if (surveyDone) jobStatus.value else "",
                referredByCode = referredByCode.value.trim(),
                db = db,
                userId = UUID.randomUUID().toString(),
                prefs = context.getSharedPreferences("databridge", Context.MODE_PRIVATE),
                onComplete = onComplete,
                context = context,
                isCreatingUser = isCreatingUser
            )
        }
    }
}
