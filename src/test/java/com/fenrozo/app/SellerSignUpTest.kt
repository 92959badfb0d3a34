/*
 * Robolectric tests for seller sign-up: the onboarding pages, the consent step with its legal
 * pages, the demographic survey, the permissions screen and account creation in createSellerUser.
 * The UI tests start from launchToConsent and finish by reading the users and devices collections
 * and the databridge preferences, awaiting each Firestore task. Every activity launched here is
 * kept in scenarios and closed in @After, and resetStandIns empties the shared state before each
 * test. The last tests call createSellerUser directly to pin the trust score, the survey bonus,
 * the device list and the error path.
 */
package com.fenrozo.app

import android.Manifest
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.provider.Settings
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SellerSignUpTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    private val db = FirebaseFirestore.getInstance()
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val prefs = context.getSharedPreferences("databridge", Context.MODE_PRIVATE)

    private val scenarios = mutableListOf<ActivityScenario<MainActivity>>()

    @Before
    fun setUp() = resetStandIns()

    // No activity outlives its test.
    @After
    fun closeActivities() = scenarios.forEach { it.close() }

    private fun launch() = launchApp().also { scenarios += it }

    /**
     * performScrollTo brings the node on screen before any click, and it fails unless exactly one
     * node has that text.
     */
    private fun text(t: String) = rule.onNodeWithText(t).performScrollTo()
    private fun tap(t: String) = text(t).performClick()
    private fun users() = runBlocking { db.collection("users").get().await().documents }
    /**
     * path is collection/document with a single slash, e.g. devices/hash-1.
     */
    private fun doc(path: String) = runBlocking { db.collection(path.substringBefore('/')).document(path.substringAfter('/')).get().await() }

    /** A new user pages through the onboarding and chooses to provide data. */
    private fun launchToConsent(): ActivityScenario<MainActivity> {
        val scenario = launch()
        rule.onNodeWithText("Weiter").performClick()
        rule.onNodeWithText("Weiter").performClick()
        rule.onNodeWithText("Los geht's").performClick()
        rule.onNodeWithText("Daten bereitstellen").performClick()
        return scenario
    }

    /**
     * onActivity runs its block before returning, so activity is set by the time it is read.
     */
    private fun ActivityScenario<MainActivity>.activity(): MainActivity {
        lateinit var activity: MainActivity
        onActivity { activity = it }
        return activity
    }

    /**
     * Ticks both boxes and confirms, the shortest way past consent.
     */
    private fun consent() {
        tap("Ich bin mindestens 16 Jahre alt.")
        tap("Ich willige in die Erfassung und den Verkauf meiner anonymisierten Geraetedaten ein (DSGVO) und akzeptiere die AGB und die Datenschutzerklaerung.")
        tap("Zustimmen und weiter")
    }

    /**
     * A state write from outside Compose (system back, a permission answer) is applied by Compose's
     * global snapshot manager, which stops running after the first Robolectric test of a JVM.
     */
    private fun outsideCompose(action: () -> Unit) {
        action()
        Snapshot.sendApplyNotifications()
    }

    /**
     * The account exists once a user document is written and user_id is stored; the permissions
     * screen follows.
     */
    private fun awaitPermissions() = rule.waitUntil(10_000) { users().isNotEmpty() && prefs.contains("user_id") }

    @Test
    fun newSellerConsentsAnswersTheSurveyAndRestartsAtSellerMain() {
        val scenario = launchToConsent()
        // Disabled while no box is ticked.
        text("Zustimmen und weiter").assertIsNotEnabled()
        tap("Ich bin mindestens 16 Jahre alt.")
        tap("AGB")
        rule.onNodeWithText(AGB_TEXT).assertExists()
        rule.onNodeWithContentDescription("Zurueck").performClick()
        // The tick set before the AGB visit is still there.
        text("Zustimmen und weiter").assertIsNotEnabled()
        tap("Ich willige in die Erfassung und den Verkauf meiner anonymisierten Geraetedaten ein (DSGVO) und akzeptiere die AGB und die Datenschutzerklaerung.")
        text("Zustimmen und weiter").assertIsEnabled().performClick()
        tap("Weiblich")
        // The code typed into the optional referral field must end up in referredByCode.
        text("Empfehlungscode (optional)").performTextInput("FRIEND12")
        tap("Weiter")
        // Submit stays disabled until both an age range and a job status are picked.
        text("Umfrage absenden").assertIsNotEnabled()
        tap("25-34")
        tap("Angestellt")
        tap("Umfrage absenden")
        awaitPermissions()
        rule.onNodeWithText("Berechtigungen").assertExists()

        val user = users().single()
        assertEquals(user.id, prefs.getString("user_id", null))
        assertEquals("Weiblich", user.getString("gender"))
        assertEquals("FRIEND12", user.getString("referredByCode"))
        assertEquals(8, user.getString("referralCode")!!.length)
        assertEquals(true, user.getBoolean("surveyCompleted"))
        assertEquals("25-34", user.getString("ageRange"))
        assertEquals("Angestellt", user.getString("jobStatus"))
        // 20 because the phone is not verified and 0.15 because the survey was completed; the
        // direct calls below show 40 with phone verification and 0.0 without a survey.
        assertEquals(20L, user.getLong("trustScore"))
        assertEquals(0.15, user.getDouble("demographicBonus")!!, 1e-9)
        assertEquals("seller", user.getString("userType"))
        val hash = user.getString("deviceHash")!!
        // The stored deviceHash must equal what DeviceFingerprint computes for this activity, and
        // devices/{hash} must list exactly this user.
        assertEquals(DeviceFingerprint.getDeviceHash(scenario.activity()), hash)
        assertEquals(listOf(user.id), doc("devices/$hash").get("userIds"))

        rule.onNodeWithText("Weiter").performClick()
        rule.onNodeWithText("DataBridge").assertExists()
        // Removed from scenarios before closing so that @After does not close it again; the
        // relaunch must open on the main screen, not on onboarding.
        scenarios.removeAt(0).close()
        launch()
        rule.onNodeWithText("DataBridge").assertExists()
        rule.onNodeWithText("Willkommen bei DataBridge").assertDoesNotExist()
    }

    @Test
    fun permissionsScreenAsksRuntimePermissionsAndOpensSettings() {
        val scenario = launchToConsent()
        consent()
        tap("Weiter")
        // Skipping the survey still creates the account, with surveyCompleted false.
        tap("Ueberspringen")
        awaitPermissions()
        assertEquals(false, users().single().getBoolean("surveyCompleted"))

        text("Mikrofon").assert(hasText("Erteilen"))
        val activity = scenario.activity()
        val shadow = shadowOf(activity)
        // The ungranted row shows Erteilen, and tapping it issues a runtime request for
        // RECORD_AUDIO only.
        tap("Mikrofon")
        val request = shadow.lastRequestedPermission
        assertEquals(listOf(Manifest.permission.RECORD_AUDIO), request.requestedPermissions.toList())
        // The user allows it in the system dialog.
        shadowOf(activity.application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // The result callback is invoked by hand, as the system would invoke it, inside
        // outsideCompose so that the row changes to Erteilt.
        outsideCompose { activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED)) }
        text("Mikrofon").assert(hasText("Erteilt"))
        tap("Standortzugriff (GPS)")
        assertEquals(
            listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
            shadow.lastRequestedPermission.requestedPermissions.toList()
        )
        // Once the permission is granted, tapping the row opens the app's details settings instead
        // of asking again.
        tap("Mikrofon")
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadow.nextStartedActivity.action)
        // Special-access rows open their settings pages; the battery row passes the package as a
        // package: URI.
        tap("App-Nutzungszugriff")
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadow.nextStartedActivity.action)
        tap("Akku-Optimierung deaktivieren")
        val battery = shadow.nextStartedActivity
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, battery.action)
        assertEquals("package:com.fenrozo.app", battery.dataString)
        // These rows are only checked to exist; their taps are not exercised here.
        listOf("Benachrichtigungen", "Bluetooth", "Koerperliche Aktivitaet").forEach { text(it).assertExists() }
        rule.onNodeWithText("Weiter").performClick()
        rule.onNodeWithText("DataBridge").assertExists()
    }

    @Test
    fun legalPagesOpenFromTheConsentStepAndWithoutConsentNoAccountIsMade() {
        val activity = launchToConsent().activity()
        // For each legal page: open it from the consent step, find its text, press system back and
        // land on Einwilligung again.
        mapOf("Datenschutz" to DATENSCHUTZ_TEXT, "Impressum" to IMPRESSUM_TEXT, "Anleitung" to ANLEITUNG_TEXT).forEach { (link, content) ->
            tap(link)
            rule.onNodeWithText(content).assertExists()
            outsideCompose { activity.onBackPressedDispatcher.onBackPressed() }
            rule.onNodeWithText("Einwilligung").assertExists()
        }
        tap("Ich bin mindestens 16 Jahre alt.")
        // One ticked box keeps the button disabled; Zurueck then leaves consent for the role
        // choice without writing a user or user_id.
        text("Zustimmen und weiter").assertIsNotEnabled()
        tap("Zurueck")
        rule.onNodeWithText("Wie moechtest du DataBridge nutzen?").assertExists()
        assertTrue(users().isEmpty())
        assertTrue(!prefs.contains("user_id"))
    }

    /**
     * Survey answers are passed only when surveyDone; completed gathers what onComplete receives,
     * and creating must end false even when the write fails.
     */
    private fun create(userId: String, phoneVerified: Boolean, surveyDone: Boolean, prefs: SharedPreferences = this.prefs): List<String> {
        val completed = mutableListOf<String>()
        val creating = mutableStateOf(true)
        runBlocking {
            createSellerUser(
                "device-1", "hash-1", "", "CODE$userId", phoneVerified, surveyDone,
                if (surveyDone) "35-44" else "", if (surveyDone) "Rentner" else "", "",
                db, userId, prefs, { completed += it }, context, creating
            )
        }
        assertEquals(false, creating.value)
        return completed
    }

    @Test
    fun trustScoreFollowsPhoneVerificationAndBonusFollowsSurvey() {
        // onComplete receives "seller" once per account.
        assertEquals(listOf("seller"), create("u1", phoneVerified = true, surveyDone = false))
        assertEquals(listOf("seller"), create("u2", phoneVerified = false, surveyDone = true))
        val u1 = doc("users/u1")
        val u2 = doc("users/u2")
        assertEquals(40L, u1.getLong("trustScore"))
        assertEquals(0.0, u1.getDouble("demographicBonus")!!, 0.0)
        assertEquals(20L, u2.getLong("trustScore"))
        assertEquals(0.15, u2.getDouble("demographicBonus")!!, 1e-9)
        assertEquals(true, u2.getBoolean("surveyCompleted"))
        // The second account on the same device joins the first in devices/{hash}.
        assertEquals(listOf("u1", "u2"), doc("devices/hash-1").get("userIds"))
        // user_id holds the account created last.
        assertEquals("u2", prefs.getString("user_id", null))
    }

    @Test
    fun failedWriteShowsTheErrorAndDoesNotComplete() {
        // Delegates everything to prefs except edit, which throws. createSellerUser therefore
        // fails: the message shows up after "Fehler: " in a toast, onComplete is never called and
        // no user_id is stored.
        val failing = object : SharedPreferences by prefs {
            override fun edit(): SharedPreferences.Editor = throw IllegalStateException("Speicher voll")
        }
        assertTrue(create("u3", phoneVerified = false, surveyDone = false, prefs = failing).isEmpty())
        assertEquals("Fehler: Speicher voll", ShadowToast.getTextOfLatestToast())
        assertTrue(!prefs.contains("user_id"))
    }
}
