/*
 * Lets a seller grant the access each data source needs. sellerPermissions defines the entries,
 * isGranted reads each one's current state, and PermissionsSetupScreen shows them as cards.
 * RequestPermissionClick first asks the runtime permissions and then opens the matching system
 * setting. States are re-read whenever the refresh counter changes. "Weiter" never depends on what
 * was granted.
 */
package com.fenrozo.app

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.provider.Settings
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.compose.LifecycleResumeEffect

/**
 * The permissions of the Anleitung ("BERECHTIGUNGEN IM DETAIL") and the notification access the
 * "notifications" source needs, each with the runtime permissions it asks, in the order they must
 * be asked (background location only after location).
 */
private fun sellerPermissions(): List<Pair<SpecialPermission, List<Array<String>>>> = listOf(
    SpecialPermission(
        "Standortzugriff (GPS)",
        "Standort alle 3 Minuten. Waehle \"Immer erlauben\" damit auch im Hintergrund erfasst wird.",
        "\uD83D\uDCCD",
        Settings.ACTION_APPLICATION_DETAILS_SETTINGS
    ) to listOfNotNull(
        arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) arrayOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION) else null
    ),
    SpecialPermission(
        "App-Nutzungszugriff",
        "Welche Apps du wie lange nutzt (NICHT was du darin tust). Spezieller Zugriff > Nutzungszugriff > DataBridge.",
        "\uD83D\uDCCA",
        Settings.ACTION_USAGE_ACCESS_SETTINGS
    ) to emptyList(),
    SpecialPermission(
        "Benachrichtigungszugriff",
        "Zaehlt Benachrichtigungen nach App und Kategorie (NICHT ihren Inhalt). Spezieller Zugriff > Benachrichtigungszugriff > DataBridge.",
        "\uD83D\uDCEC",
        Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS
    ) to emptyList(),
    SpecialPermission(
        "Benachrichtigungen",
        "Dauerhafte Benachrichtigung zeigt an dass die Datenerfassung laeuft.",
        "\uD83D\uDD14",
        Settings.ACTION_APP_NOTIFICATION_SETTINGS
    ) to listOfNotNull(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) arrayOf(Manifest.permission.POST_NOTIFICATIONS) else null),
    SpecialPermission(
        "Akku-Optimierung deaktivieren",
        "SEHR WICHTIG: Sonst beendet Android die Datenerfassung regelmaessig und du verlierst Verdienst.",
        "\uD83D\uDD0B",
        Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS
    ) to emptyList(),
    SpecialPermission(
        "Mikrofon",
        "Misst NUR die Umgebungslautstaerke in Dezibel. Es wird nichts aufgenommen.",
        "\uD83C\uDFA4",
        Settings.ACTION_APPLICATION_DETAILS_SETTINGS
    ) to listOf(arrayOf(Manifest.permission.RECORD_AUDIO)),
    SpecialPermission(
        "Bluetooth",
        "Zaehlt Bluetooth-Geraete in deiner Naehe (Kopfhoerer, Smartwatches etc.).",
        "\uD83D\uDCE1",
        Settings.ACTION_APPLICATION_DETAILS_SETTINGS
    ) to listOfNotNull(
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) arrayOf(Manifest.permission.BLUETOOTH_CONNECT) else null
    ),
    SpecialPermission(
        "Koerperliche Aktivitaet",
        "Zaehlt Schritte und erkennt ob du gehst, laeufst, Rad faehrst oder Auto faehrst.",
        "\uD83D\uDEB6",
        Settings.ACTION_APPLICATION_DETAILS_SETTINGS
    ) to listOfNotNull(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) arrayOf(Manifest.permission.ACTIVITY_RECOGNITION) else null)
)

/**
 * The settingAction decides how a grant is checked. The special accesses use their own system
 * checks and ignore the runtime list. Every other entry needs every permission in every group, so
 * location granted only as coarse shows as not granted. An empty list counts as granted, e.g.
 * Bluetooth below API 31.
 */
