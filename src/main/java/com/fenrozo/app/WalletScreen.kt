/*
 * Shows one user's wallet. On entry it reads the user's Firestore document into a nullable
 * UserData state. It then counts the user's collected_data entries from the past seven days,
 * recomputes a trust score from the verification flags and that count, and writes the score back
 * only when it changed. The MutableState holder itself, not a copy of its value, is passed to
 * WalletLazyColumnContent together with the three navigation callbacks, and Scaffold adds a top
 * bar with back navigation.
 */
package com.fenrozo.app

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.tasks.await

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun WalletScreen(
    userId: String,
    db: FirebaseFirestore,
    context: Context,
    onBack: () -> Unit,
    onNavigateToPhoneVerification: () -> Unit,
    onNavigateToEmailVerification: () -> Unit,
    onNavigateToPayout: () -> Unit
) {
    // userData stays null until the first read succeeds. remember keeps the holder across
    // recompositions but is not keyed on userId, so a new id shows the old value until the new
    // read assigns one.
    val userDataState = remember { mutableStateOf<UserData?>(null) }
    var userData by userDataState

    // Keyed on userId, so the effect restarts when the id changes. An empty id skips loading and
    // leaves userData null.
    LaunchedEffect(userId) {
        if (userId.isNotEmpty()) {
            try {
                val snapshot = db.collection("users").document(userId).get().await()
                // Each missing field falls back to zero, false, an empty string or an empty list,
                // so a sparse document still yields a complete UserData.
                val pendingEarnings = snapshot.getDouble("pendingEarnings") ?: 0.0
                val actualEarnings = snapshot.getDouble("actualEarnings") ?: 0.0
                val totalPayouts = snapshot.getDouble("totalPayouts") ?: 0.0
                // A value that is not a List becomes an empty list; the cast does not check
                // element types.
                val activeTypes = snapshot.get("activeDataTypes") as? List<String> ?: emptyList()
                val referralCode = snapshot.getString("referralCode") ?: ""
                val referralEarnings = snapshot.getDouble("referralEarnings") ?: 0.0
                val isPremium = snapshot.getBoolean("isPremium") ?: false
                val trustScore = snapshot.getLong("trustScore")?.toInt() ?: 0
                val weeklyDataPoints = snapshot.getLong("weeklyDataPoints")?.toInt() ?: 0
                val phoneVerified = snapshot.getBoolean("phoneVerified") ?: false
                val emailVerified = snapshot.getBoolean("emailVerified") ?: false
                val gender = snapshot.getString("gender") ?: ""
                val deviceHash = snapshot.getString("deviceHash") ?: ""

                // totalEarned is derived: actualEarnings 12.5 plus totalPayouts 30.0 gives 42.5.
                // This is assigned before the trust step, so the stored values show even if that
                // step fails.
                userData = UserData(
                    pendingEarnings = pendingEarnings,
                    actualEarnings = actualEarnings,
                    totalEarned = actualEarnings + totalPayouts,
                    totalWithdrawn = totalPayouts,
                    activeDataTypes = activeTypes,
                    weeklyDataPoints = weeklyDataPoints,
                    referralCode = referralCode,
                    referralEarnings = referralEarnings,
                    isPremium = isPremium,
                    trustScore = trustScore,
                    phoneVerified = phoneVerified,
                    emailVerified = emailVerified,
                    gender = gender,
                    deviceHash = deviceHash
                )

                // Nested try: a failure while counting or updating is only logged as a warning and
                // keeps the userData already set.
                try {
                    // The cutoff is now minus 604,800,000 ms, and the L suffix keeps the
                    // multiplication in Long.
                    val sevenDaysAgo = com.google.firebase.Timestamp(java.util.Date(System.currentTimeMillis() - 7 * 24 * 60 * 60 * 1000L))
                    val weeklyPointsCountQuery = db.collection("collected_data")
                        .whereEqualTo("userId", userId)
                        .whereGreaterThan("timestamp", sevenDaysAgo)
                    // A server-side count aggregation returns only the number of matching
                    // documents, not the documents themselves.
                    val weeklyPointsSnapshot = weeklyPointsCountQuery.count()
                        .get(com.google.firebase.firestore.AggregateSource.SERVER)
                        .await()

                    val actualWeeklyPoints = weeklyPointsSnapshot.count.toInt()
                    // Tiers work like this: 1,600 points meets the 1500 threshold and earns 30,
                    // while 299 earns 0.
                    val earningPoints = when {
                        actualWeeklyPoints >= 3000 -> 40
                        actualWeeklyPoints >= 1500 -> 30
                        actualWeeklyPoints >= 750 -> 20
                        actualWeeklyPoints >= 300 -> 10
                        else -> 0
                    }

                    // The score is 20, plus 20 for each verification, plus the tier points, so it
                    // ranges from 20 to 100. For example, phone verified with 800 points gives
                    // 20+20+20=60.
                    var newTrust = 20
                    if (phoneVerified) newTrust += 20
                    if (emailVerified) newTrust += 20
                    newTrust += earningPoints

                    // weeklyDataPoints is also written only here. If the count changes but the
                    // score stays the same, the stored and shown counts keep their earlier values.
                    if (newTrust != trustScore) {
                        db.collection("users").document(userId).update(
                            "trustScore", newTrust,
                            "weeklyDataPoints", actualWeeklyPoints
                        ).await()
                        // The update is awaited first, so the state changes only after the write
                        // succeeds; copy keeps every other field.
                        userData = userData?.copy(trustScore = newTrust, weeklyDataPoints = actualWeeklyPoints)
                    }
                } catch (e: Exception) {
                    android.util.Log.w("WalletScreen", "Trust update: ${e.message}")
                }
            } catch (e: Exception) { 
                // If the first read fails, userData stays null.
                android.util.Log.e("WalletScreen", "Error: ${e.message}")
            }
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Wallet") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        // The contentDescription lets screen readers announce the icon-only
                        // button.
                        Icon(Icons.Filled.ArrowBack, contentDescription = "Back", tint = Color.White)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.primary,
                    navigationIconContentColor = Color.White,
                    titleContentColor = Color.White
                )
            )
        }
    ) { paddingValues ->
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .background(MaterialTheme.colorScheme.background)
                .padding(16.dp),
            content = WalletLazyColumnContent(userDataState, onNavigateToPhoneVerification, onNavigateToEmailVerification, onNavigateToPayout)
        )
    }
}
