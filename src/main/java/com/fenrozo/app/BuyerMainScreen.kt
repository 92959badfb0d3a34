package com.fenrozo.app

import android.content.Context
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore

// Placeholder: this screen is written by its own issue.
@Composable
fun BuyerMainScreen(db: FirebaseFirestore, context: Context, stripeManager: StripeManager, paymentSheetHelper: PaymentSheetHelper, onBack: () -> Unit) {
    Text("BuyerMain")
}
