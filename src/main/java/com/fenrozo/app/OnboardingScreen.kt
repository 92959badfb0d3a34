/*
 * Runs the onboarding flow. OnboardingScreen steps through three fixed pages and calls onComplete
 * after the last one. UserTypeSelectionScreen shows two choice cards. After the seller choice it
 * is replaced by SellerSignUpScreen, which reports back through the same onComplete. Both screens
 * keep their position in rememberSaveable, so it survives configuration changes. UserTypeCard is
 * the private card both choices share.
 */
package com.fenrozo.app

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Business
import androidx.compose.material.icons.filled.Euro
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.PhoneAndroid
import androidx.compose.material.icons.filled.Storefront
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.firebase.firestore.FirebaseFirestore

/**
 * The list order is the display order. The counter and the last-page check derive from the list,
 * so adding a page needs no other change.
 */
private val onboardingPages = listOf(
    OnboardingPage(
        "Willkommen bei DataBridge",
        "Der Marktplatz fuer anonymisierte Geraetedaten.",
        Icons.Default.PhoneAndroid
    ),
    OnboardingPage(
        "Geld verdienen",
        "Stelle Daten deines Smartphones bereit und erhalte 50% des Kaufpreises.",
        Icons.Default.Euro
    ),
    OnboardingPage(
        "Anonym und sicher",
        "Deine Daten sind pseudonymisiert. Keine Nachrichten, Fotos oder Kontakte.",
        Icons.Default.Lock
    )
)

/** The onboarding pages, one at a time; the last one leads on to the user-type choice. */
@Composable
fun OnboardingScreen(onComplete: () -> Unit) {
    // Saveable, so the current page survives rotation.
    var pageIndex by rememberSaveable { mutableIntStateOf(0) }
    // The index stays within 0..lastIndex. It is decremented only when above 0 and incremented
    // only when this is not the last page.
    val page = onboardingPages[pageIndex]
    val isLast = pageIndex == onboardingPages.lastIndex
    Column(
        modifier = Modifier.fillMaxSize().padding(32.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Icon(page.icon, contentDescription = null, modifier = Modifier.size(96.dp), tint = MaterialTheme.colorScheme.primary)
        Spacer(Modifier.height(24.dp))
        Text(page.title, fontSize = 24.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
        Spacer(Modifier.height(12.dp))
        Text(page.description, fontSize = 16.sp, textAlign = TextAlign.Center)
        Spacer(Modifier.height(32.dp))
        // Example: index 0 of three pages shows "1 / 3".
        Text("${pageIndex + 1} / ${onboardingPages.size}", fontSize = 12.sp)
        Spacer(Modifier.height(16.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            // The back button is hidden on the first page, so the index can never go below 0.
            if (pageIndex > 0) {
                OutlinedButton(onClick = { pageIndex-- }) { Text("Zurueck") }
            }
            // On the last page the button calls onComplete and leaves the index as it is. Example:
            // index 2 of three pages completes instead of moving to 3.
            Button(onClick = { if (isLast) onComplete() else pageIndex++ }) {
                Text(if (isLast) "Los geht's" else "Weiter")
            }
        }
    }
}

/**
 * Provide data (seller) or buy data (buyer). The seller's sign-up runs here, behind the first
 * choice, and ends in onComplete("seller"); the second choice answers onComplete("buyer").
 */
@Composable
fun UserTypeSelectionScreen(
    db: FirebaseFirestore,
    context: Context,
    onComplete: (String) -> Unit,
    onNavigateToLegal: (String) -> Unit
) {
    // Saveable, so the sign-up screen stays shown after rotation.
    var sellerChosen by rememberSaveable { mutableStateOf(false) }
    if (sellerChosen) {
        // onComplete is passed straight through. onBack clears the flag, which brings the two
        // choice cards back.
        SellerSignUpScreen(
            db = db,
            context = context,
            onComplete = onComplete,
            onNavigateToLegal = onNavigateToLegal,
            onBack = { sellerChosen = false }
        )
        // The early return keeps the choice column from being composed under the sign-up screen.
        return
    }
    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text("Wie moechtest du DataBridge nutzen?", fontSize = 22.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
        Spacer(Modifier.height(24.dp))
        UserTypeCard(
            title = "Daten bereitstellen",
            description = "Als Seller mit deinen anonymisierten Geraetedaten Geld verdienen.",
            icon = Icons.Default.Storefront,
            onClick = { sellerChosen = true }
        )
        Spacer(Modifier.height(16.dp))
        // The buyer choice completes at once with "buyer". No sign-up runs here.
        UserTypeCard(
            title = "Daten kaufen",
            description = "Als Unternehmen Datenpakete fuer Marktforschung kaufen.",
            icon = Icons.Default.Business,
            onClick = { onComplete("buyer") }
        )
    }
}

/**
 * Card(onClick) makes the whole card the touch target.
 */
@Composable
private fun UserTypeCard(
    title: String,
    description: String,
    icon: androidx.compose.ui.graphics.vector.ImageVector,
    onClick: () -> Unit
) {
    Card(onClick = onClick, modifier = Modifier.fillMaxWidth()) {
        Row(modifier = Modifier.padding(20.dp), verticalAlignment = Alignment.CenterVertically) {
            // The icon is decorative. The title and description carry the meaning.
            Icon(icon, contentDescription = null, modifier = Modifier.size(40.dp))
            // A square Spacer inside a Row gives a 16dp horizontal gap.
            Spacer(Modifier.size(16.dp))
            Column {
                Text(title, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                Text(description, fontSize = 14.sp)
            }
        }
    }
}
