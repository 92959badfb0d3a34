/*
 * Holds one collected record: who sent it, its type, validation result, a location fix and an
 * extra JSON payload, with Firebase timestamps for when it was taken and created.
 */
package com.fenrozo.app

import com.google.firebase.Timestamp

/**
 * Every property has a default, so Kotlin also generates a no-argument constructor; unset fields
 * read as empty strings, false, 0.0 or null, so a 0.0 coordinate looks the same as an absent one.
 */
data class CollectedData(
    val id: String = "",
    val userId: String = "",
    val dataType: String = "",
    val timestamp: Timestamp? = null,
    val deviceHash: String = "",
    val validated: Boolean = false,
    val validationScore: Double = 0.0,
    val movementDistance: Double = 0.0,
    
    // Location data fields
    val latitude: Double = 0.0,
    val longitude: Double = 0.0,
    val accuracy: Double = 0.0,
    val altitude: Double = 0.0,
    val speed: Double = 0.0,
    
    // Data stored as JSON string
    val dataJson: String = "",
    
    val createdAt: Timestamp? = null
)
