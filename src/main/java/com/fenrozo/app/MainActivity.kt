/*
 * Sets up the activity's Compose UI and, along the way, makes sure a Firebase user exists and that
 * the Firestore collection "marketplace_packages" holds the data packages. onCreate starts an
 * anonymous sign-in when no user is signed in, builds a StripeManager and a PaymentSheetHelper,
 * starts the package check and then sets the Compose content. The sign-in and all Firestore work
 * are asynchronous tasks whose listeners only log, so the UI is composed without waiting for
 * either. The Firestore and auth singletons and both Stripe objects are kept as fields and handed
 * to AppNavigation, along with a dark-mode flag held as Compose state. initializeDefaultPackages
 * writes the full default list to an empty collection; when documents already exist, it adds only
 * those from a short second list whose ids are missing.
 */
package com.fenrozo.app

import android.os.Bundle
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Source

/**
 * Holds the Firebase handles and the two lateinit Stripe objects. All setup runs in onCreate, and
 * initializeDefaultPackages is its only helper.
 */
class MainActivity : ComponentActivity() {
    /**
     * Default-app Firestore singleton, fetched when the activity object is constructed, which is
     * before onCreate runs. The same instance serves the package seeding below and is passed to
     * AppNavigation.
     */
    private val db = FirebaseFirestore.getInstance()
    /**
     * Default FirebaseAuth singleton. Its currentUser decides in onCreate whether an anonymous
     * sign-in is started.
     */
    private val auth = FirebaseAuth.getInstance()

    /**
     * lateinit because it is built with the activity as a constructor argument. It is assigned in
     * onCreate before setContent, and reading it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var stripeManager: StripeManager
    /**
     * Built from the activity and stripeManager, so it can only be created once stripeManager is
     * assigned. It is also lateinit and set in onCreate.
     */
    private lateinit var paymentSheetHelper: PaymentSheetHelper

