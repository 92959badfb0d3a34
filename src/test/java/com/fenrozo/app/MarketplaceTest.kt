/*
 * Exercises the buyer marketplace end to end. setUp saves a logged-in buyer in SharedPreferences
 * and writes GPS and battery fixes into collected_data, so a launched MainActivity opens the
 * marketplace with data to search. The UI tests type a postcode, pick a radius and search, then
 * either buy a package or leave an email for later, checking what lands in Firestore and in
 * PaymentBackendStandIn. regionSearchBranches calls loadRegionCounts, regionSearch and
 * MarketplaceSearchAction directly on the same seed. Tests that keep a dialog open switch
 * Compose's clock to manual frames and drive it through until.
 */
package com.fenrozo.app

import android.content.Context
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.fenrozo.standin.PaymentBackendStandIn
import com.google.firebase.firestore.FirebaseFirestore
import com.stripe.android.paymentsheet.PaymentSheet
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

// A phone-sized screen, so the purchase dialog and the radius menu fit.
@Config(qualifiers = "w400dp-h900dp")
@RunWith(RobolectricTestRunner::class)
class MarketplaceTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    private val db = FirebaseFirestore.getInstance()

    @Before
    fun setUp() {
        resetStandIns()
        ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("databridge", Context.MODE_PRIVATE)
            .edit().putBoolean("buyer_logged_in", true).putString("buyer_id", "buyer-1").commit()
        // Two sellers near Munich's centre, one of them with a battery point too.
        fix("s1", "80331", 48.1372, 11.5755)
        fix("s1", "80331", 48.1380, 11.5760)
        fix("s2", "80469", 48.1300, 11.5750)
        fix("s1", "", 0.0, 0.0, "battery")
        // A spoofed fix carries no postcode and counts nowhere.
        fix("s2", "", 52.5323, 13.3846)
    }

    /**
     * Adds one collected_data document, with type defaulting to location. An empty plz writes an
     * empty dataJson; otherwise dataJson is a JSON object with postalCode and a fixed city.
     */
    private fun fix(user: String, plz: String, lat: Double, lng: Double, type: String = "location") = runBlocking {
        db.collection("collected_data").add(
            mapOf("userId" to user, "dataType" to type, "latitude" to lat, "longitude" to lng,
                "dataJson" to if (plz.isEmpty()) "" else """{"postalCode":"$plz","city":"Muenchen"}""")
        ).await()
    }

    private fun docs(collection: String) = runBlocking { db.collection(collection).get().await().documents }

    /**
     * Polls for up to ten seconds until at least one node shows the text, matching part of it when
     * substring is true.
     */
    private fun waitForText(text: String, substring: Boolean = false) = rule.waitUntil(10_000) {
        rule.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * Waits until all 27 packages are listed before typing, so the search runs on a seeded
     * catalogue. It does not wait for the search result.
     */
    private fun startAndSearch(plz: String, radius: String) {
        ActivityScenario.launch(MainActivity::class.java)
        waitForText("27 Pakete verfuegbar")
        rule.onNodeWithText("PLZ").performTextInput(plz)
        rule.onNodeWithText("Umkreis").performClick()
        rule.onNodeWithText(radius).performClick()
        rule.onNodeWithText("Suchen").performClick()
    }

    @Test
    fun buyerSearchesARegionAndBuysAPackage() {
        startAndSearch("80331", "10 km")
        // Four points from two sellers: the two s1 fixes, the s1 battery point and the one s2 fix.
        // The fix without a postcode is left out.
        waitForText("4 Punkte von 2 Sellern im Umkreis (Muenchen)")

        rule.onNode(hasScrollToIndexAction()).performScrollToNode(hasText("GPS Location Analytics"))
        // The button is picked by its parent having a GPS Location Analytics descendant, so the
        // tap hits that card's button and not another package's.
        rule.onNode(hasText("MyV Daten teilen und Datenpaket kaufen") and hasParent(hasAnyDescendant(hasText("GPS Location Analytics"))))
            .performClick()
        // 0.01 EUR a point: the 5 EUR minimum makes 500 points the smallest quantity.
        rule.onNodeWithText("• Datenpunkte: 500").assertExists()
        // At the minimum the minus button is disabled. Each plus adds one point, so 100 taps give
        // 600 points, and at 0.01 EUR a point the payment amount is 600 cents.
        rule.onNodeWithText("−").assertIsNotEnabled()
        repeat(100) { rule.onNodeWithText("+").performClick() }
        rule.onNodeWithText("Kaufen – ", substring = true).performClick()

        // Stand-in tasks and the PaymentSheet answer through the main looper.
        rule.waitUntil(10_000) { ShadowLooper.idleMainLooper(); ShadowToast.showedToast("Zahlung abgebrochen") }
        // The cancelled sheet still leaves one pending dataIntents record for buyer-1 with the
        // chosen quantity, along with one payment intent and one presented sheet.
        val intent = docs("dataIntents").single()
        assertEquals(600L, intent.getLong("quantity"))
        assertEquals("buyer-1", intent.getString("buyerId"))
        assertEquals("pending", intent.getString("status"))
        assertEquals(600, PaymentBackendStandIn.paymentIntents.single().getInt("amount"))
        assertEquals(1, PaymentSheet.presented.size)
    }

    @Test
    fun notifyCardRefusesAnAddressWithoutAtAndSavesAValidOne() {
        // Postcode 10115 has no seeded fix, so the search shows the empty-area text and the notify
        // card.
        startAndSearch("10115", "10 km")
        waitForText("Noch keine Daten in diesem Bereich")
        rule.onNodeWithText("z.B. name@mail.example").performTextInput("kein-at.example")
        rule.onNodeWithText("Anmelden").performClick()
        // An address without an at sign is refused with a toast before anything is written.
        assertEquals("Bitte gueltige E-Mail eingeben", ShadowToast.getTextOfLatestToast())
        assertTrue(docs("data_requests").isEmpty())

        rule.onNodeWithText("kein-at.example").performTextReplacement("markt@firma.example")
        rule.onNodeWithText("Anmelden").performClick()
        rule.waitUntil(10_000) { docs("data_requests").isNotEmpty() }
        val request = docs("data_requests").single()
        // The stored request keeps the typed email, the searched postcode, the radius as a Long
        // and the status open.
        assertEquals(listOf("markt@firma.example", "10115", 10L, "open"), listOf("email", "plz", "radius", "status").map { request.get(it) })
        rule.onNodeWithText("Benachrichtigung erhalten").assertDoesNotExist()
    }

    @Test
    fun regionSearchBranches() = runBlocking {
        // In 80331 the two location fixes of s1 count as GPS points from one user. The battery
        // point, whose own record has no postcode, counts there as the other point.
        val counts = loadRegionCounts(db)
        assertEquals(listOf("Muenchen", 2, 1, 1), counts["80331"]!!.run { listOf(city, gpsPoints, users, otherPoints) })
        val text = mutableStateOf("alt")
        val notify = mutableStateOf(true)
        // Runs regionSearch to completion and returns the result text with the notify flag, so
        // each branch fits in one assert.
        fun search(plz: String, radius: Int): Pair<String, Boolean> {
            runBlocking { regionSearch(counts, plz, { text.value = it }, radius, { notify.value = it }) }
            return text.value to notify.value
        }
        // Too short a PLZ or no radius only clears the result.
        for ((plz, radius) in listOf("803" to 10, "80331" to 0)) {
            text.value = "alt"; notify.value = true
            // Dispatchers.Unconfined starts a launched coroutine on this thread at once, so the
            // action's effect can be asserted on the next line.
            MarketplaceSearchAction(plz, radius, { text.value = it }, { notify.value = it }, CoroutineScope(Dispatchers.Unconfined), counts)()
            assertEquals("" to false, text.value to notify.value)
        }
        // 85748 Garching is not in the store: the Nominatim stand-in places it about 13 km north.
        assertEquals("4 Punkte von 2 Sellern im Umkreis (Muenchen)" to false, search("85748", 25))
        // The flag is reset to false first, so the true that follows must be set by the search
        // itself.
        notify.value = false
        assertEquals("Noch keine Daten in diesem Bereich" to true, search("85748", 10))
        assertEquals("PLZ nicht gefunden", search("00000", 100).first)
        // Looked-up postcodes are not added to the counts map; only the two seeded ones remain.
        assertEquals(setOf("80331", "80469"), counts.keys)
    }

    @Test
    fun filterDialogKeepsTheMinimumAndACanceledSheetRecordsNothing() {
        repeat(500) { fix("s3", "80331", 48.1, 11.5) }
        ActivityScenario.launch(MainActivity::class.java)
        waitForText("27 Pakete verfuegbar")
        rule.onNode(hasScrollToIndexAction()).performScrollToNode(hasText("GPS Location Analytics"))
        // Compose does not reach idle under Robolectric while this dialog is open: frames by hand.
        rule.mainClock.autoAdvance = false
        rule.onNode(hasText("Kaufen") and hasParent(hasAnyDescendant(hasText("GPS Location Analytics")))).performClick()
        until { rule.onAllNodesWithText("500").fetchSemanticsNodes().isNotEmpty() }
        // One point under the 500 minimum disables the buy button. Back at 500, the button reads
        // EUR 5.00 at 0.01 EUR a point.
        rule.onNodeWithText("500").performTextReplacement("499")
        until { rule.onAllNodesWithText("499").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("Jetzt kaufen", substring = true).assertIsNotEnabled()
        rule.onNodeWithText("499").performTextReplacement("500")
        until { rule.onAllNodesWithText("Jetzt kaufen (EUR 5.00)").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("Jetzt kaufen (EUR 5.00)").performClick()
        until { ShadowToast.showedToast("Zahlung abgebrochen") }
        val intent = PaymentBackendStandIn.paymentIntents.single()
        // Amount in cents and requested points are both 500, and the cancelled sheet writes no
        // purchases document.
        assertEquals(listOf(500, 500), listOf(intent.getInt("amount"), intent.getInt("requestedPoints")))
        assertTrue(docs("purchases").isEmpty())
    }

    /**
     * Steps frames by hand for up to ten seconds: each round idles the main looper by 16 ms,
     * advances the Compose clock one frame and sleeps 5 ms so other threads can run. Because
     * frames++ < 20 is checked first, at least 20 rounds run before a true condition can end the
     * loop. The condition is then asserted once more, so a timeout fails the test.
     */
    private fun until(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        var frames = 0
        while ((frames++ < 20 || !condition()) && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(16, java.util.concurrent.TimeUnit.MILLISECONDS)
            rule.mainClock.advanceTimeByFrame()
            Thread.sleep(5)
        }
        assertTrue(condition())
    }
}
