package com.fenrozo.app

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState

/**
 * Emits the wallet list items in on-screen order, so moving a call here reorders the screen.
 */
internal class WalletLazyColumnContent(
    val userData: MutableState<UserData?>,
    val onNavigateToPhoneVerification: () -> Unit,
    val onNavigateToEmailVerification: () -> Unit,
    val onNavigateToPayout: () -> Unit,
) : Function1<LazyListScope, Unit> {
    override fun invoke(LazyColumn: LazyListScope) {
        // Header, balance, payout and footer get the state holder rather than a snapshot, so each
        // reads the current user itself.
        LazyColumn.item(
            content = {
                WalletHeaderContent(userData = userData)
            }
        )
        LazyColumn.item(content = WalletListSeparators.headerSpacer)
        // Verification prompts are only listed while the account is not yet verified
        val user = userData.value
        if (user != null && !user.phoneVerified) {
            LazyColumn.item(
                content = {
                    WalletPhoneVerificationContent(
                        onNavigateToPhoneVerification = onNavigateToPhoneVerification
                    )
                }
            )
        }
        // The user is read again for this check. A null user shows neither prompt, and both
        // prompts can show at once.
        val user2 = userData.value
        if (user2 != null && !user2.emailVerified) {
            LazyColumn.item(
                content = {
                    WalletEmailVerificationContent(
                        onNavigateToEmailVerification = onNavigateToEmailVerification
                    )
                }
            )
        }
        // Items carry no key, so everything from here down shifts position whenever a verification
        // prompt appears or disappears.
        LazyColumn.item(
            content = {
                WalletBalanceContent(userData = userData)
            }
        )
        LazyColumn.item(content = WalletListSeparators.balanceSpacer)
        LazyColumn.item(content = WalletListSeparators.balanceDivider)
        LazyColumn.item(content = WalletListSeparators.payoutTopSpacer)
        LazyColumn.item(
            content = {
                WalletPayoutContent(onNavigateToPayout = onNavigateToPayout, userData = userData)
            }
        )
        LazyColumn.item(content = WalletListSeparators.payoutBottomSpacer)
        LazyColumn.item(content = WalletListSeparators.payoutDivider)
        LazyColumn.item(content = WalletListSeparators.footerSpacer)
        LazyColumn.item(
            content = {
                WalletFooterContent(userData = userData)
            }
        )
    }
}