    /**
     * Work happens in this order: sign-in is started, the two Stripe objects are built, the
     * package check is started, then the content is set. Only the Stripe construction and
     * setContent finish inside this call; the sign-in and the Firestore read report back later
     * through their listeners.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // Must run first, since the Android framework requires the superclass onCreate to be
        // called.
        super.onCreate(savedInstanceState)

        // Anonymous Auth
        if (auth.currentUser == null) {
            // Runs only when no user is signed in; a session that FirebaseAuth already holds skips
            // it. The call returns a Task at once and onCreate carries on without waiting. The
            // package read and the first composition can therefore start before the sign-in result
            // arrives. On failure an error is logged and currentUser stays null.
            auth.signInAnonymously()
                .addOnSuccessListener { result ->
                    Log.d("MainActivity", "\u2705 Anonymous auth successful: ${result.user?.uid}")
                }
                .addOnFailureListener { e ->
                    Log.e("MainActivity", "[ERROR] Anonymous auth failed: ${e.message}")
                }
        }

        // Stripe initialisieren
        stripeManager = StripeManager(this)
        // stripeManager has to be assigned before this line because it is a constructor argument.
        // Inside apply, this is the helper itself, and apply returns the helper, which is what
        // gets stored in the field.
        paymentSheetHelper = PaymentSheetHelper(this, stripeManager).apply {
            // this@MainActivity names the activity, because a plain this here would mean the
            // helper. The activity therefore reaches the helper twice, through the constructor and
            // through initialize.
            initialize(this@MainActivity)
        }

        // Erstelle Standard-Datenpakete
        initializeDefaultPackages()

        // Everything in this lambda is composed UI. It captures the fields as they stand after the
        // steps above, and both Stripe objects are assigned by this point.
        setContent {
            // remember keeps the flag only across recompositions. When the activity is recreated,
            // for example on rotation, composition starts over and the flag returns to false.
            var isDarkMode by remember { mutableStateOf(false) }
            // Reading isDarkMode here subscribes this composition to the state. Flipping the flag
            // recomposes the theme and everything inside it.
            DataBridgeTheme(darkMode = isDarkMode) {
                // Receives every shared object. context = this refers to MainActivity, because the
                // setContent lambda has no receiver. onToggleDarkMode flips the remembered flag,
                // and in this code it is the only place the dark-mode state changes.
                AppNavigation(
                    db = db,
                    auth = auth,
                    context = this,
                    isDarkMode = isDarkMode,
                    onToggleDarkMode = { isDarkMode = !isDarkMode },
                    stripeManager = stripeManager,
                    paymentSheetHelper = paymentSheetHelper
                )
            }
        }
    }

    /** Erstelle Standard-Datenpakete */
    private fun initializeDefaultPackages() {
        // All reads and writes below go to this one collection. Each package's document id equals
        // the "id" value in its map.
        val packagesRef = db.collection("marketplace_packages")

        // The whole collection is read once, and only "empty or not" decides the branch. It is
        // read from the server: offline, the default source could answer from an empty local
        // cache, and the seed would then overwrite the server's packages. Offline the read fails
        // and nothing is written until a later start.
        packagesRef.get(Source.SERVER).addOnSuccessListener { snapshot ->
            if (snapshot.isEmpty) {
                // Erster Start - erstelle alle Standard-Pakete mit Stats
                val defaultPackages = listOf(
                    // === CORE TRACKING PACKAGES ===

                    mapOf(
                        "id" to "gps_location_basic",
                        "name" to "GPS Location Analytics",
                        "category" to "Location",
                        "basePrice" to 0.010,
                        "description" to "Standortdaten mit Aktivitaetserkennung",
                        "active" to true,
                        "dataType" to "location",
                        "dataSourceKey" to "location",
                        "totalDataPoints" to 0,
                        "activeUsers" to 0,
                        "minPurchase" to 100,
                        "batteryImpact" to 2.5,
                        "interval" to "3min"
                    ),
                    mapOf(
                        "id" to "app_usage_standard",
                        "name" to "App Usage Analytics",
                        "category" to "App Analytics",
                        "basePrice" to 0.008,
                        "description" to "Detaillierte App-Nutzungsstatistiken",
                        "active" to true,
                        "dataType" to "app_usage",
                        "dataSourceKey" to "app_usage",
                        "totalDataPoints" to 0,
                        "activeUsers" to 0,
                        "minPurchase" to 50,
                        "batteryImpact" to 0.5,
                        "interval" to "daily"
                    ),
                    mapOf(
                        "id" to "steps_fitness_tracker",
                        "name" to "Steps & Fitness",
                        "category" to "Health & Fitness",
                        "basePrice" to 0.005,
                        "description" to "Taegliche Schritte und Aktivitaetslevel",
                        "active" to true,
                        "dataType" to "steps",
                        "dataSourceKey" to "steps",
                        "totalDataPoints" to 0,
                        "activeUsers" to 0,
                        "minPurchase" to 30,
                        "batteryImpact" to 0.3,
                        "interval" to "daily"
                    ),
                    mapOf(
                        "id" to "network_analytics",
                        "name" to "Network Analytics",
                        "category" to "Connectivity",
                        "basePrice" to 0.006,
                        "description" to "Netzwerktyp und Verbindungsqualitaet",
                        "active" to true,
                        "dataType" to "network",
                        "dataSourceKey" to "network",
                        "totalDataPoints" to 0,
                        "activeUsers" to 0,
                        "minPurchase" to 50,
                        "batteryImpact" to 0.4,
                        "interval" to "15min"
                    ),
                    mapOf(
                        "id" to "battery_monitoring",
                        "name" to "Battery Monitoring",
                        "category" to "Device Health",
                        "basePrice" to 0.004,
                        "description" to "Batterie-Status und Gesundheit",
                        "active" to true,
                        "dataType" to "battery",
                        "dataSourceKey" to "battery",
                        "totalDataPoints" to 0,
                        "activeUsers" to 0,
                        "minPurchase" to 50,
                        "batteryImpact" to 0.2,
                        "interval" to "30min"
                    ),
                    mapOf(
                        "id" to "screen_time_tracking",
                        "name" to "Screen Time Tracking",
                        "category" to "Usage Patterns",
                        "basePrice" to 0.005,
                        "description" to "Bildschirmzeit und Nutzungsmuster",
                        "active" to true,
                        "dataType" to "screen",
                        "dataSourceKey" to "screen",
                        "totalDataPoints" to 0,
                        "activeUsers" to 0,
                        "minPurchase" to 40,
                        "batteryImpact" to 0.3,
                        "interval" to "hourly"
                    ),
                    mapOf(
                        "id" to "bluetooth_devices",
                        "name" to "Bluetooth Proximity",
                        "category" to "Proximity",
                        "basePrice" to 0.007,
                        "description" to "Bluetooth-Geraete in der Naehe",
                        "active" to true,
                        "dataType" to "bluetooth",
                        "dataSourceKey" to "bluetooth",
                        "totalDataPoints" to 0,
                        "activeUsers" to 0,
                        "minPurchase" to 40,
                        "batteryImpact" to 0.6,
                        "interval" to "15min"
                    ),
                    mapOf(
                        "id" to "audio_environment",
                        "name" to "Audio Environment",
                        "category" to "Environment",
                        "basePrice" to 0.006,
                        "description" to "Akustische Umgebungsanalyse",
                        "active" to true,
                        "dataType" to "audio",
                        "dataSourceKey" to "audio",
                        "totalDataPoints" to 0,
                        "activeUsers" to 0,
                        "minPurchase" to 30,
                        "batteryImpact" to 0.5,
                        "interval" to "30min"
                    ),
                    mapOf(
                        "id" to "notification_analytics",
                        "name" to "Notification Analytics",
                        "category" to "Usage Patterns",
                        "basePrice" to 0.007,
                        "description" to "Benachrichtigungs-Statistiken",
                        "active" to true,
                        "dataType" to "notifications",
                        "dataSourceKey" to "notifications",
                        "totalDataPoints" to 0,
                        "activeUsers" to 0,
                        "minPurchase" to 20,
                        "batteryImpact" to 0.2,
                        "interval" to "daily"
                    ),
                    mapOf(
                        "id" to "weather_context",
                        "name" to "Weather Context",
                        "category" to "Environment",
                        "basePrice" to 0.003,
                        "description" to "Wetterdaten und Umgebung",
                        "active" to true,
                        "dataType" to "weather",
                        "dataSourceKey" to "weather",
                        "totalDataPoints" to 0,
                        "activeUsers" to 0,
                        "minPurchase" to 50,
                        "batteryImpact" to 0.1,
                        "interval" to "hourly"
                    ),
                    mapOf(
                        "id" to "app_switching_patterns",
                        "name" to "App Switching Patterns",
                        "category" to "Usage Patterns",
                        "basePrice" to 0.009,
                        "description" to "App-Wechsel-Verhalten",
                        "active" to true,
                        "dataType" to "app_switching",
                        "dataSourceKey" to "app_switching",
                        "totalDataPoints" to 0,
                        "activeUsers" to 0,
                        "minPurchase" to 30,
                        "batteryImpact" to 0.4,
                        "interval" to "realtime"
                    ),

                    // === CONNECTIVITY PACKAGES ===

                    mapOf(
                        "id" to "wifi_networks",
                        "name" to "WiFi Networks",
                        "category" to "Connectivity",
                        "basePrice" to 0.008,
                        "description" to "WiFi-Netzwerk-Umgebung",
                        "active" to true,
                        "dataType" to "wifi_networks",
                        "dataSourceKey" to "wifi_networks",
                        "totalDataPoints" to 0,
                        "activeUsers" to 0,
                        "minPurchase" to 40,
                        "batteryImpact" to 0.5,
                        "interval" to "15min"
                    ),
                    mapOf(
                        "id" to "cellular_data_usage",
                        "name" to "Cellular Data Usage",
                        "category" to "Connectivity",
                        "basePrice" to 0.007,
                        "description" to "Mobilfunk-Datennutzung",
                        "active" to true,
                        "dataType" to "cellular_data",
                        "dataSourceKey" to "cellular_data",
                        "totalDataPoints" to 0,
                        "activeUsers" to 0,
                        "minPurchase" to 30,
                        "batteryImpact" to 0.3,
                        "interval" to "daily"
                    ),

                    // === DEVICE HEALTH PACKAGES ===

                    mapOf(
                        "id" to "charging_behavior",
                        "name" to "Charging Patterns",
                        "category" to "Device Health",
                        "basePrice" to 0.005,
                        "description" to "Ladeverhalten-Analyse",
                        "active" to true,
                        "dataType" to "charging_patterns",
                        "dataSourceKey" to "charging_patterns",
                        "totalDataPoints" to 0,
                        "activeUsers" to 0,
                        "minPurchase" to 30,
                        "batteryImpact" to 0.2,
                        "interval" to "event"
                    ),
                    mapOf(
                        "id" to "screen_brightness_data",
                        "name" to "Screen Brightness",
                        "category" to "Usage Patterns",
                        "basePrice" to 0.004,
                        "description" to "Helligkeits-Einstellungen",
                        "active" to true,
                        "dataType" to "screen_brightness",
                        "dataSourceKey" to "screen_brightness",
                        "totalDataPoints" to 0,
                        "activeUsers" to 0,
                        "minPurchase" to 40,
                        "batteryImpact" to 0.2,
                        "interval" to "30min"
                    ),

                    // === SENSOR PACKAGES ===

                    mapOf(
                        "id" to "device_orientation_data",
                        "name" to "Device Orientation",
                        "category" to "Sensors",
                        "basePrice" to 0.003,
                        "description" to "Geraete-Orientierung",
                        "active" to true,
                        "dataType" to "device_orientation",
                        "dataSourceKey" to "device_orientation",
                        "totalDataPoints" to 0,
                        "activeUsers" to 0,
                        "minPurchase" to 50,
                        "batteryImpact" to 0.3,
                        "interval" to "realtime"
                    ),
                    mapOf(
                        "id" to "gyroscope_data",
                        "name" to "Gyroscope Data",
                        "category" to "Sensors",
                        "basePrice" to 0.004,
                        "description" to "Bewegungssensor-Daten",
                        "active" to true,
                        "dataType" to "gyroscope",
                        "dataSourceKey" to "gyroscope",
                        "totalDataPoints" to 0,
                        "activeUsers" to 0,
                        "minPurchase" to 100,
                        "batteryImpact" to 1.0,
                        "interval" to "realtime"
                    ),
                    mapOf(
                        "id" to "accelerometer_data",
                        "name" to "Accelerometer Data",
                        "category" to "Sensors",
                        "basePrice" to 0.004,
                        "description" to "Beschleunigungs-Daten",
                        "active" to true,
                        "dataType" to "accelerometer",
                        "dataSourceKey" to "accelerometer",
                        "totalDataPoints" to 0,
                        "activeUsers" to 0,
                        "minPurchase" to 100,
                        "batteryImpact" to 1.5,
                        "interval" to "realtime"
                    ),
                    mapOf(
                        "id" to "ambient_light_sensor",
                        "name" to "Ambient Light Sensor",
                        "category" to "Sensors",
                        "basePrice" to 0.003,
                        "description" to "Umgebungslichtstaerke",
                        "active" to true,
                        "dataType" to "light_sensor",
                        "dataSourceKey" to "light_sensor",
                        "totalDataPoints" to 0,
                        "activeUsers" to 0,
                        "minPurchase" to 50,
                        "batteryImpact" to 0.4,
                        "interval" to "5min"
                    ),
                    mapOf(
                        "id" to "proximity_sensor_events",
                        "name" to "Proximity Sensor",
                        "category" to "Sensors",
                        "basePrice" to 0.003,
                        "description" to "Naeherungssensor-Events",
                        "active" to true,
                        "dataType" to "proximity_sensor",
                        "dataSourceKey" to "proximity_sensor",
                        "totalDataPoints" to 0,
                        "activeUsers" to 0,
                        "minPurchase" to 50,
                        "batteryImpact" to 0.3,
                        "interval" to "event"
                    ),

                    // === APP ANALYTICS PACKAGES ===

                    mapOf(
                        "id" to "app_install_uninstall_patterns",
                        "name" to "App Install/Uninstall",
                        "category" to "App Analytics",
                        "basePrice" to 0.008,
                        "description" to "App-Installations-Muster",
                        "active" to true,
                        "dataType" to "app_install_uninstall",
                        "dataSourceKey" to "app_install_uninstall",
                        "totalDataPoints" to 0,
                        "activeUsers" to 0,
                        "minPurchase" to 20,
                        "batteryImpact" to 0.2,
                        "interval" to "event"
                    ),

                    // === BEHAVIORAL ANALYTICS PACKAGES ===

                    mapOf(
                        "id" to "daily_routine_analysis",
                        "name" to "Daily Routine Analysis",
                        "category" to "Behavioral",
                        "basePrice" to 0.010,
                        "description" to "Taegliche Routine-Analyse",
                        "active" to true,
                        "dataType" to "daily_routine",
                        "dataSourceKey" to "daily_routine",
                        "totalDataPoints" to 0,
                        "activeUsers" to 0,
                        "minPurchase" to 50,
                        "batteryImpact" to 0.5,
                        "interval" to "daily"
                    ),

                    mapOf(
                        "id" to "activity_recognition",
                        "name" to "Activity Recognition",
                        "category" to "Behavioral",
                        "basePrice" to 0.008,
                        "description" to "Aktivitaetserkennung (Gehen, Laufen, Radfahren, Auto)",
                        "active" to true,
                        "dataType" to "activity",
                        "dataSourceKey" to "activity",
                        "totalDataPoints" to 0,
                        "activeUsers" to 0,
                        "minPurchase" to 125,
                        "batteryImpact" to 0.3,
                        "interval" to "5min"
                    ),

                    mapOf(
                        "id" to "speed_test",
                        "name" to "Network Speed Test",
                        "category" to "Connectivity",
                        "basePrice" to 0.006,
                        "description" to "Download/Upload Speed, Ping, Netzwerktyp",
                        "active" to true,
                        "dataType" to "speed_test",
                        "dataSourceKey" to "speed_test",
                        "totalDataPoints" to 0,
                        "activeUsers" to 0,
                        "minPurchase" to 84,
                        "batteryImpact" to 0.1,
                        "interval" to "6h"
                    ),

                    // === BUNDLE PACKAGES (20% RABATT) ===

                    mapOf(
                        "id" to "mobility_bundle",
                        "name" to "Mobility Bundle",
                        "category" to "Bundle",
                        "basePrice" to 0.018,
                        "description" to "GPS + Steps + Activity (20% Rabatt)",
                        "active" to true,
                        "dataType" to "mobility_bundle",
                        "dataSourceKey" to "location",
                        "totalDataPoints" to 0,
                        "activeUsers" to 0,
                        "minPurchase" to 50,
                        "batteryImpact" to 3.1,
                        "interval" to "mixed"
                    ),

                    mapOf(
                        "id" to "device_health_bundle",
                        "name" to "Device Health Bundle",
                        "category" to "Bundle",
                        "basePrice" to 0.011,
                        "description" to "Battery + Charging + Screen (20% Rabatt)",
                        "active" to true,
                        "dataType" to "device_health_bundle",
                        "dataSourceKey" to "battery",
                        "totalDataPoints" to 0,
                        "activeUsers" to 0,
                        "minPurchase" to 50,
                        "batteryImpact" to 0.7,
                        "interval" to "mixed"
                    ),

                    mapOf(
                        "id" to "connectivity_bundle",
                        "name" to "Connectivity Bundle",
                        "category" to "Bundle",
                        "basePrice" to 0.022,
                        "description" to "Network + WiFi + Cellular + Speed (20% Rabatt)",
                        "active" to true,
                        "dataType" to "connectivity_bundle",
                        "dataSourceKey" to "network",
                        "totalDataPoints" to 0,
                        "activeUsers" to 0,
                        "minPurchase" to 50,
                        "batteryImpact" to 1.0,
                        "interval" to "mixed"
                    )
                )

                // Each package is written with its own set call rather than in a batch, so each
                // write can succeed or fail on its own. Once any one write lands, the collection
                // is no longer empty. Later starts then take the else branch, which restores only
                // the five ids listed there. set replaces any whole document with that id. The
                // bundle prices fit about 80 percent of their parts. For example, Mobility is
                // 0.010 + 0.005 + 0.008 = 0.023, and 0.023 × 0.8 = 0.0184, stored as 0.018.
                defaultPackages.forEach { pkg ->
                    packagesRef.document(pkg["id"] as String).set(pkg)
                        .addOnSuccessListener {
                            // Fires for each document whose write task succeeds, so the log shows
                            // which packages actually reached Firestore.
                            Log.d("MainActivity", "Package ${pkg["id"]} created")
                        }
                        .addOnFailureListener { exception ->
                            Log.e(
                                "MainActivity",
                                "Error creating package ${pkg["id"]}: ${exception.message}"
                            )
                        }
                }

                // Runs right after the writes are issued, not after they finish. It reports the
                // list size of 27 entries whatever the outcome of each write.
                Log.d("MainActivity", "\u2705 Created ${defaultPackages.size} marketplace packages")
            } else {
                // snapshot.size() counts the documents the server read returned, whatever they
                // contain, including documents that none of these lists created.
                Log.d("MainActivity", "\u2705 Marketplace packages exist: ${snapshot.size()}")

                // Prüfe auf neue Pakete und füge sie hinzu (für Updates)
                val existingIds = snapshot.documents.map { it.id }.toSet()
                // On a non-empty collection, only these five ids are checked. Existing documents
                // are never rewritten here, so changed values in this list do not reach documents
                // that already exist. Several descriptions here are shorter than the seed
                // versions, so a document's text depends on which branch created it. Each key must
                // equal its inner id, because the key becomes the document id.
                val newPackages = mapOf(
                    "activity_recognition" to mapOf(
                        "id" to "activity_recognition",
                        "name" to "Activity Recognition",
                        "category" to "Behavioral",
                        "basePrice" to 0.008,
                        "description" to "Aktivitaetserkennung",
                        "active" to true,
                        "dataType" to "activity",
                        "dataSourceKey" to "activity",
                        "totalDataPoints" to 0,
                        "activeUsers" to 0,
                        "minPurchase" to 125,
                        "batteryImpact" to 0.3,
                        "interval" to "5min"
                    ),
                    "speed_test" to mapOf(
                        "id" to "speed_test",
                        "name" to "Network Speed Test",
                        "category" to "Connectivity",
                        "basePrice" to 0.006,
                        "description" to "Speed, Ping, Netzwerktyp",
                        "active" to true,
                        "dataType" to "speed_test",
                        "dataSourceKey" to "speed_test",
                        "totalDataPoints" to 0,
                        "activeUsers" to 0,
                        "minPurchase" to 84,
                        "batteryImpact" to 0.1,
                        "interval" to "6h"
                    ),
                    "mobility_bundle" to mapOf(
                        "id" to "mobility_bundle",
                        "name" to "Mobility Bundle",
                        "category" to "Bundle",
                        "basePrice" to 0.018,
                        "description" to "GPS + Steps + Activity (20% Rabatt)",
                        "active" to true,
                        "dataType" to "mobility_bundle",
                        "dataSourceKey" to "location",
                        "totalDataPoints" to 0,
                        "activeUsers" to 0,
                        "minPurchase" to 50,
                        "batteryImpact" to 3.1,
                        "interval" to "mixed"
                    ),
                    "device_health_bundle" to mapOf(
                        "id" to "device_health_bundle",
                        "name" to "Device Health Bundle",
                        "category" to "Bundle",
                        "basePrice" to 0.011,
                        "description" to "Battery + Charging + Screen (20% Rabatt)",
                        "active" to true,
                        "dataType" to "device_health_bundle",
                        "dataSourceKey" to "battery",
                        "totalDataPoints" to 0,
                        "activeUsers" to 0,
                        "minPurchase" to 50,
                        "batteryImpact" to 0.7,
                        "interval" to "mixed"
                    ),
                    "connectivity_bundle" to mapOf(
                        "id" to "connectivity_bundle",
                        "name" to "Connectivity Bundle",
                        "category" to "Bundle",
                        "basePrice" to 0.022,
                        "description" to "Network + WiFi + Cellular + Speed (20% Rabatt)",
                        "active" to true,
                        "dataType" to "connectivity_bundle",
                        "dataSourceKey" to "network",
                        "totalDataPoints" to 0,
                        "activeUsers" to 0,
                        "minPurchase" to 50,
                        "batteryImpact" to 1.0,
                        "interval" to "mixed"
                    )
                )

                // existingIds holds document ids, not the id fields inside the documents, so a
                // package counts as present whenever a document of that name exists. For example,
                // a collection holding every id except speed_test gets exactly one write, for
                // speed_test; a collection holding all five gets none.
                newPackages.forEach { (packageId, packageData) ->
                    if (!existingIds.contains(packageId)) {
                        // mapOf returns a read-only map, so the data is copied into a mutable
                        // HashMap before the extra field is added.
                        val withTimestamp = HashMap<String, Any>(packageData).apply {
                            // A placeholder that the server replaces with its commit time.
                            // Documents from the seed branch carry no createdAt, so only packages
                            // added by this branch have the field.
                            put("createdAt", FieldValue.serverTimestamp())
                        }
                        // The same full-document set as in the seed branch, but with no listener
                        // attached, so neither success nor failure of this write is logged.
                        packagesRef.document(packageId).set(withTimestamp)
                        // Logs as soon as the write is issued, so the line appears even if the
                        // write later fails.
                        Log.d("MainActivity", "\u2705 Migrated: $packageId")
                    }
                }
            }
        }.addOnFailureListener { exception ->
            Log.e("MainActivity", "[ERROR] Failed to check packages: ${exception.message}")
        }
    }
}
