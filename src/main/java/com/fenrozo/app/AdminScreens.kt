package com.fenrozo.app

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.firebase.firestore.FirebaseFirestore

@Composable
fun AdminMainScreen(db: FirebaseFirestore, context: Context, onBack: () -> Unit) {
    var selectedTab = remember { mutableStateOf(0) }
    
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
            
            // Only indices 0 to 2 render content; any other tab value leaves the area below the
            // tab row empty.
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
    var totalUsers = remember { mutableStateOf(0) }
    var totalEarnings = remember { mutableStateOf(0.0) }
    var totalDataPoints = remember { mutableStateOf(0) }
    var activeServices = remember { mutableStateOf(0) }
    
    // LaunchedEffect(Unit) starts these reads only once, when this tab enters composition. Each
    // get() is a one-shot read rather than a live listener, and only success is handled, so a
    // failed read leaves that counter at 0.
    LaunchedEffect(Unit) {
        // All three totals count every document in their collection, so each read fetches the
        // whole collection.
        db.collection("users").get().addOnSuccessListener { snapshot ->
            totalUsers.value = snapshot.size()
            // A missing or non-numeric total_earnings counts as 0.0. For example, 12.5, missing
            // and 7.5 sum to 20.0.
            totalEarnings.value = snapshot.documents.sumOf { it.getDouble("total_earnings") ?: 0.0 }
        }
        db.collection("collected_data").get().addOnSuccessListener { snapshot ->
            totalDataPoints.value = snapshot.size()
        }
        db.collection("marketplace_packages").get().addOnSuccessListener { snapshot ->
            activeServices.value = snapshot.size()
        }
    }
    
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
            // The State holders themselves are passed, not their values, so the stats refresh when
            // the reads complete.
            adminOverviewStats(totalUsers, totalDataPoints)
        }
        
        item {
            adminOverviewSection()
        }
        
        item {
            adminOverviewEarnings(totalEarnings, activeServices)
        }
    }
}

@Composable
fun AdminUsersTab(db: FirebaseFirestore) {
    var users = remember { mutableStateOf<List<AdminUserData>>(emptyList()) }
    
    LaunchedEffect(Unit) {
        // Every field falls back to a default, so each document in the collection becomes one row.
        db.collection("users").get().addOnSuccessListener { snapshot ->
            users.value = snapshot.documents.mapNotNull { doc ->
                AdminUserData(
                    userId = doc.id,
                    email = doc.getString("email") ?: "N/A",
                    name = doc.getString("name") ?: "Anonymous",
                    country = doc.getString("country") ?: "N/A",
                    joinedDate = doc.getLong("joined_date")?.let {
                        // joined_date is read as epoch milliseconds and formatted in the device's
                        // default time zone and locale. For example, 0 shows as 1970-01-01 in UTC
                        // zones but as 1969-12-31 west of UTC.
                        java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.getDefault()).format(java.util.Date(it))
                    } ?: "N/A",
                    totalEarnings = doc.getDouble("total_earnings") ?: 0.0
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
        
        item {
            adminUsersEmptyNotice()
        }
        
        for (user in users.value) {
            item {
                adminUserRow(user)
            }
        }
        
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

@Composable
fun StatCard(title: String, value: String, icon: androidx.compose.ui.graphics.vector.ImageVector, color: Color, modifier: Modifier = Modifier) {
    Card(
        modifier = modifier,
        colors = CardDefaults.cardColors(containerColor = color)
    ) {
        Column(
            Modifier.fillMaxWidth().padding(16.dp),
        ) {
            // The icon is decorative (no content description). The value and title texts carry the
            // meaning, and all content is white, so color needs enough contrast.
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
