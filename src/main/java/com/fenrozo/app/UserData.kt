package com.fenrozo.app

import com.google.firebase.Timestamp

/**
 * Every field has a default. The screens build it by hand from the user's document, each with its
 * own fallbacks; a field that a caller leaves out takes these defaults: trustScore 100, userType
 * "seller", zero balances and counts, and null lastSaleAt and lastBlockTime.
 */
data class UserData(
    // ── Balance fields ────────────────────────────────────────────────────────
    val pendingEarnings: Double = 0.0,
    val actualEarnings: Double = 0.0,
    val totalEarned: Double = 0.0,
    val totalWithdrawn: Double = 0.0,
    val activeDataTypes: List<String> = emptyList(),
    val weeklyDataPoints: Int = 0,
    val referralCode: String = "",
    val referralEarnings: Double = 0.0,
    val isPremium: Boolean = false,
    // ── Trust & verification ─────────────────────────────────────────────────
    val trustScore: Int = 100,
    val phoneVerified: Boolean = false,
    val emailVerified: Boolean = false,
    val email: String = "",
    val gender: String = "",
    val deviceHash: String = "",
    val badge: String = "",
    val bonusAwarded: Boolean = false,
    val lastSaleAt: Timestamp? = null,
    val totalSales: Int = 0,
    // ── Business verification ────────────────────────────────────────────────
    val businessVerified: Boolean = false,
    // ── GPS spoof enforcement ────────────────────────────────────────────────
    // Tracks GPS spoofing attempts.
    val accountBlocked: Boolean = false,        // true = account blocked
    val blockReason: String = "",               // why account was blocked
    val spoofingAttempts: Int = 0,              // total mock GPS detections
    val emulatorDetected: Boolean = false,      // true if running on emulator
    val fakeGpsAppDetected: Boolean = false,    // true if fake GPS app is installed
    val lastBlockTime: Timestamp? = null,       // when user was blocked
    // ── User type ──────────────────────────────────────────────────────────
    val userType: String = "seller"
)
