/*
 * Checks PayoutManager both through the wallet's payout screen and by direct calls, against the
 * same Firestore and PaymentBackendStandIn. Seller u1 carries actualEarnings. The flow goes from
 * creating a payout account through onboarding and activation to adding a bank account, and only
 * then does requestPayout succeed, lowering actualEarnings and raising totalPayouts. The screen
 * tests rely on lifecycle resumes to reload account state and on db.refuse to make chosen reads or
 * writes fail. The last tests pin tiers, fees, the 40 EUR minimum and history order.
 */
package com.fenrozo.app

import android.content.Context
import android.os.Looper
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.fenrozo.standin.PaymentBackendStandIn
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PayoutTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    private val db = FirebaseFirestore.getInstance()
    /**
     * A separate PayoutManager on the shared db, used by the direct tests and to move the account
     * forward without the UI.
     */
    private val manager = PayoutManager(db)

    @Before
    fun setUp() = resetStandIns()

    private fun seedSeller(earnings: Number) = runBlocking {
        db.collection("users").document("u1").set(mapOf("actualEarnings" to earnings, "email" to "s@mail.example")).await()
    }

    private fun user() = runBlocking { db.collection("users").document("u1").get().await() }

    /** Waits while the screen's coroutines run on Dispatchers.Main and IO. */
    private fun until(condition: () -> Boolean) = rule.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); condition() }

    private fun waitForText(text: String) = until { rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    /**
     * From RESUMED, moving to STARTED pauses the activity and moving back resumes it, the same
     * callbacks as returning from another app, so the screen can re-read the account state.
     */
    private fun ActivityScenario<MainActivity>.returnToApp() {
        moveToState(Lifecycle.State.STARTED)
        moveToState(Lifecycle.State.RESUMED)
    }

    /** Seller u1 with 100 EUR, on the payout screen reached from the wallet. */
    private fun openPayout(): ActivityScenario<MainActivity> {
        seedSeller(100)
        ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("databridge", Context.MODE_PRIVATE)
            .edit().putString("user_id", "u1").commit()
        val scenario = launchApp()
        rule.onNodeWithContentDescription("Wallet").performClick()
        until { rule.onAllNodes(hasText("Trust Score", substring = true)).fetchSemanticsNodes().isNotEmpty() }
        // The payout link sits below the visible area, so the scrollable column is scrolled to it
        // before the click.
        rule.onNode(hasScrollAction()).performScrollToNode(hasText("Zur Auszahlung"))
        rule.onNodeWithText("Zur Auszahlung").performClick()
        waitForText("100.00EUR")
        return scenario
    }

    @Test
    fun sellerSetsUpTheAccountAndPaysOutFromTheWallet() {
        val scenario = openPayout()
        // With 100 EUR the Standard tier applies: a 1 EUR fee leaves 99.00 to receive.
        rule.onNodeWithText("Aktuelle Stufe: Standard").assertExists()
        rule.onNodeWithText("1EUR Gebuehr").assertExists()
        rule.onNodeWithText("Du erhaeltst: 99.00EUR").assertExists()

        // No account yet: the set-up opens Stripe's onboarding page, the account is pending.
        rule.onNodeWithText("Auszahlungskonto einrichten").performClick()
        // The set-up marks the account pending in Firestore and starts an activity whose data URL
        // holds the onboarding path and the new acct_ id.
        until { user().getString("stripe_account_state") == "pending" }
        scenario.onActivity { assertTrue(shadowOf(it).nextStartedActivity.dataString!!.contains("/onboarding/acct_")) }
        scenario.returnToApp()
        waitForText("Bankverbindung erforderlich")
        rule.onNodeWithText("Bankverbindung erforderlich").performClick()
        // Before activation, the bank step only reports that the account is not yet verified.
        until { ShadowToast.getTextOfLatestToast() == "Stripe hat dein Konto noch nicht verifiziert." }

        // Stripe verifies the seller; back in the app the bank account is added, then the payout can be requested.
        PaymentBackendStandIn.activateAccount(PaymentBackendStandIn.accounts.keys.single())
        scenario.returnToApp()
        // While the backend has not answered, the button takes no second request.
        synchronized(PaymentBackendStandIn) {
            rule.onNodeWithText("Bankverbindung erforderlich").performClick()
            rule.onNodeWithText("Bankverbindung erforderlich").assertIsNotEnabled()
        }
        waitForText("Auszahlungsanfrage senden")
        assertEquals("Bankverbindung hinzugefuegt - Auszahlungen freigeschaltet!", ShadowToast.getTextOfLatestToast())
        rule.onNodeWithText("Auszahlungsanfrage senden").performClick()
        rule.onNodeWithText("Auszahlungsbetrag: 99.00EUR").assertExists()
        // The dialog pays 99.00 net. Afterwards the balance is zero and totalPayouts holds the
        // gross 100.
        rule.onNodeWithText("Auszahlen").performClick()
        until { ShadowToast.getTextOfLatestToast() == "\u2705 Auszahlung erfolgreich: 99.00EUR" }
        waitForText("0.00EUR")
        assertEquals(0.0, user().getDouble("actualEarnings")!!, 1e-9)
        assertEquals(100.0, user().getDouble("totalPayouts")!!, 1e-9)
        // The history entry shows the gross 100.00€ and the received 99.00EUR, still in progress.
        // Tapping it opens a URL with the verdienstnachweis path and the po_ payout id.
        rule.onNode(hasScrollAction()).performScrollToNode(hasText("100.00€"))
        rule.onNode(hasScrollAction()).performScrollToNode(hasText("Erhalten: 99.00EUR"))
        rule.onNodeWithText("In Bearbeitung").assertExists()
        rule.onNodeWithText("Erhalten: 99.00EUR").performClick()
        scenario.onActivity { assertTrue(shadowOf(it).nextStartedActivity.dataString!!.contains("/verdienstnachweis/po_")) }
    }

    @Test
    fun failedUserWritesAndReadsLeaveTheScreenUsable() {
        val scenario = openPayout()
        // The pending mark is refused: the onboarding page still opens and the button comes back.
        db.refuse = { path, write -> write && path == "users/u1" }
        // With writes to u1 refused the pending mark fails, yet the onboarding activity still
        // starts and the set-up button is shown again.
        rule.onNodeWithText("Auszahlungskonto einrichten").performClick()
        until { var started = false; scenario.onActivity { started = shadowOf(it).nextStartedActivity != null }; started }
        waitForText("Auszahlungskonto einrichten")

        // The balances can't be reloaded after a payout: the old ones stay and the dialog closes.
        db.refuse = null
        runBlocking {
            // The refusal is lifted first, so the account can be activated and the bank account
            // added directly through the manager.
            PaymentBackendStandIn.activateAccount(manager.getStripeAccountStatus("u1").accountId)
            manager.createBankAccount("u1")
        }
        scenario.returnToApp()
        waitForText("Auszahlungsanfrage senden")
        // Now only reads of u1 fail. The payout still goes through with its success toast and the
        // dialog closes, but the balance shown stays at the old 100.00EUR.
        db.refuse = { path, write -> !write && path == "users/u1" }
        rule.onNodeWithText("Auszahlungsanfrage senden").performClick()
        rule.onNodeWithText("Auszahlen").performClick()
        until { rule.onAllNodes(hasText("Auszahlung anfordern")).fetchSemanticsNodes().isEmpty() }
        assertEquals("\u2705 Auszahlung erfolgreich: 99.00EUR", ShadowToast.getTextOfLatestToast())
        rule.onNodeWithText("100.00EUR").assertExists()
    }

    @Test
    fun tiersAndNetAmountsFollowTheAgb() {
        // Tier bounds: below 80 is Basic, 80 up to 149.99 is Standard, and 150 up is Premium.
        // Basic pays a 2 EUR fee (40 gives 38), Standard 1 EUR (80 gives 79), Premium none. 39.99
        // is under the 40 EUR minimum and nets 0.
        val amounts = listOf(39.99, 40.0, 79.99, 80.0, 149.99, 150.0, 500.0)
        assertEquals(
            listOf("Basic", "Basic", "Basic", "Standard", "Standard", "Premium", "Premium"),
            amounts.map { manager.getPayoutTier(it).label }
        )
        val expectedNet = listOf(0.0, 38.0, 77.99, 79.0, 148.99, 150.0, 500.0)
        amounts.zip(expectedNet).forEach { (amount, net) -> assertEquals("net of $amount", net, manager.calculateNetPayout(amount), 1e-9) }
    }

    @Test
    fun payoutsWithoutActiveAccountOrBelowMinimumAreRefused() = runBlocking {
        seedSeller(100)
        // Each refusal comes back as a failed Result with its message: first no account, then an
        // account that is not active.
        assertEquals("Kein Stripe-Konto vorhanden.", manager.requestPayout("u1", 100.0).exceptionOrNull()?.message)
        assertTrue(manager.createStripeAccount("u1", "s@mail.example").getOrThrow().contains("/onboarding/acct_"))
        val status = manager.getStripeAccountStatus("u1")
        assertTrue(status.hasAccount)
        assertFalse(status.isActive)
        assertEquals("Stripe-Konto ist noch nicht aktiv.", manager.requestPayout("u1", 100.0).exceptionOrNull()?.message)

        // Activation alone is not enough; the account counts as active only once createBankAccount
        // has succeeded.
        PaymentBackendStandIn.activateAccount(status.accountId)
        assertEquals("Stripe-Konto ist noch nicht aktiv.", manager.requestPayout("u1", 100.0).exceptionOrNull()?.message)
        assertTrue(manager.createBankAccount("u1").success)
        // Below the 40 EUR minimum nothing changes: earnings stay 30, and there is no backend
        // payout and no history entry.
        db.collection("users").document("u1").update("actualEarnings", 30).await()
        assertEquals("Mindestauszahlung ist 40.0EUR.", manager.requestPayout("u1", 30.0).exceptionOrNull()?.message)
        assertEquals(30.0, user().getDouble("actualEarnings")!!, 1e-9)
        assertTrue(PaymentBackendStandIn.payouts.isEmpty())
        assertTrue(manager.getPayoutHistory("u1").getOrThrow().isEmpty())
    }

    @Test
    fun historyListsTheUsersPayoutsNewestFirst() = runBlocking {
        seedSeller(200)
        manager.createStripeAccount("u1", "")
        PaymentBackendStandIn.activateAccount(manager.getStripeAccountStatus("u1").accountId)
        manager.createBankAccount("u1")
        manager.requestPayout("u1", 150.0).getOrThrow()
        // The short sleep gives the second payout a later time, so the newest-first order is
        // fixed.
        Thread.sleep(5)
        manager.requestPayout("u1", 50.0).getOrThrow()
        val history = manager.getPayoutHistory("u1").getOrThrow()
        // 50 is Basic and nets 48; 150 is Premium and nets 150. The backend sees cents: 15000 with
        // fee 0 and 5000 with fee 200. Earnings fall from 200 to 0, and totalPayouts sums the
        // gross amounts to 200.
        assertEquals(listOf(50.0 to 48.0, 150.0 to 150.0), history.map { it.amount to it.netAmount })
        assertEquals(listOf(15000L to 0L, 5000L to 200L), PaymentBackendStandIn.payouts.map { it.getLong("amount") to it.getLong("fee") })
        assertEquals(0.0, user().getDouble("actualEarnings")!!, 1e-9)
        assertEquals(200.0, user().getDouble("totalPayouts")!!, 1e-9)
    }
}
