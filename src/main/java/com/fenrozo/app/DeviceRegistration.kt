/*
 * Firestore-mappable record of one device hash with its account and timestamps.
 */
package com.fenrozo.app

import com.google.firebase.Timestamp

data class DeviceRegistration(
    val deviceHash: String = "",
    val userId: String = "",
    val registeredAt: Timestamp? = null,
    val lastSeenAt: Timestamp? = null,
    val accountCount: Int = 1
)
