/*
 * Tests the buyer side of sign-up and sign-in, both through the UI of MainActivity and by calling
 * the actions directly. Registration must store a normalized email, an approved status and a
 * password hash tied to that email, and it must log the buyer in so a restart opens the
 * marketplace. Login must refuse a wrong password and accept the same account from a fresh
 * install. Direct calls check the form validation messages and that findApprovedBuyerId only finds
 * approved buyers with a matching hash.
 */
package com.fenrozo.app

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.robolectric.RobolectricTestRunner
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class BuyerAuthTest {
    @get:Rule val rule = createEmptyComposeRule()
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val db = FirebaseFirestore.getInstance()
    /**
     * A getter, so each use fetches the preferences again instead of holding one instance.
     */
    private val prefs get() = context.getSharedPreferences("databridge", Context.MODE_PRIVATE)

    @Before fun setUp() {
        resetStandIns()
        // Clearing the preferences makes every test start as a new, logged-out user.
        prefs.edit().clear().commit()
    }

    private fun docs(collection: String) = runBlocking { db.collection(collection).get().await().documents }

    /** A new user: onboarding pages, "Daten kaufen", so the app stands at BuyerLogin. */
    private fun openBuyerLogin(): ActivityScenario<MainActivity> {
        val scenario = launchApp()
        rule.onNodeWithText("Weiter").performClick()
        rule.onNodeWithText("Weiter").performClick()
        rule.onNodeWithText("Los geht's").performClick()
        rule.onNodeWithText("Daten kaufen").performClick()
        rule.onNodeWithText("Buyer Login").assertExists()
        return scenario
    }

    private fun type(label: String, text: String) = rule.onNodeWithText(label).performTextInput(text)
    /**
     * fill scrolls to the field first because the registration form runs past the visible screen;
     * type is for the short login form.
     */
    private fun fill(label: String, text: String) = rule.onNodeWithText(label).performScrollTo().performTextInput(text)

    @Test fun registersBuyerAndStaysLoggedIn() {
        openBuyerLogin().use {
            rule.onNodeWithText("Noch kein Konto? Als Unternehmen registrieren").performClick()
            fill("Firmenname", "Muster GmbH")
            fill("Anschrift", "Musterstrasse 1, 12345 Musterstadt")
            fill("Ansprechpartner", "Erika Muster")
            // Spaces and capitals are typed on purpose; the stored email is expected trimmed and
            // lowercased.
            fill("E-Mail", "  Buyer@Example.com ")
            fill("Telefon", "+49 30 123456")
            fill("Verwendungszweck der Daten", "Marktforschung")
            fill("Passwort (mind. 8 Zeichen)", "geheim123")
            fill("Passwort bestaetigen", "geheim123")
            // This first submit is missing the USt-ID, so it must show the error and write
            // nothing.
            rule.onNodeWithText("Submit for Verification").performScrollTo().performClick()
            rule.onNodeWithText("Please fill all required fields").assertExists()
            assertEquals(0, docs("company_verification").size)

            fill("USt-ID", "DE123456789")
            rule.onNodeWithText("Submit for Verification").performScrollTo().performClick()
            rule.waitForIdle()
            assertTrue(prefs.getBoolean("buyer_logged_in", false))
            rule.onNodeWithText("Submit for Verification").assertDoesNotExist()
        }
        val buyer = docs("company_verification").single()
        assertEquals("buyer@example.com", buyer.getString("email"))
        assertEquals("approved", buyer.getString("status"))
        // The expected hash is built from the normalized email, so the registration must hash
        // after normalizing; 64 characters is the length of a hex SHA-256 digest.
        assertEquals(hashPasswordSHA256("geheim123", "buyer@example.com"), buyer.getString("passwordHash"))
        assertEquals(64, buyer.getString("passwordHash")!!.length)
        assertEquals(buyer.getString("buyerId"), prefs.getString("buyer_id", null))
        assertEquals("buyer@example.com", prefs.getString("buyer_email", null))
        // Registering sends exactly one mail, addressed to the buyer.
        assertEquals("buyer@example.com", docs("mail").single().getString("to"))

        // A restart keeps the buyer logged in: BuyerMain comes up.
        launchApp().use {
            rule.onNodeWithText("DataBridge Marktplatz").assertExists()
        }
    }

    @Test fun buyerLogsInOnAnotherPhone_wrongPasswordRefused() {
        registeredBuyer("buyer-1", "buyer@example.com", "geheim123")
        openBuyerLogin().use {
            // The login email gets the same spaces and capitals as at registration and must still
            // match the stored lowercase one.
            type("E-Mail", "  Buyer@Example.com ")
            type("Passwort", "falsch123")
            rule.onNodeWithText("Anmelden").performClick()
            rule.onNodeWithText("E-Mail oder Passwort falsch").assertExists()
            assertFalse(prefs.getBoolean("buyer_logged_in", false))

            // The field is cleared first, since performTextInput would add to the wrong password.
            rule.onNodeWithText("Passwort").performTextClearance()
            type("Passwort", "geheim123")
            rule.onNodeWithText("Anmelden").performClick()
            rule.waitForIdle()
            assertTrue(prefs.getBoolean("buyer_logged_in", false))
            assertEquals("buyer-1", prefs.getString("buyer_id", null))
            assertEquals("buyer@example.com", prefs.getString("buyer_email", null))
            rule.onNodeWithText("DataBridge Marktplatz").assertExists()
        }
    }

    /**
     * Stores the hash of the password together with the email exactly as given; status defaults to
     * approved.
     */
    private fun registeredBuyer(buyerId: String, email: String, password: String, status: String = "approved") {
        db.collection("company_verification").add(
            mapOf("buyerId" to buyerId, "email" to email, "passwordHash" to hashPasswordSHA256(password, email), "status" to status)
        )
    }

    @Test fun submitVerification_refusesIncompleteOrInvalidInput() {
        val cases = listOf(
            form(passwordConfirm = "geheim124") to "Passwords do not match",
            form(password = "kurz", passwordConfirm = "kurz") to "Password must be at least 8 characters",
            form(email = "buyer.example.com") to "Invalid email address"
        )
        // Each case changes one field of an otherwise valid form and expects exactly that error
        // message.
        for ((states, message) in cases) {
            val errorMessage = mutableStateOf("")
            val isLoading = mutableStateOf(false)
            var verified = false
            // The states are passed in form's order: company, VAT id, address, contact, email,
            // phone, purpose, password and confirmation.
            SubmitVerificationAction(db, states[0], states[1], states[2], states[3], states[4], states[5], states[6], states[7], states[8],
                errorMessage, isLoading, context) { verified = true }.invoke()
            // Runs anything the action posted to the main looper before the state is read.
            ShadowLooper.idleMainLooper()
            assertEquals(message, errorMessage.value)
            // A refused form must leave loading off and never call the verified callback.
            assertFalse(isLoading.value || verified)
        }
        assertEquals(0, docs("company_verification").size)
    }

    /**
     * Every default is valid, so each case only overrides the field it is testing.
     */
    private fun form(
        companyName: String = "Muster GmbH", email: String = "buyer@example.com",
        password: String = "geheim123", passwordConfirm: String = "geheim123"
    ): List<MutableState<String>> = listOf(companyName, "DE123456789", "Musterstrasse 1", "Erika Muster", email, "+49 30 123456",
        "Marktforschung", password, passwordConfirm).map { mutableStateOf(it) }

    @Test fun passwordHash_sameForSamePasswordAndEmail_loginNeedsBoth() = runBlocking {
        val hash = hashPasswordSHA256("geheim123", "buyer@example.com")
        // The hash is deterministic for the same password and email, and changing either one
        // changes it.
        assertEquals(hash, hashPasswordSHA256("geheim123", "buyer@example.com"))
        assertNotEquals(hash, hashPasswordSHA256("geheim123", "other@example.com"))
        assertNotEquals(hash, hashPasswordSHA256("geheim124", "buyer@example.com"))

        registeredBuyer("buyer-1", "buyer@example.com", "geheim123")
        registeredBuyer("buyer-2", "pending@example.com", "geheim123", status = "pending")
        assertEquals("buyer-1", findApprovedBuyerId(db, "buyer@example.com", "geheim123"))
        assertNull(findApprovedBuyerId(db, "buyer@example.com", "geheim124"))
        assertNull(findApprovedBuyerId(db, "unknown@example.com", "geheim123"))
        // A matching password does not help a pending buyer; only approved entries are returned.
        assertNull(findApprovedBuyerId(db, "pending@example.com", "geheim123"))
    }
}
