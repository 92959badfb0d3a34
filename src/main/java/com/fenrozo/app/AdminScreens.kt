/*
 * Builds a Compose admin panel: a top bar with a back button, a row of three tabs, and the body of
 * whichever tab is selected. The overview and users tabs each run a one-shot Firestore read when
 * they enter composition and write the results into remembered state. Private helper composables
 * read that state to draw cards, rows and totals. Most helpers take the MutableState object
 * instead of its value, so each helper reads the current value whenever it recomposes. The system
 * tab needs no database reads and shows fixed rule values plus one row per
 * AchievementManager.Badge.
 */
package com.fenrozo.app

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.DataUsage
import androidx.compose.material.icons.filled.Euro
import androidx.compose.material.icons.filled.Inventory
import androidx.compose.material.icons.filled.People
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.firebase.firestore.FirebaseFirestore

/**
 * Owns the selected-tab index, so the index stays the same while the tab bodies below are swapped
 * in and out.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AdminMainScreen(db: FirebaseFirestore, context: Context, onBack: () -> Unit) {
    // The index starts at 0, which shows the overview first. Because it uses plain remember, it
    // survives recomposition but resets to 0 when the screen leaves composition.
    val selectedTab = remember { mutableStateOf(0) }
    
    Scaffold(
        topBar = {
            TopAppBar(
                title = adminMainTitle,
                navigationIcon = { adminMainNavigationIcon(onBack) },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = Color(0xFFEF4444),
                    navigationIconContentColor = Color.White,
                    titleContentColor = Color.White
                )
            )
        }
    ) { paddingValues ->
        Column(Modifier.fillMaxSize().padding(paddingValues)) {
            TabRow(
                selectedTabIndex = selectedTab.value,
                tabs = { adminMainTabs(selectedTab) }
            )
            
            // Only adminMainTabs changes the index, and it only sets 0 to 2, so one branch always
            // matches. A tab leaves composition when another tab is chosen, so returning to it
            // runs its LaunchedEffect again and reloads its data.
            when (selectedTab.value) {
                0 -> AdminOverviewTab(db)
                1 -> AdminUsersTab(db)
                2 -> AdminSystemTab(db)
            }
        }
    }
}

@Composable
fun AdminOverviewTab(db: FirebaseFirestore) {
    // All four counters show 0 until their Firestore callbacks arrive.
    val totalUsers = remember { mutableStateOf(0) }
    val totalEarnings = remember { mutableStateOf(0.0) }
    val totalDataPoints = remember { mutableStateOf(0) }
    val packageCount = remember { mutableStateOf(0) }
    
    // Keying the effect on Unit starts the three reads once per entry into composition. The reads
    // are independent and may finish in any order. Only success listeners are attached, so a
    // failed read leaves its counter at 0.
    LaunchedEffect(Unit) {
        db.collection("users").get().addOnSuccessListener { snapshot ->
            totalUsers.value = snapshot.size()
            // A missing totalEarned counts as 0.0. For example, 12.5, missing and 7.5 sum to 20.0.
            totalEarnings.value = snapshot.documents.sumOf { it.getDouble("totalEarned") ?: 0.0 }
        }
        // The number of collected_data documents becomes the data-point count.
        db.collection("collected_data").get().addOnSuccessListener { snapshot ->
            totalDataPoints.value = snapshot.size()
        }
        // The number of marketplace_packages documents becomes the package count.
        db.collection("marketplace_packages").get().addOnSuccessListener { snapshot ->
            packageCount.value = snapshot.size()
        }
    }
    
    // The items appear in this fixed order: header, subtitle, user and data stats, section title,
    // earnings and package stats.
    LazyColumn(
        Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background).padding(16.dp)
    ) {
        item {
            adminOverviewHeader()
        }
        
        item {
            adminOverviewSubtitle()
        }
        
        item {
            adminOverviewStats(totalUsers, totalDataPoints)
        }
        
        item {
            adminOverviewSection()
        }
        
        item {
            adminOverviewEarnings(totalEarnings, packageCount)
        }
    }
}

@Composable
fun AdminUsersTab(db: FirebaseFirestore) {
    // The list is empty until the users query succeeds.
    val users = remember { mutableStateOf<List<AdminUserData>>(emptyList()) }
    
    LaunchedEffect(Unit) {
        // Each document becomes one AdminUserData. Missing numbers become 0, and a missing email
        // or createdAt becomes "N/A". totalWithdrawn is read from the totalPayouts field, and
        // trustScore is narrowed from Long to Int.
        db.collection("users").get().addOnSuccessListener { snapshot ->
            users.value = snapshot.documents.map { doc ->
                AdminUserData(
                    userId = doc.id,
                    pendingEarnings = doc.getDouble("pendingEarnings") ?: 0.0,
                    actualEarnings = doc.getDouble("actualEarnings") ?: 0.0,
                    totalWithdrawn = doc.getDouble("totalPayouts") ?: 0.0,
                    trustScore = doc.getLong("trustScore")?.toInt() ?: 0,
                    email = doc.getString("email") ?: "N/A",
                    joinedDate = doc.getTimestamp("createdAt")?.toDate()?.let {
                        // createdAt is formatted in the device's default time zone and locale.
                        java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.getDefault()).format(it)
                    } ?: "N/A",
                    totalEarnings = doc.getDouble("totalEarned") ?: 0.0
                )
            }
        }
    }
    
    LazyColumn(
        Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background).padding(16.dp)
    ) {
        item {
            adminUsersHeader(users)
        }
        
        item {
            adminUsersColumnTitles()
        }
        
        // The notice appears both while the query is still running and when the collection has no
        // documents.
        if (users.value.isEmpty()) {
            item {
                adminUsersEmptyNotice()
            }
        }
        
        // Each user gets its own item, in the order the snapshot returned them. No keys are given.
        for (user in users.value) {
            item {
                adminUserRow(user)
            }
        }
        
        // The footer totals cover only the users currently loaded.
        item {
            adminUsersFooter(users)
        }
    }
}

@Composable
fun AdminSystemTab(db: FirebaseFirestore) {
    LazyColumn(
        Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background).padding(16.dp),
        content = adminSystemTabItems
    )
}

/**
 * Shows one coloured tile with the value in large bold white text and the title smaller below it.
 * The icon has no content description, so screen readers skip it.
 */
