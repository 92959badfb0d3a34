/*
 * Shared setup for the Robolectric tests: launchApp records every activity it starts, and
 * resetStandIns closes those, clears Firestore, auth and payment state, and starts the local HTTP
 * servers.
 */
package com.fenrozo.app

import com.fenrozo.standin.NominatimStandIn
import com.fenrozo.standin.PaymentBackendStandIn
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import androidx.test.core.app.ActivityScenario
import com.stripe.android.paymentsheet.PaymentSheet

private val openScenarios = mutableListOf<ActivityScenario<MainActivity>>()

/** Starts MainActivity; resetStandIns() closes it before the next test if the test did not. */
fun launchApp(): ActivityScenario<MainActivity> = ActivityScenario.launch(MainActivity::class.java).also { openScenarios += it }

/**
 * Empties the stand-ins' state, which lives as long as the test JVM, and closes the activities an
 * earlier test left open (their compositions would keep Compose from ever getting idle). Call it
 * in @Before.
 */
fun resetStandIns() {
    // runCatching keeps a scenario that fails to close from stopping the rest of the reset.
    openScenarios.forEach { runCatching { it.close() } }
    openScenarios.clear()
    FirebaseFirestore.getInstance().clearPersistence()
    FirebaseFirestore.getInstance().refuse = null
    FirebaseAuth.getInstance().reset()
    PaymentSheet.nextResult = null
    PaymentSheet.presented.clear()
    PaymentBackendStandIn.reset()
    PaymentBackendStandIn.start()
    // NominatimStandIn.start keeps a server that is already running and only sets its URL property
    // again.
    NominatimStandIn.start()
}
