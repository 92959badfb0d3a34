package com.fenrozo.app

import android.content.Context
import androidx.compose.runtime.MutableState
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.CoroutineScope

/** The set-up coroutine StripeSetupLauncher starts: the same work as StripeSetupInlineLauncher's. */
fun StripeSetupCoroutine(
    db: FirebaseFirestore,
    userId: String,
    payoutManager: PayoutManager,
    context: Context,
    isSettingUpStripe: MutableState<Boolean>
): suspend CoroutineScope.() -> Unit = { StripeSetupInlineLauncher(this, isSettingUpStripe, db, userId, payoutManager, context)() }
