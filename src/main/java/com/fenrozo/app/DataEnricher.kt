/*
 * Derives extra metrics from raw readings: a geohash and an address from coordinates, dwell time,
 * activity guesses from speed or accelerometer, battery drain and network throughput rates, and
 * step-based estimates. The geohash, activity and step functions are pure. The dwell, battery and
 * traffic functions keep their previous reading in private fields of this singleton and compare
 * each new call against it. For those three, the first call only records a baseline and returns
 * zero, so they must be called repeatedly with readings from one source. Reverse geocoding blocks
 * and turns failures into an empty result.
 */
package com.fenrozo.app

import android.content.Context
import android.location.Geocoder
import android.location.Location
import android.util.Log
import java.util.Locale

/**
 * Enriches raw sensor data with derived/computed metrics.
 */
object DataEnricher {

    // Geohash encoding for location
    private const val BASE32 = "0123456789bcdefghjkmnpqrstuvwxyz"
    private const val TAG = "DataEnricher"

    // Dwell time tracking
    private var dwellStartTime: Long = 0
    /**
     * Anchor coordinates of the current dwell, compared against each new fix; a dwellStartTime of
     * 0 means no anchor is set yet.
     */
    private var dwellLat: Double = 0.0
    private var dwellLng: Double = 0.0
    private const val DWELL_RADIUS_M = 50f // 50m radius for "same place"

    // Alternately bisects longitude and latitude, emitting one base32 char per 5 bits
    fun encodeGeohash(lat: Double, lng: Double, precision: Int = 7): String {
        var latMin = -90.0; var latMax = 90.0
        var lngMin = -180.0; var lngMax = 180.0
        val sb = StringBuilder()
        var bits = 0; var bit = 0; var even = true

        // Each character takes five bits, so a precision of 7 uses 35 bits, starting with
        // longitude because even begins true. Example for (0, 0): bits 1,1,0,0,0 give 24, which
        // indexes 's'.
        while (sb.length < precision) {
            if (even) {
                val mid = (lngMin + lngMax) / 2
                // Bit 0 lands in the highest place (value 16), so the first halving decides the
                // largest part of each character.
                if (lng >= mid) { bits = bits or (1 shl (4 - bit)); lngMin = mid } else { lngMax = mid }
            } else {
                val mid = (latMin + latMax) / 2
                if (lat >= mid) { bits = bits or (1 shl (4 - bit)); latMin = mid } else { latMax = mid }
            }
            even = !even
            bit++
            if (bit == 5) { sb.append(BASE32[bits]); bits = 0; bit = 0 }
        }
        return sb.toString()
    }

    /**
     * Empty strings stand for fields the geocoder did not supply.
     */
    data class GeoResult(
        val street: String = "",
        val postalCode: String = "",
        val city: String = "",
        val country: String = ""
    )

    /**
     * Reverse geocode coordinates to street/city using Android Geocoder.
     * Runs synchronously — call from background thread.
     */
    fun reverseGeocode(context: Context, lat: Double, lng: Double): GeoResult {
        /**
         * Any exception is logged and yields an empty GeoResult instead of propagating.
         */
        return try {
            val geocoder = Geocoder(context, Locale.getDefault())
            @Suppress("DEPRECATION")
            val addresses = geocoder.getFromLocation(lat, lng, 1)
            // Only one result is requested; a null or empty list gives the empty GeoResult.
            val addr = addresses?.firstOrNull()
            if (addr != null) {
                // City falls back to subAdminArea when locality is missing, and country holds the
                // code rather than a display name.
                GeoResult(
                    street = addr.thoroughfare ?: "",
                    postalCode = addr.postalCode ?: "",
                    city = addr.locality ?: addr.subAdminArea ?: "",
                    country = addr.countryCode ?: ""
                )
            } else {
                GeoResult()
            }
        } catch (e: Exception) {
            Log.w(TAG, "Reverse geocoding failed: ${e.message}")
            GeoResult()
        }
    }

    /**
     * Calculate dwell time at current location.
     * Returns seconds spent at roughly the same spot.
     */
    fun calculateDwellTime(lat: Double, lng: Double): Long {
        val now = System.currentTimeMillis()
        // The first call only sets the anchor position and time.
        if (dwellStartTime == 0L) {
            dwellStartTime = now
            dwellLat = lat
            dwellLng = lng
            return 0
        }
        val distance = FloatArray(1)
        // Distance is measured from the anchor, not the previous fix, so slow drift under 50 m
        // keeps the timer running. Example: anchored 120 s ago and now 30 m away returns 120.
        Location.distanceBetween(dwellLat, dwellLng, lat, lng, distance)
        return if (distance[0] < DWELL_RADIUS_M) {
            // Still in same spot
            ((now - dwellStartTime) / 1000)
        } else {
            // Moved — reset
            dwellStartTime = now
            // Leaving the radius re-anchors at the new fix.
            dwellLat = lat
            dwellLng = lng
            0
        }
    }

