/*
 * Screens a location fix for signs of faking and bundles the findings for the caller.
 * performFullGPSCheck runs every check in a fixed order: the platform mock flag and a speed limit
 * on the fix, a scan for installed fake-GPS packages, a jump-speed test against the caller's
 * previous position, a bounding-box region test and an accuracy limit. Each check logs its own
 * finding and returns a plain flag or a GPSPlausibilityResult. The object keeps no state between
 * calls, so the caller must carry the last coordinates and time from one call to the next.
 */
package com.fenrozo.app

import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.os.Build
import android.util.Log
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * GPS Spoofing Detection Utility
 */
object GPSSpoofingDetector {

    /**
     * Prüft ob Location ein Mock/Fake GPS ist
     */
    fun isMockLocation(location: Location): Boolean {
        // Methode 1: isMock Flag (ab Android 12 / API 31)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // API 31 and later read isMock, and older versions read the deprecated
            // isFromMockProvider. A hit returns at once, so the speed test below is skipped.
            if (location.isMock) {
                Log.e("GPSSpoofing", "🚨 MOCK LOCATION: Android isMock flag")
                return true
            }
        } else {
            @Suppress("DEPRECATION")
            if (location.isFromMockProvider) {
                Log.e("GPSSpoofing", "🚨 MOCK LOCATION: isFromMockProvider")
                return true
            }
        }

        // Methode 2: Unrealistische Geschwindigkeit
        if (location.hasSpeed() && location.speed > 150f) {
            // 150 m/s times 3.6 is 540 km/h, the same limit checkTeleportation uses for the speed
            // between two fixes.
            Log.e("GPSSpoofing", "🚨 SUSPICIOUS: Unrealistic speed (${location.speed} m/s)")
            return true
        }

        // Methode 3: Richtung ohne Geschwindigkeit (nur Warnung)
        if (location.hasBearing() && (!location.hasSpeed() || location.speed < 0.5f)) {
            Log.w("GPSSpoofing", "⚠️ SUSPICIOUS: Has bearing but no speed")
        }

