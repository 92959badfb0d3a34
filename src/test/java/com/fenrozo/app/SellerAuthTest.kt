/*
 * Covers the seller's account steps on the wallet and overview screens: email sign-up with a
 * verification mail, and login from another device that merges the local seller into the existing
 * one. It also covers phone verification by SMS code and the trust score and balances the wallet
 * computes. seedSeller writes a users document with a new seller's fields and saves its id as
 * user_id, so the launched app opens as that seller. Results are read back from Firestore,
 * SharedPreferences, toasts, auth.sentMails and the started service; db.refuse makes chosen writes
 * fail.
 */
package com.fenrozo.app

import android.content.Context
import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.DocumentSnapshot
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
import java.time.Duration
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class SellerAuthTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    private val db = FirebaseFirestore.getInstance()
    private val auth = FirebaseAuth.getInstance()
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val prefs = context.getSharedPreferences("databridge", Context.MODE_PRIVATE)

    @Before
    fun setUp() = resetStandIns()

    /** A seller as createSellerUser writes it, saved as this device's user. */
    private fun seedSeller(id: String, vararg extra: Pair<String, Any?>) = runBlocking {
        db.collection("users").document(id).set(
            mapOf(
                "deviceId" to "dev-$id", "deviceHash" to "hash-$id", "gender" to "", "pendingEarnings" to 0.0,
                "actualEarnings" to 0.0, "totalEarned" to 0.0, "totalWithdrawn" to 0.0, "referralCode" to "REF$id",
                "trustScore" to 20, "phoneVerified" to false, "emailVerified" to false, "activeDataTypes" to listOf<String>(),
                "userType" to "seller"
            ) + extra
        ).await()
        // user_id is saved only after the document exists, so the next launch starts as this
        // seller.
        prefs.edit().putString("user_id", id).commit()
    }

    private fun user(id: String): DocumentSnapshot = runBlocking { db.collection("users").document(id).get().await() }

    /**
     * Adds count collected_data documents for the user, all stamped at the given time. A past date
     * puts points outside the last 7 days.
     */
    private fun addPoints(userId: String, count: Int, at: Date = Date()) = runBlocking {
        repeat(count) { db.collection("collected_data").add(mapOf("userId" to userId, "timestamp" to Timestamp(at))).await() }
    }

    private fun launch() {
        launchApp()
        rule.waitForIdle()
    }

    private fun click(text: String) = rule.onNodeWithText(text).performClick().also { rule.waitForIdle() }

    private fun type(field: String, text: String) = rule.onNodeWithText(field).performTextReplacement(text)

    /**
     * Each poll advances the main looper by 100 ms, so the screens' posted work and toasts run
     * before the condition is checked.
     */
    private fun waitFor(condition: () -> Boolean) = rule.waitUntil(timeoutMillis = 10_000) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        condition()
    }

    private fun openWallet() {
        // The first of the nodes carrying the Wallet description is taken.
        rule.onAllNodesWithContentDescription("Wallet")[0].performClick()
        rule.waitForIdle()
    }

    private fun openOverview() = click("Uebersicht")

    private fun toast() = ShadowToast.getTextOfLatestToast()

    @Test
    fun signUpSendsVerificationMailAndCheckRaisesTrust() {
        seedSeller("s1")
        launch()
        openOverview()
        click("Verifizieren")
        type("Email", "seller@mail.example")
        // A five-character password is refused with a toast and no mail is sent; six characters is
        // the minimum.
        type("Passwort", "abc12")
        type("Passwort bestaetigen", "abc12")
        click("Verifizierungs-Email senden")
        assertEquals("Passwort muss mindestens 6 Zeichen haben", toast())
        assertTrue(auth.sentMails.isEmpty())

        type("Passwort", "abc123")
        type("Passwort bestaetigen", "abc123")
        click("Verifizierungs-Email senden")
        // The sent mail is recorded as verify: plus the address, and the email is saved on the
        // seller at once, still unverified.
        assertEquals(listOf("verify:seller@mail.example"), auth.sentMails)
        assertEquals("seller@mail.example", user("s1").getString("email"))

        click("Email verifiziert - Weiter")
        assertEquals("Bitte klicke zuerst auf den Link in der Email", toast())
        assertFalse(user("s1").getBoolean("emailVerified")!!)

        // leaving and coming back keeps the check step with the account's email
        rule.onAllNodesWithContentDescription("Zurueck")[0].performClick()
        click("Verifizieren")
        rule.onNodeWithText("seller@mail.example", substring = true).assertExists()
        // Once the address is verified, the same check sets emailVerified and raises the trust
        // score from 20 to 40, and the sign-up form is gone.
        auth.verifyEmail("seller@mail.example")
        click("Email verifiziert - Weiter")
        assertTrue(user("s1").getBoolean("emailVerified")!!)
        assertEquals(40L, user("s1").getLong("trustScore"))
        rule.onNodeWithText("Verifizierungs-Email senden").assertDoesNotExist()
    }

    @Test
    fun signUpRefusesEmptyFieldsAndMismatchedPasswords() {
        seedSeller("s1")
        launch()
        openWallet()
        click("Email verifizieren (+20 Trust Score)")
        // An empty form is refused first, then differing passwords, with no mail sent and no email
        // stored.
        click("Verifizierungs-Email senden")
        assertEquals("Bitte alle Felder ausfuellen", toast())
        type("Email", "seller@mail.example")
        type("Passwort", "abc123")
        type("Passwort bestaetigen", "abc124")
        click("Verifizierungs-Email senden")
        assertEquals("Passwoerter stimmen nicht ueberein", toast())
        assertTrue(auth.sentMails.isEmpty())
        assertEquals(null, user("s1").getString("email"))
    }

    /** The seller verified "a" on another device; this device's seller "b" logs in with it. */
    private fun seedSecondDevice() {
        // Creates the auth user that seller a is linked to through authUid, so logging in with
        // these credentials resolves to a.
        val uid = runBlocking { auth.createUserWithEmailAndPassword("seller@mail.example", "geheim1").await().user!!.uid }
        seedSeller("a", "authUid" to uid, "email" to "seller@mail.example", "emailVerified" to true, "actualEarnings" to 5.0, "totalEarned" to 6.0, "activeDataTypes" to listOf("steps"))
        // The balances and data types differ so the merge can be traced. a has 5.0 and 6.0 with
        // steps; b has 2.5 and 3.0 with battery. b owns three points and a owns one.
        seedSeller("b", "actualEarnings" to 2.5, "totalEarned" to 3.0, "activeDataTypes" to listOf("battery"))
        addPoints("b", 3)
        addPoints("a", 1)
    }

    @Test
    fun loginMovesOldDeviceAccountAndContinuesAsThatSeller() {
        seedSecondDevice()
        launch()
        openOverview()
        click("Login")
        type("Email", "seller@mail.example")
        type("Passwort", "geheim1")
        click("Anmelden")
        // The login is done once the service flag is set; by then user_id has switched to a.
        waitFor { prefs.getBoolean("service_enabled", false) }
        assertEquals("a", prefs.getString("user_id", null))

        // After the merge b is deleted. a holds the sums 7.5 and 9.0, its own data types followed
        // by b's, and all four points.
        assertFalse(user("b").exists())
        val a = user("a")
        assertEquals(7.5, a.getDouble("actualEarnings")!!, 1e-9)
        assertEquals(9.0, a.getDouble("totalEarned")!!, 1e-9)
        assertEquals(listOf("steps", "battery"), a.get("activeDataTypes"))
        val owners = runBlocking { db.collection("collected_data").get().await().documents.map { it.getString("userId") } }
        assertEquals(listOf("a", "a", "a", "a"), owners)
        // The service is started with a's id as its user_id extra.
        assertEquals("a", shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).nextStartedService.getStringExtra("user_id"))
        rule.onNodeWithText("Anmelden").assertDoesNotExist()
    }

    @Test
    fun loginWithWrongPasswordOrFailedMergeKeepsBothAccountsAndOffersReset() {
        seedSecondDevice()
        launch()
        openOverview()
        click("Login")
        type("Email", "seller@mail.example")
        type("Passwort", "falsch1")
        click("Anmelden")
        // A wrong password only shows the failure toast: user_id stays b and b's document is
        // untouched.
        waitFor { toast()?.startsWith("Login fehlgeschlagen") == true }
        assertEquals("b", prefs.getString("user_id", null))
        assertTrue(user("b").exists())
        assertEquals(2.5, user("b").getDouble("actualEarnings")!!, 1e-9)
        // Passwort vergessen? sends a reset mail, recorded as reset: plus the typed address.
        click("Passwort vergessen?")
        assertEquals(listOf("reset:seller@mail.example"), auth.sentMails)

        // A merge that fails keeps the old account saved, so the next login merges it.
        db.refuse = { path, write -> write && path.startsWith("collected_data") }
        type("Passwort", "geheim1")
        click("Anmelden")
        // With collected_data writes refused, the merge stops and the error reaches the toast.
        // user_id stays b, so the next login tries the merge again.
        waitFor { toast()?.startsWith("Login fehlgeschlagen: UNAVAILABLE: collected_data/") == true }
        assertEquals("b", prefs.getString("user_id", null))
        db.refuse = null
        click("Anmelden")
        waitFor { prefs.getString("user_id", null) == "a" }
        assertFalse(user("b").exists())
    }

    @Test
    fun phoneCodeVerifiesOnlyWhenRight() {
        seedSeller("s1")
        launch()
        openWallet()
        click("Telefon verifizieren (+20 Trust Score)")
        type("Telefonnummer", "+49 151 2345678")
        click("Code senden")
        // The SMS code is read back for the number. A wrong code is built by taking whichever of
        // two fixed codes differs from it.
        val code = auth.sentSmsCode("+49 151 2345678")!!
        type("Code", if (code == "123456") "654321" else "123456")
        click("Code bestaetigen")
        // A wrong code shows an error and leaves phoneVerified false. The right one sets it and
        // raises trust from 20 to 40.
        rule.onNodeWithText("Fehler: ", substring = true).assertExists()
        assertFalse(user("s1").getBoolean("phoneVerified")!!)

        type("Code", code)
        click("Code bestaetigen")
        assertTrue(user("s1").getBoolean("phoneVerified")!!)
        assertEquals(40L, user("s1").getLong("trustScore"))
        rule.onNodeWithText("Telefon verifizieren (+20 Trust Score)").assertDoesNotExist()
        rule.onNodeWithText("Zur Auszahlung").assertExists()
    }

    @Test
    fun walletShowsTrustScoreWeeklyPointsEuroBalancesOpenPromptsAndPayoutLink() {
        // 300 points in 7 days give 30, plus 20 for the verified email, for 50 of 100. Only the
        // phone prompt remains.
        seedSeller("s1", "pendingEarnings" to 1.25, "actualEarnings" to 45.5, "totalPayouts" to 10.0, "emailVerified" to true)
        addPoints("s1", 300)
        launch()
        openWallet()
        waitFor { user("s1").getLong("weeklyDataPoints") == 300L }
        rule.onNodeWithText("Trust Score: 50/100").assertExists()
        rule.onNodeWithText("Datenpunkte der letzten 7 Tage: 300").assertExists()
        // Balances are shown with two decimals and a euro sign: 1.25 pending, 45.50 actual and
        // 10.00 paid out.
        rule.onNodeWithText("€1.25").assertExists()
        rule.onNodeWithText("€45.50").assertExists()
        rule.onNodeWithText("€10.00").assertExists()
        rule.onNodeWithText("Telefon verifizieren (+20 Trust Score)").assertExists()
        rule.onNodeWithText("Email verifizieren (+20 Trust Score)").assertDoesNotExist()
        click("Zur Auszahlung")
        rule.onNodeWithText("Auszahlung").assertExists()
    }

    @Test
    fun walletTrustScoreCountsWeeklyPointsInStepsAndVerifications() {
        val old = Date(System.currentTimeMillis() - 8 * 24 * 3600 * 1000L)
        // points of the last 7 days, phone, email -> trust score
        listOf(
            Triple(299, false to false, 20), Triple(300, true to false, 50), Triple(750, false to true, 60),
            Triple(1500, true to true, 90), Triple(3000, false to false, 60)
        ).forEachIndexed { i, (points, verified, expected) ->
            seedSeller("t$i", "trustScore" to 0, "phoneVerified" to verified.first, "emailVerified" to verified.second)
            addPoints("t$i", points)
            // Five points eight days old are added to every seller and never counted, so
            // weeklyDataPoints equals the recent count.
            addPoints("t$i", 5, at = old)
            // Trust is recomputed from the seeded 0. Points give 20 at 299, 30 at 300, 40 at 750,
            // 50 at 1500 and 60 at 3000, and each verification adds 20. So 1500 points with both
            // verified gives 50 + 40 = 90.
            launchApp().use {
                rule.waitForIdle()
                openWallet()
                waitFor { user("t$i").getLong("trustScore") == expected.toLong() }
                assertEquals(points.toLong(), user("t$i").getLong("weeklyDataPoints"))
            }
        }
    }
}
