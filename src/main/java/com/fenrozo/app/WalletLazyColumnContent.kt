/*
 * Builds the wallet screen's lazy list by adding items to a LazyListScope in a fixed order.
 * Because it is a Function1 on LazyListScope, an instance can be passed to a lazy list as its
 * content block. Only the two verification prompts depend on the user's state.
 */
package com.fenrozo.app

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState

internal class WalletLazyColumnContent(
    val userData: MutableState<UserData?>,
    val onNavigateToPhoneVerification: () -> Unit,
    val onNavigateToEmailVerification: () -> Unit,
    val onNavigateToPayout: () -> Unit,
) : Function1<LazyListScope, Unit> {
    override fun invoke(scope: LazyListScope) {
        // The sections receive the MutableState itself rather than its current value, so each one
        // reads the user data on its own.
        scope.item(
            content = {
                WalletHeaderContent(userData = userData)
            }
        )
        scope.item(content = ListItemSpacer.content)
        // Verification prompts are only listed while the account is not yet verified
        val user = userData.value
        if (user != null && !user.phoneVerified) {
            scope.item(
                content = {
                    WalletPhoneVerificationContent(
                        onNavigateToPhoneVerification = onNavigateToPhoneVerification
                    )
                }
            )
        }
        // A null user shows neither prompt, and both prompts can show at once.
        if (user != null && !user.emailVerified) {
            scope.item(
                content = {
                    WalletEmailVerificationContent(
                        onNavigateToEmailVerification = onNavigateToEmailVerification
                    )
                }
            )
        }
        // Items have no keys, so their positions shift with the prompts: with both prompts the
        // balance is at index 4, and with neither it is at index 2.
        scope.item(
            content = {
                WalletBalanceContent(userData = userData)
            }
        )
        scope.item(content = ListItemSpacer.content)
        // A spacer, a divider and a spacer separate each of the last two sections from the one
        // before.
        scope.item(content = WalletListSeparators.divider)
        scope.item(content = ListItemSpacer.content)
        scope.item(
            content = {
                WalletPayoutContent(onNavigateToPayout = onNavigateToPayout, userData = userData)
            }
        )
        scope.item(content = ListItemSpacer.content)
        scope.item(content = WalletListSeparators.divider)
        scope.item(content = ListItemSpacer.content)
        scope.item(
            content = {
                WalletFooterContent(userData = userData)
            }
        )
    }
}
