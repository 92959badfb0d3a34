package com.fenrozo.app

import android.Manifest
import android.annotation.SuppressLint
import android.app.AppOpsManager
import android.app.KeyguardManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.content.pm.ServiceInfo
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.TrafficStats
import android.net.wifi.WifiManager
import android.os.BatteryManager
import android.os.Build
import android.os.IBinder
import android.os.Looper
import android.os.PowerManager
import android.os.Process
import android.provider.Settings
import android.telephony.TelephonyManager
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat
import com.google.firebase.Timestamp
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import java.util.Calendar
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.log10
import kotlin.math.max
import kotlin.math.sqrt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import org.json.JSONArray
import org.json.JSONObject

/**
 * Foreground service collecting the seller's active data types into collected_data. Once a
 * minute it reads users/{id}.activeDataTypes and writes one CollectedData document for each
 * active type whose interval (from the package catalogue) has passed, read from the Android API
 * that delivers it; a type the device or the granted permissions don't offer is skipped. Location
 * fixes are checked by GPSSpoofingDetector and enriched by DataEnricher. It stops when stopped
 * and when prefs `service_enabled` turns false.
 */
class DataCollectionService : Service(), SensorEventListener, LocationListener {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var loop: Job? = null
    private val db get() = FirebaseFirestore.getInstance()
    private val lastCollected = ConcurrentHashMap<String, Long>()
    private val intervals = ConcurrentHashMap<String, Long>()
    private val sensorValues = ConcurrentHashMap<Int, FloatArray>()