@Composable
fun StatCard(title: String, value: String, icon: androidx.compose.ui.graphics.vector.ImageVector, color: Color, modifier: Modifier = Modifier) {
    Card(
        modifier = modifier,
        colors = CardDefaults.cardColors(containerColor = color)
    ) {
        Column(
            Modifier.fillMaxWidth().padding(16.dp),
        ) {
            Icon(
                imageVector = icon,
                contentDescription = null,
                modifier = Modifier.size(24.dp),
                tint = Color.White
            )
            
            Spacer(Modifier.height(8.dp))
            
            Text(
                value,
                color = Color.White,
                fontSize = 24.sp,
                fontWeight = FontWeight.Bold
            )
            
            Text(
                title,
                color = Color.White.copy(alpha = 0.8f),
                fontSize = 12.sp
            )
        }
    }
}

/**
 * Kept as a composable lambda because TopAppBar takes its title as a slot.
 */
private val adminMainTitle: @Composable () -> Unit = { Text("Admin Panel") }

@Composable
private fun adminMainNavigationIcon(onBack: () -> Unit) {
    IconButton(onClick = onBack) {
        // "Zurueck" is the accessibility label for the back button.
        Icon(Icons.AutoMirrored.Filled.ArrowBack, "Zurueck")
    }
}

/**
 * Tab positions must match the when branches in AdminMainScreen: 0 is the overview, 1 the users
 * and 2 the system tab.
 */
@Composable
private fun adminMainTabs(selectedTab: MutableState<Int>) {
    listOf("Uebersicht", "Nutzer", "System").forEachIndexed { index, label ->
        Tab(selected = selectedTab.value == index, onClick = { selectedTab.value = index }, text = { Text(label) })
    }
}

@Composable
private fun adminOverviewHeader() {
    Text("Uebersicht", fontSize = 24.sp, fontWeight = FontWeight.Bold)
}

@Composable
private fun adminOverviewSubtitle() {
    Text("Was die Datenbank gerade enthaelt", color = Color.Gray, fontSize = 14.sp)
    Spacer(Modifier.height(16.dp))
}

/**
 * Each card has weight(1f), so the two cards share the row width equally, with 12 dp between them.
 */
@Composable
private fun adminOverviewStats(totalUsers: MutableState<Int>, totalDataPoints: MutableState<Int>) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
        StatCard("Nutzer gesamt", totalUsers.value.toString(), Icons.Default.People, Color(0xFF3B82F6), Modifier.weight(1f))
        StatCard("Datenpunkte", totalDataPoints.value.toString(), Icons.Default.DataUsage, Color(0xFF10B981), Modifier.weight(1f))
    }
}

@Composable
private fun adminOverviewSection() {
    Spacer(Modifier.height(24.dp))
    Text("Verdienst & Pakete", fontSize = 18.sp, fontWeight = FontWeight.Bold)
    Spacer(Modifier.height(12.dp))
}

