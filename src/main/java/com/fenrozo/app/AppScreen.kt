package com.fenrozo.app

/**
 * Sealed class representing all possible app screens and their navigation states
 * Each object or data class represents a distinct screen in the navigation flow
 */
sealed class AppScreen {
    // Authentication screens
    object Onboarding : AppScreen()
    object Login : AppScreen()
    /**
     * Each object screen is a single instance without arguments, so when branches match it
     * directly.
     */
    object UserTypeSelection : AppScreen()
    object BuyerLogin : AppScreen()
    object BuyerVerification : AppScreen()
    
    // Phone verification
    data class PhoneVerification(val fromWallet: Boolean = false) : AppScreen()

    // Email verification
    data class EmailVerification(val fromWallet: Boolean = false) : AppScreen()
    
    // Main app screens (Seller flow)
    object PermissionsSetup : AppScreen()
    object SellerMain : AppScreen()

    // Buyer flow screens
    object BuyerMain : AppScreen()
    /**
     * Wallet holds no state; a verification opened from it can be flagged with fromWallet = true
     * on PhoneVerification or EmailVerification.
     */
    object Wallet : AppScreen()

    // Admin panel
    object AdminMain : AppScreen()
    
    // Payout screen
    object Payout : AppScreen()

    // Legal documents
    data class Legal(val type: String) : AppScreen()
}