    /**
     * Detect user activity from speed.
     */
    fun detectActivity(speedMs: Float): String = when {
        // Checks run from the highest threshold down and the first match wins; exactly 0.8 m/s
        // gives still, and 5 m/s gives on_bicycle.
        speedMs > 25f -> "in_vehicle"     // >90 km/h
        speedMs > 8f -> "in_vehicle"      // >~29 km/h (car/bus)
        speedMs > 3f -> "on_bicycle"      // >~11 km/h
        speedMs > 0.8f -> "walking"       // >~2.9 km/h
        else -> "still"
    }

    /**
     * Detect activity from accelerometer magnitude.
     */
    fun detectActivityFromAccel(x: Float, y: Float, z: Float): String {
        // Example: (0, 0, 12) gives magnitude 12 and deviation 2.19, so walking.
        val magnitude = kotlin.math.sqrt((x * x + y * y + z * z).toDouble()).toFloat()
        val deviation = kotlin.math.abs(magnitude - 9.81f)
        return when {
            deviation > 6f -> "running"
            deviation > 2f -> "walking"
            deviation > 0.5f -> "light_movement"
            else -> "still"
        }
    }

    // Battery discharge rate tracking
    private var lastBatteryLevel: Int = -1
    /**
     * A level of -1 or a time of 0 means no baseline yet.
     */
    private var lastBatteryTime: Long = 0

    /**
     * Calculate battery discharge rate in %/hour.
     */
    fun calculateDischargeRate(currentLevel: Int): Double {
        val now = System.currentTimeMillis()
        if (lastBatteryLevel < 0 || lastBatteryTime == 0L) {
            lastBatteryLevel = currentLevel
            lastBatteryTime = now
            return 0.0
        }
        val deltaHours = (now - lastBatteryTime) / 3_600_000.0
        // This early return leaves the baseline untouched, so readings within 36 s of it are
        // ignored rather than moving it.
        if (deltaHours < 0.01) return 0.0 // too soon

        // Positive when the level drops and negative when it rises. Example: 80 to 78 over 0.5 h
        // gives 4.0.
        val rate = (lastBatteryLevel - currentLevel) / deltaHours
        lastBatteryLevel = currentLevel
        lastBatteryTime = now
        return rate
    }

    // Traffic usage tracking
    private var lastTxBytes: Long = 0
    private var lastRxBytes: Long = 0
    /**
     * Previous counters and their time; a time of 0 means no baseline yet.
     */
    private var lastTrafficTime: Long = 0

    data class DataUsageRate(
        val txKBps: Double = 0.0,
        val rxKBps: Double = 0.0
    )

    /**
     * Calculate data usage rate in KB/s.
     */
    fun calculateDataUsageRate(txBytes: Long, rxBytes: Long): DataUsageRate {
        val now = System.currentTimeMillis()
        if (lastTrafficTime == 0L) {
            lastTxBytes = txBytes
            lastRxBytes = rxBytes
            lastTrafficTime = now
            return DataUsageRate()
        }
        val deltaSec = (now - lastTrafficTime) / 1000.0
        /**
         * Calls under a second apart return zeros and keep the old baseline.
         */
        if (deltaSec < 1.0) return DataUsageRate()

        /**
         * Example: 10240 more tx bytes over 2 s gives 5.0 KB/s.
         */
        val txKBps = ((txBytes - lastTxBytes) / 1024.0) / deltaSec
        val rxKBps = ((rxBytes - lastRxBytes) / 1024.0) / deltaSec

        lastTxBytes = txBytes
        lastRxBytes = rxBytes
        lastTrafficTime = now

        /**
         * A counter below its baseline gives a negative delta, which is reported as 0.
         */
        return DataUsageRate(
            txKBps = if (txKBps >= 0) txKBps else 0.0,
            rxKBps = if (rxKBps >= 0) rxKBps else 0.0
        )
    }

    /**
     * Convert step count to estimated calories (simplified).
     */
    fun stepsToCalories(steps: Int): Double = steps * 0.04

    /**
     * Convert step count to estimated distance in meters (simplified).
     */
    fun stepsToDistanceMeters(steps: Int): Double = steps * 0.7
}