@Composable
private fun adminOverviewEarnings(totalEarnings: MutableState<Double>, packageCount: MutableState<Int>) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
        // String.format uses the device's default locale. A total of 20.0 therefore shows as
        // "20.00 EUR", or as "20,00 EUR" under a German locale.
        StatCard("Verdienst gesamt", String.format("%.2f EUR", totalEarnings.value), Icons.Default.Euro, Color(0xFF8B5CF6), Modifier.weight(1f))
        StatCard("Datenpakete", packageCount.value.toString(), Icons.Default.Inventory, Color(0xFFF59E0B), Modifier.weight(1f))
    }
}

@Composable
private fun adminUsersHeader(users: MutableState<List<AdminUserData>>) {
    Text("Nutzer (${users.value.size})", fontSize = 24.sp, fontWeight = FontWeight.Bold)
    Spacer(Modifier.height(16.dp))
}

/**
 * An extension on LazyItemScope so it can pass its own item scope to
 * AdminUsersColumnHeader.content.
 */
@Composable
private fun androidx.compose.foundation.lazy.LazyItemScope.adminUsersColumnTitles() {
    AdminUsersColumnHeader.content(this)
}

@Composable
private fun adminUsersEmptyNotice() {
    Text("Keine Nutzer gefunden", color = Color.Gray, fontSize = 14.sp)
}

/**
 * The identity column and the two amount columns each have weight(1f), so each takes a third of
 * the width. The id is cut to its first 12 characters. Pending and actual earnings are
 * right-aligned and rounded to two decimals.
 */
@Composable
private fun adminUserRow(user: AdminUserData) {
    Row(Modifier.fillMaxWidth().padding(vertical = 6.dp), horizontalArrangement = Arrangement.SpaceBetween) {
        Column(Modifier.weight(1f)) {
            Text(user.userId.take(12), fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
            Text(user.email, fontSize = 10.sp, color = Color.Gray)
            Text("seit ${user.joinedDate} - Trust ${user.trustScore}", fontSize = 10.sp, color = Color.Gray)
        }
        // Pending earnings come first, then actual earnings.
        Text(String.format("%.2f EUR", user.pendingEarnings), Modifier.weight(1f), fontSize = 12.sp, textAlign = androidx.compose.ui.text.style.TextAlign.End)
        Text(String.format("%.2f EUR", user.actualEarnings), Modifier.weight(1f), fontSize = 12.sp, textAlign = androidx.compose.ui.text.style.TextAlign.End)
    }
    HorizontalDivider()
}

/**
 * Sums totalEarnings and totalWithdrawn over the loaded users. For example, totalEarnings values
 * of 12.5 and 7.5 show "Verdient gesamt: 20.00 EUR".
 */
@Composable
private fun adminUsersFooter(users: MutableState<List<AdminUserData>>) {
    Spacer(Modifier.height(16.dp))
    Text(
        "Verdient gesamt: ${String.format("%.2f EUR", users.value.sumOf { it.totalEarnings })} - " +
            "Ausgezahlt: ${String.format("%.2f EUR", users.value.sumOf { it.totalWithdrawn })}",
        fontSize = 12.sp,
        fontWeight = FontWeight.Bold
    )
}

/**
 * A label is placed at the left and its value at the right, in bold.
 */
@Composable
private fun adminSystemRow(label: String, value: String) {
    Row(Modifier.fillMaxWidth().padding(vertical = 4.dp), horizontalArrangement = Arrangement.SpaceBetween) {
        Text(label, fontSize = 14.sp)
        Text(value, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
    }
}

// The rules the app runs by, as the AGB and the code set them.
private val adminSystemTabItems: LazyListScope.() -> Unit = {
    item(content = AdminSystemTitle.content)
    item(content = ListItemSpacer.content)
    item { adminSystemRow("Seller-Anteil am Kaufpreis", "50 %") }
    item { adminSystemRow("Mindestauszahlung", "40 EUR") }
    item(content = ListItemSpacer.content)
    item { adminSystemRow("Trust Score fuer Auszahlung", "50") }
    item { adminSystemRow("Trust Score fuer Empfehlungen", "80") }
    item(content = AdminSystemTrustSpacer.content)
    for (badge in AchievementManager.Badge.values()) {
        // One row per badge, in the enum's declaration order. %.0f drops the decimals with half-up
        // rounding, so a threshold of 25.0 shows "ab 25 EUR" and 12.5 shows "ab 13 EUR".
        item { adminSystemRow(badge.displayName, String.format("ab %.0f EUR", badge.threshold)) }
    }
    item { adminSystemRow("Bonus bei Gold", "25 EUR") }
    item(content = ListItemSpacer.content)
}