private fun isGranted(context: Context, permission: SpecialPermission, runtime: List<Array<String>>): Boolean =
    when (permission.settingAction) {
        // hasUsageAccess and hasNotificationAccess supply these two states.
        Settings.ACTION_USAGE_ACCESS_SETTINGS -> hasUsageAccess(context)
        Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS -> hasNotificationAccess(context)
        // True when the app is exempt from battery optimization.
        Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS -> (context.getSystemService(Context.POWER_SERVICE) as PowerManager)
            .isIgnoringBatteryOptimizations(context.packageName)
        // Reads whether the app may post notifications, which also covers the runtime grant on API
        // 33 and above.
        Settings.ACTION_APP_NOTIFICATION_SETTINGS -> NotificationManagerCompat.from(context).areNotificationsEnabled()
        else -> runtime.all { group -> group.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED } }
    }

@Composable
fun PermissionsSetupScreen(context: Context, onComplete: () -> Unit) {
    // Built once, so the SDK checks inside run a single time.
    val permissions = remember { sellerPermissions() }
    // Bumped when a request answers or the user comes back from the settings, to re-read the states.
    val refresh = remember { mutableStateOf(0) }
    // The result map is ignored; bumping refresh makes isGranted read the real state again.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { refresh.value++ }
    // Runs on every resume, including the first and the return from a settings page.
    // onPauseOrDispose is required by the API and has nothing to undo.
    LifecycleResumeEffect(Unit) {
        refresh.value++
        onPauseOrDispose { }
    }
    // Index-aligned with permissions and recomputed only when refresh changes.
    val granted = remember(refresh.value) { permissions.map { (permission, runtime) -> isGranted(context, permission, runtime) } }

    Column(modifier = Modifier.fillMaxSize().padding(24.dp)) {
        Text("Berechtigungen", fontSize = 24.sp, fontWeight = FontWeight.Bold)
        Text("Damit die App Daten sammeln kann muessen bestimmte Berechtigungen erteilt werden. Du entscheidest selbst welche.")
        // weight(1f) gives the list the remaining height and lets it scroll, which keeps the
        // button at the bottom.
        Column(
            modifier = Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            permissions.forEachIndexed { index, (permission, runtime) ->
                Card(modifier = Modifier.fillMaxWidth().clickable(onClick = RequestPermissionClick(context, permission, runtime, launcher))) {
                    Row(modifier = Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                        Text(permission.icon, fontSize = 24.sp)
                        Spacer(modifier = Modifier.width(12.dp))
                        Column(modifier = Modifier.weight(1f)) {
                            Text(permission.name, fontWeight = FontWeight.Bold)
                            Text(permission.description, fontSize = 12.sp)
                        }
                        // Shows the state read by isGranted at the last refresh.
                        Text(if (granted[index]) "Erteilt" else "Erteilen", fontSize = 12.sp)
                    }
                }
            }
        }
        // Continues whatever was granted.
        Button(onClick = onComplete, modifier = Modifier.fillMaxWidth()) { Text("Weiter") }
    }
}

/** Asks the first runtime permissions not yet granted; once all are, opens the setting. */
private class RequestPermissionClick(
    private val context: Context,
    private val permission: SpecialPermission,
    private val runtime: List<Array<String>>,
    private val launcher: ActivityResultLauncher<Array<String>>
) : () -> Unit {
    override fun invoke() {
        // A group counts as missing if any of its permissions is not granted. Only the first
        // missing group is asked per click. For location, the first click asks fine and coarse,
        // the next asks background, and a third opens the app details.
        val missing = runtime.firstOrNull { group ->
            group.any { ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED }
        }
        if (missing != null) {
            launcher.launch(missing)
            return
        }
        // EXTRA_APP_PACKAGE goes on every intent; the package: data is added only for the actions
        // outside this list.
        val intent = Intent(permission.settingAction).putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
        // These three screens are opened without package: data. App details and the battery
        // exemption request need the package URI to target this app.
        if (permission.settingAction !in listOf(Settings.ACTION_USAGE_ACCESS_SETTINGS, Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, Settings.ACTION_APP_NOTIFICATION_SETTINGS)) {
            intent.data = Uri.parse("package:${context.packageName}")
        }
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // When no activity handles the action, the app details page opens instead. This second
            // start is not caught.
            context.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:${context.packageName}")))
        }
    }
}
