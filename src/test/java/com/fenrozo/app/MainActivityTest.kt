/*
 * Drives MainActivity under Robolectric through its start paths. launchApp opens the activity, the
 * empty compose rule attaches to it, and the shared Firestore instance is read back to check what
 * start-up wrote. Each test begins from resetStandIns. The tests check sign-in and catalogue
 * seeding on a first start, that an existing catalogue is only topped up, and that saved
 * SharedPreferences keys pick the start screen.
 */
package com.fenrozo.app

import android.content.Context
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    private val db = FirebaseFirestore.getInstance()

    @Before
    fun setUp() = resetStandIns()

    /**
     * Blocks on the query and compares the ids of every catalogue document as a set, so order
     * never matters to the asserts.
     */
    private fun packageIds() = runBlocking {
        db.collection("marketplace_packages").get().await().documents.map { it.id }.toSet()
    }

    @Test
    fun firstStartSignsInSeedsPackagesAndShowsOnboarding() {
        launchApp().use {
            rule.waitForIdle()
            // A first start leaves a signed-in Firebase user and writes the whole catalogue of 27
            // packages before the onboarding text appears.
            assertNotNull(FirebaseAuth.getInstance().currentUser)
            assertEquals(27, packageIds().size)
            rule.onNodeWithText("Willkommen bei DataBridge").assertExists()
            // Two Weiter taps and then Los geht's step through the onboarding pages to the usage
            // choice.
            rule.onNodeWithText("Weiter").performClick()
            rule.onNodeWithText("Weiter").performClick()
            rule.onNodeWithText("Los geht's").performClick()
            rule.onNodeWithText("Wie moechtest du DataBridge nutzen?").assertExists()
        }
    }

    @Test
    fun existingCatalogueOnlyGetsTheMissingNewerPackages() {
        runBlocking { db.collection("marketplace_packages").document("gps_location_basic").set(mapOf("id" to "gps_location_basic", "totalDataPoints" to 500)).await() }
        // Offline, the read fails instead of answering from the empty local cache, so nothing is seeded over the catalogue.
        db.refuse = { path, write -> !write && path == "marketplace_packages" }
        launchApp().use { rule.waitForIdle() }
        db.refuse = null
        assertEquals(setOf("gps_location_basic"), packageIds())
        // Once reads work again, start-up finds one package already there and adds only the five
        // missing ones. The existing document's 500 stays untouched.
        launchApp().use { rule.waitForIdle() }
        assertEquals(500L, runBlocking { db.collection("marketplace_packages").document("gps_location_basic").get().await().getLong("totalDataPoints") })
        val ids = packageIds()
        assertEquals(6, ids.size)
        assertEquals(
            setOf("gps_location_basic", "activity_recognition", "speed_test", "mobility_bundle", "device_health_bundle", "connectivity_bundle"),
            ids
        )
    }

    @Test
    fun savedPrefsChooseTheStartScreen() {
        val prefs = ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("databridge", Context.MODE_PRIVATE)
        prefs.edit().putString("user_id", "seller-1").commit()
        launchApp().use {
            rule.onNodeWithText("Uebersicht").assertExists()
            rule.onNodeWithText("Willkommen bei DataBridge").assertDoesNotExist()
        }
        // With both keys set, the buyer flag wins: the marketplace opens instead of the seller
        // overview.
        prefs.edit().putBoolean("buyer_logged_in", true).commit()
        launchApp().use {
            rule.onNodeWithText("DataBridge Marktplatz").assertExists()
        }
    }
}