    // The last fix that passed the spoofing checks; the teleportation check measures from it.
    private var lastLat: Double? = null
    private var lastLng: Double? = null
    private var lastFixTime = 0L
    private var lastSpeed: Float? = null
    private var lastDwellSec = 0L

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        startInForeground()
        val sensorManager = getSystemService(SensorManager::class.java)
        for (type in SENSOR_TYPES) {
            sensorManager?.getDefaultSensor(type)?.let { sensorManager.registerListener(this, it, 1_000_000) }
        }
        requestLocationUpdates()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A restart by the system brings no intent; the saved user is the same one.
        val userId = intent?.getStringExtra("user_id")
            ?: getSharedPreferences("databridge", MODE_PRIVATE).getString("user_id", null) ?: ""
        if (userId.isEmpty()) {
            stopSelf()
            return START_NOT_STICKY
        }
        loop?.cancel()
        loop = scope.launch {
            while (isActive) {
                collectDue(userId, System.currentTimeMillis())
                delay(TICK_MILLIS)
            }
        }
        return START_STICKY
    }

    override fun onDestroy() {
        scope.cancel()
        getSystemService(SensorManager::class.java)?.unregisterListener(this)
        getSystemService(LocationManager::class.java)?.removeUpdates(this)
        super.onDestroy()
    }

    override fun onSensorChanged(event: SensorEvent) {
        sensorValues[event.sensor.type] = event.values.clone()
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}

    // The updates keep the receivers running; each data point reads the newest last known fix.
    override fun onLocationChanged(location: Location) {}

    /** Writes a data point for every active type that is due at [now]. */
    internal suspend fun collectDue(userId: String, now: Long) {
        if (!getSharedPreferences("databridge", MODE_PRIVATE).getBoolean("service_enabled", false)) {
            stopSelf()
            return
        }
        try {
            val user = db.collection("users").document(userId).get().await()
            val active = (user.get("activeDataTypes") as? List<*>)?.filterIsInstance<String>() ?: emptyList()
            val deviceHash = user.getString("deviceHash") ?: ""
            if (intervals.isEmpty()) {
                sourcePackages(db.collection("marketplace_packages").get().await().documents.map { marketplacePackageOf(it) })
                    .forEach { intervals[it.dataSourceKey] = intervalMinutes(it.interval) }
            }
            for (type in active) {
                val last = lastCollected[type]
                if (last != null && now - last < (intervals[type] ?: 15L) * 60_000L) continue
                lastCollected[type] = now
                val point = if (type == "location") {
                    locationPoint(userId, deviceHash)
                } else {
                    runCatching { read(type) }
                        .onFailure { Log.w(TAG, "$type nicht verfuegbar: ${it.message}") }
                        .getOrNull()
                        ?.let { CollectedData(userId = userId, dataType = type, timestamp = Timestamp.now(), deviceHash = deviceHash, validated = true, validationScore = 1.0, dataJson = it.toString()) }
                }
                point?.let { db.collection("collected_data").add(it.toMap()).await() }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Erfassung fehlgeschlagen: ${e.message}")
        }
    }

    private suspend fun locationPoint(userId: String, deviceHash: String): CollectedData? {
        if (!granted(Manifest.permission.ACCESS_FINE_LOCATION) && !granted(Manifest.permission.ACCESS_COARSE_LOCATION)) return null
        val location = lastKnownLocation() ?: return null
        val check = GPSSpoofingDetector.performFullGPSCheck(this, location, lastLat, lastLng, lastFixTime)
        val spoofed = check.isMockLocation || check.hasFakeGPSApps || !check.teleportation.plausible
        val json = JSONObject()
            .put("mockLocation", check.isMockLocation)
            .put("fakeGpsApps", check.hasFakeGPSApps)
            .put("teleportation", !check.teleportation.plausible)
            .put("outsideGermany", check.outsideGermany)
            .put("tooInaccurate", check.tooInaccurate)
        if (spoofed) {
            reportSpoofing(userId, check)
        } else {
            val geo = DataEnricher.reverseGeocode(this, location.latitude, location.longitude)
            lastDwellSec = DataEnricher.calculateDwellTime(location.latitude, location.longitude)
            lastSpeed = if (location.hasSpeed()) location.speed else null
            json.put("geohash", DataEnricher.encodeGeohash(location.latitude, location.longitude))
                .put("street", geo.street).put("postalCode", geo.postalCode).put("city", geo.city).put("country", geo.country)
                .put("dwellTimeSec", lastDwellSec)
                .put("activity", DataEnricher.detectActivity(location.speed))
                .put("speedKmh", check.teleportation.speedKmh)
        }
        val movement = check.teleportation.distance
        if (!spoofed) {
            lastLat = location.latitude
            lastLng = location.longitude
            lastFixTime = System.currentTimeMillis()
        }
        // Share of the five checks the fix passed.
        val passed = listOf(!check.isMockLocation, !check.hasFakeGPSApps, check.teleportation.plausible, !check.tooInaccurate, !check.outsideGermany)
        return CollectedData(
            userId = userId,
            dataType = "location",
            timestamp = Timestamp.now(),
            deviceHash = deviceHash,
            validated = check.isValid,
            validationScore = passed.count { it } / passed.size.toDouble(),
            movementDistance = movement,
            latitude = location.latitude,
            longitude = location.longitude,
            accuracy = location.accuracy.toDouble(),
            altitude = location.altitude,
            speed = location.speed.toDouble(),
            dataJson = json.toString()
        )
    }

    /** A spoofed fix is an attempt at fraud; the account is blocked at once (AGB 9.2). */
    private suspend fun reportSpoofing(userId: String, check: GPSSpoofingDetector.GPSCheckResult) {
        val reason = when {
            check.isMockLocation -> "GPS-Spoofing: Mock-Standort"
            check.hasFakeGPSApps -> "GPS-Spoofing: Fake-GPS-App installiert"
            else -> "GPS-Spoofing: ${check.teleportation.message}"
        }
        val updates = mutableMapOf<String, Any?>(
            "spoofingAttempts" to FieldValue.increment(1L),
            "accountBlocked" to true,
            "blockReason" to reason,
            "lastBlockTime" to FieldValue.serverTimestamp()
        )
        if (check.hasFakeGPSApps) updates["fakeGpsAppDetected"] = true
        db.collection("users").document(userId).update(updates).await()
    }

    /** The reading of one non-location type, or null where the device doesn't offer it. */
    private fun read(type: String): JSONObject? = when (type) {
        "battery" -> battery()
        "charging_patterns" -> charging()
        "network" -> network()
        "speed_test" -> speedTest()
        "wifi_networks" -> wifi()
        "cellular_data" -> cellular()
        "screen" -> json("screenOn" to screenOn(), "locked" to getSystemService(KeyguardManager::class.java)?.isKeyguardLocked, "hourOfDay" to hourOfDay())
        "screen_brightness" -> json(
            "brightness" to Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS),
            "auto" to (Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, 0) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC)
        )
        "bluetooth" -> bluetooth()
        "audio" -> audio()
        "app_usage" -> appUsage()
        "app_switching" -> appSwitching()
        "app_install_uninstall" -> appInstalls()
        "steps" -> sensorValues[Sensor.TYPE_STEP_COUNTER]?.let {
            val steps = it[0].toInt()
            json("steps" to steps, "calories" to DataEnricher.stepsToCalories(steps), "distanceMeters" to DataEnricher.stepsToDistanceMeters(steps))
        }
        "accelerometer" -> sensorValues[Sensor.TYPE_ACCELEROMETER]?.let {
            json("x" to it[0], "y" to it[1], "z" to it[2], "activity" to DataEnricher.detectActivityFromAccel(it[0], it[1], it[2]))
        }
        "gyroscope" -> sensorValues[Sensor.TYPE_GYROSCOPE]?.let { json("x" to it[0], "y" to it[1], "z" to it[2]) }
        "light_sensor" -> sensorValues[Sensor.TYPE_LIGHT]?.let { json("lux" to it[0]) }
        "proximity_sensor" -> sensorValues[Sensor.TYPE_PROXIMITY]?.let { json("distanceCm" to it[0]) }
        "device_orientation" -> sensorValues[Sensor.TYPE_ROTATION_VECTOR]?.let {
            val matrix = FloatArray(9)
            val angles = FloatArray(3)
            SensorManager.getRotationMatrixFromVector(matrix, it)
            SensorManager.getOrientation(matrix, angles)
            json("azimuth" to Math.toDegrees(angles[0].toDouble()), "pitch" to Math.toDegrees(angles[1].toDouble()), "roll" to Math.toDegrees(angles[2].toDouble()))
        }
        "activity" -> activity()?.let { json("activity" to it) }
        "weather" -> weather()
        "daily_routine" -> json(
            "hourOfDay" to hourOfDay(),
            "dayOfWeek" to Calendar.getInstance().get(Calendar.DAY_OF_WEEK),
            "geohash" to lastLat?.let { DataEnricher.encodeGeohash(it, lastLng!!, 6) },
            "dwellTimeSec" to lastDwellSec,
            "activity" to activity(),
            "screenOn" to screenOn(),
            "charging" to getSystemService(BatteryManager::class.java)?.isCharging
        )
        "notifications" -> if (hasNotificationAccess(this)) NotificationStatsService.takeCounts() else null
        else -> null
    }

    private fun battery(): JSONObject? {
        val manager = getSystemService(BatteryManager::class.java) ?: return null
        val level = manager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
        if (level !in 0..100) return null
        val status = registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        return json(
            "level" to level,
            "charging" to manager.isCharging,
            "temperatureC" to status?.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0)?.div(10.0),
            "voltageMv" to status?.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0),
            "dischargeRatePerHour" to DataEnricher.calculateDischargeRate(level)
        )
    }

    private fun charging(): JSONObject? {
        val manager = getSystemService(BatteryManager::class.java) ?: return null
        val plugged = registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
            ?.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) ?: 0
        return json(
            "charging" to manager.isCharging,
            "plugged" to when (plugged) {
                BatteryManager.BATTERY_PLUGGED_AC -> "ac"
                BatteryManager.BATTERY_PLUGGED_USB -> "usb"
                BatteryManager.BATTERY_PLUGGED_WIRELESS -> "wireless"
                else -> "none"
            },
            "level" to manager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY).takeIf { it in 0..100 },
            "hourOfDay" to hourOfDay()
        )
    }

    private fun capabilities(): NetworkCapabilities? {
        val manager = getSystemService(ConnectivityManager::class.java) ?: return null
        return manager.getNetworkCapabilities(manager.activeNetwork)
    }

    private fun transport(caps: NetworkCapabilities?): String = when {
        caps == null -> "none"
        caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "wifi"
        caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "cellular"
        caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "ethernet"
        else -> "other"
    }

    private fun network(): JSONObject {
        val caps = capabilities()
        val usage = DataEnricher.calculateDataUsageRate(TrafficStats.getTotalTxBytes(), TrafficStats.getTotalRxBytes())
        return json(
            "connected" to (caps != null),
            "transport" to transport(caps),
            "metered" to getSystemService(ConnectivityManager::class.java)?.isActiveNetworkMetered,
            "txKBps" to usage.txKBps,
            "rxKBps" to usage.rxKBps
        )
    }

    // The link's own bandwidth estimates; no test traffic is sent to any server.
    private fun speedTest(): JSONObject? {
        val caps = capabilities() ?: return null
        return json(
            "transport" to transport(caps),
            "downKbps" to caps.linkDownstreamBandwidthKbps,
            "upKbps" to caps.linkUpstreamBandwidthKbps
        )
    }

    @Suppress("DEPRECATION")
    private fun wifi(): JSONObject? {
        val manager = applicationContext.getSystemService(WifiManager::class.java) ?: return null
        val info = manager.connectionInfo
        val nearby = runCatching { manager.scanResults.size }.getOrNull()
        return json(
            "enabled" to manager.isWifiEnabled,
            "connected" to (info != null && info.networkId != -1),
            "rssi" to info?.rssi,
            "linkSpeedMbps" to info?.linkSpeed,
            "frequencyMhz" to info?.frequency,
            "networksNearby" to nearby
        )
    }

    private fun cellular(): JSONObject? {
        if (!packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) return null
        val manager = getSystemService(TelephonyManager::class.java) ?: return null
        return json(
            "countryIso" to manager.networkCountryIso,
            "roaming" to manager.isNetworkRoaming,
            "mobileRxBytes" to TrafficStats.getMobileRxBytes(),
            "mobileTxBytes" to TrafficStats.getMobileTxBytes()
        )
    }

    @SuppressLint("MissingPermission")
    private fun bluetooth(): JSONObject? {
        val adapter = getSystemService(BluetoothManager::class.java)?.adapter ?: return null
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !granted(Manifest.permission.BLUETOOTH_CONNECT)) return null
        return json("enabled" to adapter.isEnabled, "pairedDevices" to adapter.bondedDevices.size)
    }

    /** Ambient loudness in dB from one short microphone read; nothing is recorded. */
    @SuppressLint("MissingPermission")
    private fun audio(): JSONObject? {
        if (!granted(Manifest.permission.RECORD_AUDIO)) return null
        val size = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)
        if (size <= 0) return null
        val recorder = AudioRecord(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size)
        try {
            recorder.startRecording()
            val buffer = ShortArray(size)
            val n = recorder.read(buffer, 0, size)
            if (n <= 0) return null
            val rms = sqrt((0 until n).sumOf { buffer[it].toDouble() * buffer[it] } / n)
            return json("decibel" to 20 * log10(max(rms, 1.0)))
        } finally {
            recorder.release()
        }
    }

    private fun appUsage(): JSONObject? {
        if (!hasUsageAccess(this)) return null
        val now = System.currentTimeMillis()
        val stats = getSystemService(UsageStatsManager::class.java)
            ?.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, now - DAY_MILLIS, now)
            ?.filter { it.totalTimeInForeground > 0 } ?: return null
        val top = JSONArray()
        stats.sortedByDescending { it.totalTimeInForeground }.take(5).forEach {
            top.put(JSONObject().put("app", it.packageName).put("minutes", it.totalTimeInForeground / 60_000))
        }
        return json("apps" to stats.size, "foregroundMinutes" to stats.sumOf { it.totalTimeInForeground } / 60_000, "top" to top)
    }

    private fun appSwitching(): JSONObject? {
        if (!hasUsageAccess(this)) return null
        val now = System.currentTimeMillis()
        val events = getSystemService(UsageStatsManager::class.java)
            ?.queryEvents(now - (intervals["app_switching"] ?: 15L) * 60_000L, now) ?: return null
        val event = UsageEvents.Event()
        val apps = mutableListOf<String>()
        while (events.getNextEvent(event)) {
            @Suppress("DEPRECATION")
            if (event.eventType == UsageEvents.Event.MOVE_TO_FOREGROUND) apps.add(event.packageName)
        }
        return json("switches" to apps.size, "distinctApps" to apps.distinct().size)
    }

    private fun appInstalls(): JSONObject {
        val since = System.currentTimeMillis() - DAY_MILLIS
        val packages = packageManager.getInstalledPackages(0)
        return json(
            "installedApps" to packages.size,
            "installedLastDay" to packages.count { it.firstInstallTime > since },
            "updatedLastDay" to packages.count { it.lastUpdateTime > since && it.firstInstallTime <= since }
        )
    }

    private fun activity(): String? = sensorValues[Sensor.TYPE_ACCELEROMETER]
        ?.let { DataEnricher.detectActivityFromAccel(it[0], it[1], it[2]) }
        ?: lastSpeed?.let { DataEnricher.detectActivity(it) }

    /** Weather context from the device's own barometer, thermometer and hygrometer. */
    private fun weather(): JSONObject? {
        val pressure = sensorValues[Sensor.TYPE_PRESSURE]?.get(0)
        val temperature = sensorValues[Sensor.TYPE_AMBIENT_TEMPERATURE]?.get(0)
        val humidity = sensorValues[Sensor.TYPE_RELATIVE_HUMIDITY]?.get(0)
        if (pressure == null && temperature == null && humidity == null) return null
        return json(
            "pressureHpa" to pressure,
            "altitudeM" to pressure?.let { SensorManager.getAltitude(SensorManager.PRESSURE_STANDARD_ATMOSPHERE, it) },
            "temperatureC" to temperature,
            "humidityPercent" to humidity
        )
    }

    private fun screenOn() = getSystemService(PowerManager::class.java)?.isInteractive

    private fun hourOfDay() = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)

    private fun granted(permission: String) = checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED

    @SuppressLint("MissingPermission")
    private fun lastKnownLocation(): Location? {
        val manager = getSystemService(LocationManager::class.java) ?: return null
        return manager.getProviders(true).mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }
    }

    @SuppressLint("MissingPermission")
    private fun requestLocationUpdates() {
        if (!granted(Manifest.permission.ACCESS_FINE_LOCATION) && !granted(Manifest.permission.ACCESS_COARSE_LOCATION)) return
        val manager = getSystemService(LocationManager::class.java) ?: return
        for (provider in manager.getProviders(true)) {
            manager.requestLocationUpdates(provider, 3 * 60_000L, 0f, this, Looper.getMainLooper())
        }
    }

    private fun startInForeground() {
        getSystemService(NotificationManager::class.java)?.createNotificationChannel(
            NotificationChannel(CHANNEL_ID, "Datenerfassung", NotificationManager.IMPORTANCE_LOW)
        )
        val openApp = PendingIntent.getActivity(
            this, 0, Intent(this, MainActivity::class.java), PendingIntent.FLAG_IMMUTABLE
        )
        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle("DataBridge")
            .setContentText("Datenerfassung laeuft")
            .setSmallIcon(android.R.drawable.ic_menu_mylocation)
            .setContentIntent(openApp)
            .setOngoing(true)
            .build()
        // Without a location permission the service may not run as a location service.
        val type = if (granted(Manifest.permission.ACCESS_FINE_LOCATION) || granted(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION
        } else {
            ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC
        }
        ServiceCompat.startForeground(this, NOTIFICATION_ID, notification, type)
    }

    private fun json(vararg fields: Pair<String, Any?>) = JSONObject().apply {
        fields.forEach { (key, value) -> put(key, value) }
    }

    private fun CollectedData.toMap() = hashMapOf(
        "userId" to userId,
        "dataType" to dataType,
        "timestamp" to timestamp,
        "deviceHash" to deviceHash,
        "validated" to validated,
        "validationScore" to validationScore,
        "movementDistance" to movementDistance,
        "latitude" to latitude,
        "longitude" to longitude,
        "accuracy" to accuracy,
        "altitude" to altitude,
        "speed" to speed,
        "dataJson" to dataJson,
        "createdAt" to FieldValue.serverTimestamp()
    )

    private companion object {
        const val TAG = "DataCollectionService"
        const val CHANNEL_ID = "data_collection"
        const val NOTIFICATION_ID = 1001
        const val TICK_MILLIS = 60_000L
        const val DAY_MILLIS = 24 * 60 * 60 * 1000L
        val SENSOR_TYPES = listOf(
            Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_GYROSCOPE, Sensor.TYPE_LIGHT, Sensor.TYPE_PROXIMITY,
            Sensor.TYPE_STEP_COUNTER, Sensor.TYPE_ROTATION_VECTOR, Sensor.TYPE_PRESSURE,
            Sensor.TYPE_AMBIENT_TEMPERATURE, Sensor.TYPE_RELATIVE_HUMIDITY
        )
    }
}

/** Whether the user granted usage access (a setting, not a runtime permission). */
internal fun hasUsageAccess(context: Context): Boolean {
    val appOps = context.getSystemService(AppOpsManager::class.java) ?: return false
    val mode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        appOps.unsafeCheckOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.packageName)
    } else {
        @Suppress("DEPRECATION")
        appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.packageName)
    }
    return mode == AppOpsManager.MODE_ALLOWED
}
