/*
 * Drives every screen change through a Compose state list used as a back stack, whose last entry
 * is the visible screen. Screens never navigate on their own; they get callbacks built here.
 * navigate pushes, back pops or finishes the Activity on the last entry, and restart clears the
 * stack for a new flow. The user id lives in state seeded from the prefs and refreshed after
 * user-type selection and after login, so later screens receive the new id. Each screen's saveable
 * state is kept under the screen's string form.
 */
package com.fenrozo.app

import android.app.Activity
import android.content.Context
import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveableStateHolder
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore

/**
 * Holds the current AppScreen on a back stack and shows it. The start screen comes from the
 * "databridge" prefs: a logged-in buyer starts at BuyerMain, a known seller at SellerMain,
 * everybody else at Onboarding. Back returns to the screen a screen was opened from.
 */
@Composable
fun AppNavigation(
    db: FirebaseFirestore,
    auth: FirebaseAuth,
    context: Context,
    isDarkMode: Boolean,
    onToggleDarkMode: () -> Unit,
    stripeManager: StripeManager,
    paymentSheetHelper: PaymentSheetHelper
) {
    // The same prefs file the buyer login writes. It is read on each composition, but the start
    // screen is chosen only once because the stack is remembered.
    val prefs = context.getSharedPreferences("databridge", Context.MODE_PRIVATE)
    val userId = remember { mutableStateOf(prefs.getString("user_id", null) ?: "") }
    // remember rather than rememberSaveable, so the stack is rebuilt from the prefs whenever the
    // activity is recreated.
    val backStack = remember {
        mutableStateListOf(
            when {
                // The buyer flag is checked first, so a device with both a buyer login and a
                // stored user_id starts at BuyerMain.
                prefs.getBoolean("buyer_logged_in", false) -> AppScreen.BuyerMain
                userId.value.isNotEmpty() -> AppScreen.SellerMain
                else -> AppScreen.Onboarding
            }
        )
    }
    val saveableStates = rememberSaveableStateHolder()
    val navigate: (AppScreen) -> Unit = { backStack.add(it) }
    // Popping the only entry would leave no screen to show. On a one-entry stack, back therefore
    // finishes the Activity instead, if the context is one.
    val back: () -> Unit = {
        if (backStack.size > 1) backStack.removeAt(backStack.lastIndex) else (context as? Activity)?.finish()
    }
    // Replaces the whole stack, for the start of a new flow.
    val restart: (AppScreen) -> Unit = { backStack.clear(); backStack.add(it) }
    // Builds a Legal entry carrying the page type. When rendered, AGB, Datenschutz and Impressum
    // get their own texts and any other string gets ANLEITUNG_TEXT.
    val onNavigateToLegal: (String) -> Unit = { navigate(AppScreen.Legal(it)) }
    // Enabled only with more than one entry, so on a single-screen stack the system back is left
    // to its default handling.
    BackHandler(enabled = backStack.size > 1, onBack = back)

    val screen = backStack.last()
    // State saved with rememberSaveable inside a screen is kept under screen.toString() and
    // restored when an entry with an equal string is shown again.
    saveableStates.SaveableStateProvider(screen.toString()) {
        when (screen) {
            AppScreen.Onboarding -> OnboardingScreen(onComplete = { navigate(AppScreen.UserTypeSelection) })
            // After selection, user_id is re-read from the prefs so SellerMain receives the stored
            // id. A seller restarts the stack at PermissionsSetup, while any other type pushes
            // BuyerLogin on top.
            AppScreen.UserTypeSelection -> UserTypeSelectionScreen(
                db = db,
                context = context,
                onComplete = { type ->
                    userId.value = prefs.getString("user_id", null) ?: ""
                    if (type == "seller") restart(AppScreen.PermissionsSetup) else navigate(AppScreen.BuyerLogin)
                },
                onNavigateToLegal = onNavigateToLegal
            )
            // restart to SellerMain leaves only that screen on the stack, so back from it finishes
            // the Activity.
            AppScreen.PermissionsSetup -> PermissionsSetupScreen(
                context = context,
                onComplete = { restart(AppScreen.SellerMain) }
            )
            AppScreen.SellerMain -> SellerMainScreen(
                userId = userId.value,
                db = db,
                context = context,
                isDarkMode = isDarkMode,
                onToggleDarkMode = onToggleDarkMode,
                onNavigateToWallet = { navigate(AppScreen.Wallet) },
                onNavigateToAdmin = { navigate(AppScreen.AdminMain) },
                onNavigateToLegal = onNavigateToLegal,
                onNavigateToEmailVerification = { navigate(AppScreen.EmailVerification()) },
                onNavigateToLogin = { navigate(AppScreen.Login) }
            )
            // The new id comes from the callback rather than the prefs. The stack is reset so back
            // from SellerMain cannot return to the login.
            AppScreen.Login -> LoginScreen(
                auth = auth,
                db = db,
                context = context,
                onLoginSuccess = { newUserId ->
                    userId.value = newUserId
                    restart(AppScreen.SellerMain)
                },
                onBack = back
            )
            is AppScreen.EmailVerification -> EmailVerificationScreen(
                userId = userId.value,
                auth = auth,
                db = db,
                context = context,
                onVerified = back,
                onBack = back
            )
            is AppScreen.PhoneVerification -> PhoneVerificationScreen(
                userId = userId.value,
                auth = auth,
                db = db,
                context = context,
                onVerified = back,
                onBack = back
            )
            // The verification screens are pushed with fromWallet = true, and their onVerified is
            // back, so a finished verification returns to the wallet.
            AppScreen.Wallet -> WalletScreen(
                userId = userId.value,
                db = db,
                context = context,
                onBack = back,
                onNavigateToPhoneVerification = { navigate(AppScreen.PhoneVerification(fromWallet = true)) },
                onNavigateToEmailVerification = { navigate(AppScreen.EmailVerification(fromWallet = true)) },
                onNavigateToPayout = { navigate(AppScreen.Payout) }
            )
            AppScreen.Payout -> PayoutScreen(userId = userId.value, db = db, context = context, onBack = back)
            // Only SellerMain offers a way here, so back from the admin screen returns to the
            // seller's main screen.
            AppScreen.AdminMain -> AdminMainScreen(db = db, context = context, onBack = back)
            AppScreen.BuyerLogin -> BuyerLoginScreen(
                db = db,
                context = context,
                onLoginSuccess = { restart(AppScreen.BuyerMain) },
                onNavigateToVerification = { navigate(AppScreen.BuyerVerification) },
                onBack = back
            )
            AppScreen.BuyerVerification -> BuyerVerificationScreen(
                db = db,
                context = context,
                onVerified = { restart(AppScreen.BuyerMain) },
                onBack = back
            )
            AppScreen.BuyerMain -> BuyerMainScreen(
                db = db,
                context = context,
                stripeManager = stripeManager,
                paymentSheetHelper = paymentSheetHelper,
                onBack = back
            )
            is AppScreen.Legal -> LegalScreen(
                title = screen.type,
                content = when (screen.type) {
                    "AGB" -> AGB_TEXT
                    "Datenschutz" -> DATENSCHUTZ_TEXT
                    "Impressum" -> IMPRESSUM_TEXT
                    else -> ANLEITUNG_TEXT
                },
                onBack = back
            )
        }
    }
}
