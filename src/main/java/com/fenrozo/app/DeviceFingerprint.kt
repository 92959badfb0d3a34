/*
 * Derives a device identifier by hashing a pipe-separated string of the Android ID, build
 * properties, display metrics, hardware features, CPU count, ABIs and total RAM. The resulting
 * hash is used as the document ID in the Firestore "devices" collection. registerDevice creates
 * that document or adds an account to its userIds array. checkDeviceLimit reads the array's
 * length, and findSimilarDevices scans the whole collection comparing hashes position by position.
 * Each Firestore method catches exceptions, logs them and returns normally, giving 0 or an empty
 * list where a value is expected.
 */
package com.fenrozo.app

import android.content.Context
import android.os.Build
import android.provider.Settings
import android.util.Log
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.tasks.await
import java.security.MessageDigest

/**
 * Builds a SHA-256 device fingerprint and tracks device-account pairings in Firestore.
 */
object DeviceFingerprint {
    
    private const val TAG = "DeviceFingerprint"
    
    /**
     * Device fingerprint (SHA-256 of hardware and build properties)
     */
    fun getDeviceHash(context: Context): String {
        val fingerprint = buildString {
            append("android:")
            // A null ANDROID_ID becomes "unknown", so such devices are told apart only by the
            // remaining fields.
            append(Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: "unknown")
            append("|manufacturer:${Build.MANUFACTURER}")
            append("|model:${Build.MODEL}")
            append("|brand:${Build.BRAND}")
            append("|device:${Build.DEVICE}")
            append("|product:${Build.PRODUCT}")
            append("|hardware:${Build.HARDWARE}")
            
            // Width and height come from the current resources configuration, so a change there,
            // such as rotation swapping them, produces a different hash.
            val metrics = context.resources.displayMetrics
            append("|screen:${metrics.widthPixels}x${metrics.heightPixels}")
            append("|density:${metrics.densityDpi}")
            
            // Hardware features
            val pm = context.packageManager
            append("|camera:${pm.hasSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA)}")
            append("|gps:${pm.hasSystemFeature(android.content.pm.PackageManager.FEATURE_LOCATION_GPS)}")
            append("|nfc:${pm.hasSystemFeature(android.content.pm.PackageManager.FEATURE_NFC)}")
            append("|bluetooth:${pm.hasSystemFeature(android.content.pm.PackageManager.FEATURE_BLUETOOTH)}")
            
            // Build info
            append("|build:${Build.FINGERPRINT}")
            append("|cpu:${Runtime.getRuntime().availableProcessors()}")
            append("|abi:${Build.SUPPORTED_ABIS.joinToString(",")}")
            
            // Memory info
            val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as android.app.ActivityManager
            val memInfo = android.app.ActivityManager.MemoryInfo()
            activityManager.getMemoryInfo(memInfo)
            append("|ram:${memInfo.totalMem}")
        }
        
        // The result is always 64 lowercase hex characters.
        return sha256(fingerprint)
    }
    
    private fun sha256(input: String): String {
        // Kotlin's toByteArray encodes as UTF-8 by default.
        val bytes = MessageDigest.getInstance("SHA-256").digest(input.toByteArray())
        // Formatting a Byte with %02x gives two digits even for negatives, so -1 becomes "ff".
        return bytes.joinToString("") { "%02x".format(it) }
    }
    
    /**
     * Fraction of positions at which both hashes have the same character
     */
    fun calculateSimilarity(hash1: String, hash2: String): Double {
        // Strings of different lengths score 0.0 without comparing characters.
        if (hash1.length != hash2.length) return 0.0
        var matches = 0
        for (i in hash1.indices) {
            if (hash1[i] == hash2[i]) matches++
        }
        // For example, 58 matching positions out of 64 give 0.90625, which passes the default
        // threshold of 0.9.
        return matches.toDouble() / hash1.length
    }
    
    /**
     * Stores the device-account pairing
     */
    suspend fun registerDevice(
        deviceHash: String,
        userId: String,
        db: FirebaseFirestore
    ) {
        try {
            // Whether the document exists decides between appending to it and creating it.
            val deviceDoc = db.collection("devices").document(deviceHash).get().await()
            
            if (deviceDoc.exists()) {
                // Known device: add this account
                db.collection("devices").document(deviceHash)
                    .update(mapOf(
                        "userIds" to FieldValue.arrayUnion(userId),
                        "lastSeen" to FieldValue.serverTimestamp()
                    )).await()
            } else {
                // First registration of this device
                db.collection("devices").document(deviceHash).set(mapOf(
                    "deviceHash" to deviceHash,
                    "userIds" to listOf(userId),
                    "createdAt" to FieldValue.serverTimestamp(),
                    "lastSeen" to FieldValue.serverTimestamp()
                )).await()
            }
            
            Log.d(TAG, "Device registered: $deviceHash for user $userId")
        } catch (e: Exception) {
            // The failure is only logged, so the caller cannot tell the registration did not
            // happen.
            Log.e(TAG, "Failed to register device: ${e.message}")
        }
    }
    
    /**
     * Number of accounts registered on the device
     */
    suspend fun checkDeviceLimit(
        deviceHash: String,
        db: FirebaseFirestore
    ): Int {
        return try {
            val doc = db.collection("devices").document(deviceHash).get().await()
            if (doc.exists()) {
                // A missing or non-list userIds field counts as 0 accounts.
                val userIds = doc.get("userIds") as? List<*>
                val count = userIds?.size ?: 0
                Log.d(TAG, "Device $deviceHash has $count account(s)")
                count
            } else {
                0
            }
        } catch (e: Exception) {
            Log.e(TAG, "Failed to check device limit: ${e.message}")
            // A failed read returns 0, the same as for an unregistered device.
            0
        }
    }
    
    /**
     * Similar device detection based on positional character matching
     */
    suspend fun findSimilarDevices(
        deviceHash: String,
        db: FirebaseFirestore,
        threshold: Double = 0.9
    ): List<String> {
        return try {
            // Every call reads the entire collection.
            val allDevices = db.collection("devices").get().await()
            val similar = mutableListOf<String>()
            
            allDevices.documents.forEach { doc ->
                val otherHash = doc.getString("deviceHash") ?: return@forEach
                // The device itself is excluded, since it would always score 1.0.
                if (otherHash != deviceHash) {
                    val similarity = calculateSimilarity(deviceHash, otherHash)
                    if (similarity >= threshold) {
                        similar.add(otherHash)
                        Log.w(TAG, "Similar device found: $otherHash (similarity: $similarity)")
                    }
                }
            }
            
            similar
        } catch (e: Exception) {
            Log.e(TAG, "Failed to find similar devices: ${e.message}")
            emptyList()
        }
    }
}