        // The bearing test above only logs, so just the mock flag or the speed limit can make this
        // return true.
        return false
    }

    /**
     * Prüft ob bekannte Fake-GPS-Apps auf dem Gerät installiert sind (via getPackageInfo).
     */
    fun checkMockLocationApps(context: Context): Boolean {
        // Packages are matched by exact name only, so a renamed or unlisted app is not found.
        val fakeGPSPackages = listOf(
            "com.lexa.fakegps",
            "com.incorporateapps.fakegps.fre",
            "com.blogspot.newapphorizons.fakegps",
            "com.fakegps.mock",
            "ru.gavrikov.mocklocations",
            "com.mock.location",
            "com.theappninjas.gpsjoystick",
            "com.fly.gps",
            "com.incorporateapps.fakegps_route",
            "com.map.testlocation",
            "com.location.faker",
            "com.gps.simulator"
        )

        val packageManager = context.packageManager
        val matchedPackages = mutableListOf<String>()

        // Bekannte Paketnamen prüfen; nicht installierte Pakete werfen NameNotFoundException
        fakeGPSPackages.forEach { pkg ->
            try {
                // Flags 0 asks for no extra details; the call only serves to test whether the
                // package exists.
                packageManager.getPackageInfo(pkg, 0)
                matchedPackages.add(pkg)
                Log.e("GPSSpoofing", "🚨 FAKE GPS APP DETECTED: $pkg")
            } catch (_: PackageManager.NameNotFoundException) {}
        }

        // The loop has tried every name before this point, so the summary lists all matches, not
        // just the first.
        if (matchedPackages.isNotEmpty()) {
            Log.e("GPSSpoofing", "🚨 ${matchedPackages.size} Fake GPS app(s) installed: ${matchedPackages.joinToString()}")
            return true
        }

        return false
    }

    /**
     * Prüft auf Teleportation (zu schnelle Bewegung)
     */
    fun checkTeleportation(
        lastLat: Double?,
        lastLng: Double?,
        lastTime: Long,
        newLat: Double,
        newLng: Double,
        newTime: Long
    ): GPSPlausibilityResult {

        // Without a previous coordinate the fix counts as plausible with all figures at zero, and
        // lastTime is not used.
        if (lastLat == null || lastLng == null) {
            return GPSPlausibilityResult(
                plausible = true,
                speedKmh = 0.0,
                distance = 0.0,
                timeDiff = 0.0,
                message = "Erste Position"
            )
        }

        val distance = calculateDistance(lastLat, lastLng, newLat, newLng)
        // The times are in milliseconds, so dividing by 1000 gives seconds.
        val timeDiff = (newTime - lastTime) / 1000.0
        val timeDiffHours = timeDiff / 3600.0

        // Zero or negative elapsed time, from an equal timestamp or a clock that went backwards,
        // returns plausible with speed 0 rather than dividing by zero.
        if (timeDiffHours <= 0.0) {
            return GPSPlausibilityResult(
                plausible = true,
                speedKmh = 0.0,
                distance = distance,
                timeDiff = timeDiff,
                message = "Keine Zeit vergangen"
            )
        }

        // Example: 1000 m in 5 s gives 5 / 3600 = 0.001389 h and 1 km / 0.001389 h = 720 km/h,
        // which is above 540 and fails.
        val speedKmh = (distance / 1000.0) / timeDiffHours

        // Max erlaubte Geschwindigkeit in km/h
        val maxAllowedSpeed = 540.0

        // A speed of exactly 540 km/h still counts as plausible.
        val plausible = speedKmh <= maxAllowedSpeed

        if (!plausible) {
            Log.e("GPSSpoofing", "🚨 TELEPORTATION: ${distance.toInt()}m in ${timeDiff.toInt()}s = ${speedKmh.toInt()} km/h!")
        }

        return GPSPlausibilityResult(
            plausible = plausible,
            speedKmh = speedKmh,
            distance = distance,
            timeDiff = timeDiff,
            message = if (plausible) "GPS OK" else "Teleportation erkannt: ${speedKmh.toInt()} km/h!"
        )
    }

    /**
     * Berechnet Distanz zwischen zwei GPS-Punkten (Haversine-Formel)
     * @return Distanz in Metern
     */
    fun calculateDistance(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
        val r = 6371000.0  // Erdradius in Metern
        val dLat = Math.toRadians(lat2 - lat1)
        val dLon = Math.toRadians(lon2 - lon1)
        val a = sin(dLat / 2) * sin(dLat / 2) +
                cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) *
                sin(dLon / 2) * sin(dLon / 2)
        // Example: one degree of latitude at equal longitude gives dLat = 0.017453 rad and c ≈
        // 0.017453, so about 111195 m.
        val c = 2 * atan2(sqrt(a), sqrt(1 - a))
        return r * c
    }

    /**
     * Prüft ob Position in Deutschland (vereinfacht)
     */
    fun isOutsideGermany(lat: Double, lng: Double): Boolean {
        // The box edges count as inside. For example, (48.1, 11.6) is inside, and a longitude of
        // 5.9 or a latitude of 55.1 is outside.
        val isOutside = lat < 47.0 || lat > 55.0 || lng < 6.0 || lng > 15.0
        if (isOutside) {
            Log.w("GPSSpoofing", "⚠️ OUTSIDE GERMANY: $lat, $lng")
        }
        return isOutside
    }

    /**
     * Prüft ob GPS-Genauigkeit zu schlecht ist
     */
    fun isTooInaccurate(accuracy: Float, maxAccuracy: Float = 100f): Boolean {
        // An accuracy equal to the limit passes. With the default of 100, a value of 100.5 m
        // fails.
        if (accuracy > maxAccuracy) {
            Log.w("GPSSpoofing", "⚠️ LOW ACCURACY: ${accuracy}m (max: ${maxAccuracy}m)")
            return true
        }
        return false
    }

    /**
     * Führt alle GPS-Checks durch
     */
    fun performFullGPSCheck(
        context: Context,
        location: Location,
        lastLat: Double?,
        lastLng: Double?,
        lastTime: Long
    ): GPSCheckResult {

        val mockCheck = isMockLocation(location)
        val fakeAppsCheck = checkMockLocationApps(context)

        // The new time comes from the device clock, not from the fix's own time, so lastTime must
        // also be in epoch milliseconds.
        val teleportCheck = checkTeleportation(
            lastLat, lastLng, lastTime,
            location.latitude, location.longitude, System.currentTimeMillis()
        )

        val outsideGermany = isOutsideGermany(location.latitude, location.longitude)
        val tooInaccurate = isTooInaccurate(location.accuracy)

        // outsideGermany is reported but does not count toward isValid.
        val isFullyValid = !mockCheck && !fakeAppsCheck && teleportCheck.plausible && !tooInaccurate

        return GPSCheckResult(
            isValid = isFullyValid,
            isMockLocation = mockCheck,
            hasFakeGPSApps = fakeAppsCheck,
            teleportation = teleportCheck,
            outsideGermany = outsideGermany,
            tooInaccurate = tooInaccurate,
            accuracy = location.accuracy
        )
    }

    /**
     * Holds each check's own outcome next to the combined isValid, so callers can tell which test
     * failed.
     */
    data class GPSCheckResult(
        val isValid: Boolean,
        val isMockLocation: Boolean,
        val hasFakeGPSApps: Boolean,
        val teleportation: GPSPlausibilityResult,
        val outsideGermany: Boolean,
        val tooInaccurate: Boolean,
        val accuracy: Float
    )

    /**
     * distance is in metres and timeDiff is in seconds, as filled in by checkTeleportation.
     */
    data class GPSPlausibilityResult(
        val plausible: Boolean,
        val speedKmh: Double,
        val distance: Double,
        val timeDiff: Double,
        val message: String
    )
}
