/*
 * Robolectric tests for the seller side of the app, run in one JVM against the Firestore instance,
 * the databridge preferences and shadowed system services. Before each test, resetStandIns runs
 * and the preferences are cleared. Each test then seeds user u1 through createSellerUser, drives
 * MainActivity's Compose screens and checks the Firestore documents that the screens and
 * DataCollectionService write. Collection is driven by hand: collectDue is called with a chosen
 * time, usually one or two days ahead, rather than on a schedule. AchievementManager and
 * TapCounterClick are also checked directly as plain functions.
 */
package com.fenrozo.app

import android.Manifest
import android.app.Notification
import android.content.ComponentName
import android.os.Process
import android.provider.Settings
import android.service.notification.StatusBarNotification
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.BatteryManager
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SellerMainTest {
    /**
     * The empty rule launches no activity, so each test can seed Firestore before launchApp
     * composes the first screen.
     */
    @get:Rule val rule = createEmptyComposeRule()
    private val app: Context = ApplicationProvider.getApplicationContext()
    private val db = FirebaseFirestore.getInstance()
    private val prefs = app.getSharedPreferences("databridge", Context.MODE_PRIVATE)

    @Before fun setUp() {
        resetStandIns()
        // commit writes synchronously, so the clearing is finished before the test body reads
        // service_enabled.
        prefs.edit().clear().commit()
    }

    /** The seller as createSellerUser writes it, with [extra] fields on top. */
    private fun seller(vararg extra: Pair<String, Any>) = runBlocking {
        // No phone verification, no survey, and the completion callback is ignored; the flag
        // passed last is the creating state the function works with.
        createSellerUser("dev", "hash1", "", "ABC123", false, false, "", "", "", db, "u1", prefs, {}, app, mutableStateOf(true))
        // The extra fields are merged afterwards with update, so they overwrite whatever
        // createSellerUser wrote for the same keys.
        if (extra.isNotEmpty()) db.collection("users").document("u1").update(extra.toMap()).result
    }

    /**
     * Task.result is read without awaiting, which holds only if the task has already finished when
     * it is returned; points and seller rely on the same.
     */
    private fun user() = db.collection("users").document("u1").get().result
    private fun points(type: String) = db.collection("collected_data").whereEqualTo("userId", "u1")
        .whereEqualTo("dataType", type).get().result.documents

    /**
     * Enables the GPS provider before simulating, so the shadowed LocationManager reports the fix;
     * its time is the current clock, and isMock marks it as coming from a mock provider.
     */
    private fun fix(lat: Double, lng: Double, accuracy: Float = 10f, mock: Boolean = false) {
        val location = Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat; longitude = lng; this.accuracy = accuracy; time = System.currentTimeMillis(); isMock = mock
        }
        val lm = shadowOf(app.getSystemService(LocationManager::class.java))
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        lm.simulateLocation(location)
    }

    private fun switchOf(name: String) = isToggleable() and hasAnySibling(hasText(name))
    /**
     * The VerticalScrollAxisRange filter narrows the search to the vertical scroller, since onNode
     * needs exactly one match before it can scroll to the target.
     */
    private fun scrollTo(matcher: SemanticsMatcher) =
        rule.onNode(hasScrollAction() and SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange)).performScrollToNode(matcher)

    /**
     * Battery and GPS switched on plus start must give activeDataTypes exactly
     * ["battery","location"] (list equality is order-sensitive), service_enabled true and a
     * started service intent carrying user_id u1.
     */
    @Test fun sourcesSwitchedOn_collectionWritesOnlyThemUntilStopped() {
        seller()
        shadowOf(app as android.app.Application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(app.getSystemService(BatteryManager::class.java)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 80)
        fix(52.52, 13.40, mock = true)
        launchApp()
        // At least one composed switch means the seller screen has loaded.
        rule.waitUntil(10_000) { rule.onAllNodes(isToggleable()).fetchSemanticsNodes().isNotEmpty() }
        scrollTo(switchOf("Battery Monitoring")); rule.onNode(switchOf("Battery Monitoring")).performClick()
        scrollTo(switchOf("GPS Location Analytics")); rule.onNode(switchOf("GPS Location Analytics")).performClick()
        scrollTo(hasText("Datenerfassung starten")); rule.onNodeWithText("Datenerfassung starten").performClick()
        rule.waitUntil { user().get("activeDataTypes") == listOf("battery", "location") }
        assertTrue(prefs.getBoolean("service_enabled", false))
        val intent = shadowOf(app as android.app.Application).nextStartedService
        assertEquals("u1", intent.getStringExtra("user_id"))

        // The service is built from the very intent the app started, so startCommand sees the
        // user_id extra.
        val controller = Robolectric.buildService(DataCollectionService::class.java, intent).create().startCommand(0, 1)
        // The fix was set with mock = true, so the single location point is stored unvalidated,
        // and the user gets one spoofing attempt and accountBlocked true.
        rule.waitUntil(10_000) { points("battery").size == 1 && points("location").size == 1 }
        assertEquals(2, db.collection("collected_data").get().result.size())
        assertFalse(points("location")[0].getBoolean("validated")!!)
        assertEquals(1L, user().getLong("spoofingAttempts"))
        assertTrue(user().getBoolean("accountBlocked")!!)

        // collectDue runs only after Firestore shows the battery switch off, so the service reads
        // the new list: a day later it adds a location point (2) but no battery point (still 1).
        scrollTo(switchOf("Battery Monitoring")); rule.onNode(switchOf("Battery Monitoring")).performClick()
        rule.waitUntil { user().get("activeDataTypes") == listOf("location") }
        runBlocking { controller.get().collectDue("u1", System.currentTimeMillis() + 86_400_000L) }
        assertEquals(1, points("battery").size)
        assertEquals(2, points("location").size)

        // After stop, service_enabled is false, the stop request names DataCollectionService, and
        // the next collectDue makes the service stop itself.
        scrollTo(hasText("Datenerfassung stoppen")); rule.onNodeWithText("Datenerfassung stoppen").performClick()
        assertFalse(prefs.getBoolean("service_enabled", true))
        assertEquals(DataCollectionService::class.java.name, shadowOf(app as android.app.Application).nextStoppedService.component?.className)
        runBlocking { controller.get().collectDue("u1", System.currentTimeMillis() + 2 * 86_400_000L) }
        assertTrue(shadowOf(controller.get()).isStoppedBySelf)
        controller.destroy()
    }

    /**
     * The notification is counted by NotificationStatsService, but collectDue writes no
     * notifications point until the listener component has been granted access.
     */
    @Test fun notificationsSource_countsByAppAndCategoryOnceAccessIsGranted() {
        seller("activeDataTypes" to listOf("notifications"))
        prefs.edit().putBoolean("service_enabled", true).commit()
        val service = Robolectric.buildService(DataCollectionService::class.java).create().get()
        val mail = Notification.Builder(app, "mail").setCategory(Notification.CATEGORY_EMAIL).setContentText("geheim").build()
        Robolectric.buildService(NotificationStatsService::class.java).create().get()
            .onNotificationPosted(StatusBarNotification("com.mail", "com.mail", 1, null, 0, 0, 0, mail, Process.myUserHandle(), 0L))
        runBlocking { service.collectDue("u1", System.currentTimeMillis()) }
        assertTrue(points("notifications").isEmpty()) // no notification access yet

        // Android keeps granted notification-listener access in this secure setting as flattened
        // component names, so writing the service's name grants it.
        Settings.Secure.putString(app.contentResolver, "enabled_notification_listeners", ComponentName(app, NotificationStatsService::class.java).flattenToString())
        runBlocking { service.collectDue("u1", System.currentTimeMillis() + 86_400_000L) }
        // The exact string match also shows that the content text "geheim" is not stored; only the
        // total and the counts per package and category are.
        assertEquals("""{"total":1,"apps":[{"app":"com.mail","category":"email","count":1}]}""", points("notifications").single().getString("dataJson"))
    }

    @Test fun overviewShowsTrustLevelAndReferral_copyAndShare() {
        // 250 lies between the bronze threshold (200) and the silver one (350) that are checked
        // below, so the overview must show the bronze label and the user's badge field must read
        // bronze.
        seller("trustScore" to 80, "totalEarned" to 250.0)
        val scenario = launchApp()
        rule.onNodeWithText("Uebersicht").performClick()
        rule.waitUntil(10_000) { rule.onAllNodesWithText("Trust Score: 80 / 100").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("\uD83E\uDD49 Bronze Seller").assertExists()
        assertEquals("bronze", user().getString("badge"))
        scrollTo(hasText("ABC123")); rule.onNodeWithText("ABC123").assertExists()
        // onNodeWithText matches the whole text by default, so the leading space is part of the
        // label.
        rule.onNodeWithText(" Kopieren").performClick()
        assertEquals("ABC123", app.getSystemService(ClipboardManager::class.java)!!.primaryClip!!.getItemAt(0).text)
        rule.onNodeWithText(" Teilen").performClick()
        scenario.onActivity { assertEquals(Intent.ACTION_CHOOSER, shadowOf(it).nextStartedActivity.action) }
        scrollTo(hasText("Verifizieren")); rule.onNodeWithText("Verifizieren").performClick()
        rule.onNodeWithText("Email verifizieren").assertExists()
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        rule.onNodeWithText("Login").performClick()
        // A Login text without a click action must exist, a different node from the clickable one
        // just pressed.
        rule.onNode(hasText("Login") and !hasClickAction()).assertExists()
    }

    @Test fun fiveQuickTapsAndPasswordOpenAdminPanel() {
        seller("totalEarned" to 12.5)
        launchApp()
        // Of the two nodes with this text, the second (index 1) is tapped; five quick taps open
        // the password dialog, the rule the TapCounterClick test pins down.
        repeat(5) { rule.onAllNodesWithText("Daten bereitstellen")[1].performClick() }
        rule.onNode(hasSetTextAction()).performTextInput("falsch")
        rule.onNodeWithText("Oeffnen").performClick()
        assertEquals("❌ Falsches Passwort!", ShadowToast.getTextOfLatestToast())
        rule.onNode(hasSetTextAction()).performTextClearance()
        rule.onNode(hasSetTextAction()).performTextInput("ADMIN_PASSWORD_PLACEHOLDER")
        rule.onNodeWithText("Oeffnen").performClick()
        rule.onNodeWithText("Admin Panel").assertExists()
        rule.waitUntil(10_000) { rule.onAllNodesWithText("27").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("12.50 EUR").assertExists() // the sellers' totalEarned
    }

    /**
     * Badge thresholds are 200, 350 and 500, each inclusive: 199.99 gives no badge.
     */
    @Test fun achievements_badgeProgressAndBonusThresholds() {
        assertNull(AchievementManager.getBadge(199.99))
        assertEquals(AchievementManager.Badge.BRONZE, AchievementManager.getBadge(200.0))
        assertEquals(AchievementManager.Badge.SILVER, AchievementManager.getBadge(350.0))
        assertEquals(AchievementManager.Badge.GOLD, AchievementManager.getBadge(500.0))
        // 275 lies halfway from bronze at 200 to silver at 350: (275-200)/(350-200) = 0.5, with
        // 350-275 = 75 still to go.
        assertEquals(BadgeProgress(0.5f, 75.0, AchievementManager.Badge.SILVER, 275.0), AchievementManager.getBadgeProgress(275.0, "bronze"))
        // At gold there is no next badge: progress 1, nothing left, next null.
        assertEquals(BadgeProgress(1.0f, 0.0, null, 600.0), AchievementManager.getBadgeProgress(600.0, "gold"))
        // 0.5 and 250 at an amount of 250 fit a threshold of 500, the amount at which
        // checkAndAwardAchievements below grants 25.
        assertEquals(BonusProgress(0.5f, 250.0, 25.0, false), AchievementManager.getBonusProgress(250.0, false))
        // The unlocked flag passed in decides, even at an amount of only 100.
        assertTrue(AchievementManager.getBonusProgress(100.0, true).bonusUnlocked)
        seller("totalEarned" to 500.0)
        // At 500, one call awards gold and adds the 25 bonus to totalEarned (525) and
        // actualEarnings (25); the second call finds both done and awards nothing.
        val first = runBlocking { AchievementManager.checkAndAwardAchievements("u1", db) }
        assertTrue(first.badgeAwarded && first.bonusGranted)
        assertEquals("gold", user().getString("badge"))
        assertEquals(525.0, user().getDouble("totalEarned")!!, 0.0)
        assertEquals(25.0, user().getDouble("actualEarnings")!!, 0.0)
        val second = runBlocking { AchievementManager.checkAndAwardAchievements("u1", db) }
        assertFalse(second.badgeAwarded || second.bonusGranted)
    }

    /**
     * Four quick taps, then last is moved 2000 ms back: the fifth tap counts as too slow and
     * restarts the count at 1 instead of opening the dialog; four more quick taps reach 5, open
     * the dialog and reset the count to 0.
     */
    @Test fun tapCounter_needsFiveTapsEachWithinTwoSeconds() {
        val last = mutableStateOf(0L); val count = mutableStateOf(0); val dialog = mutableStateOf(false)
        val tap = TapCounterClick(last, count, dialog)
        repeat(4) { tap() }
        last.value = System.currentTimeMillis() - 2_000
        tap()
        assertEquals(1, count.value)
        assertFalse(dialog.value)
        repeat(4) { tap() }
        assertTrue(dialog.value)
        assertEquals(0, count.value)
    }

    @Test fun gpsChecks_decideWhetherAFixIsStoredAsValid() {
        seller("activeDataTypes" to listOf("location"))
        prefs.edit().putBoolean("service_enabled", true).commit()
        shadowOf(app as android.app.Application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val service = Robolectric.buildService(DataCollectionService::class.java).create().get()
        val t = System.currentTimeMillis()
        // Runs are spaced 20 minutes apart (1_200_000 ms) in the time handed to collectDue, while
        // the fixes carry real clock times only milliseconds apart.
        fun collect(step: Int) = runBlocking { service.collectDue("u1", t + step * 1_200_000L) }
        fix(52.52, 13.40); collect(0)
        // Makes the second fix's time later than the first's.
        Thread.sleep(20)
        fix(48.14, 11.58); collect(1)   // Munich a moment after Berlin
        fix(52.52, 13.40, accuracy = 500f); collect(2)
        // Each point is keyed by latitude and accuracy; associate would merge points with equal
        // keys, but the three expected keys differ, so all three must be present.
        val stored = points("location").associate {
            (it.getDouble("latitude") to it.getDouble("accuracy")) to (it.getBoolean("validated") to it.getDouble("validationScore"))
        }
        // Only the Berlin fix at 10 m is valid with score 1.0; the Munich jump and the 500 m fix
        // are kept but unvalidated at 0.8, and only one of them counts as a spoofing attempt.
        assertEquals(mapOf((52.52 to 10.0) to (true to 1.0), (48.14 to 10.0) to (false to 0.8), (52.52 to 500.0) to (false to 0.8)), stored)
        assertEquals(1L, user().getLong("spoofingAttempts"))
    }
}
