package com.fenrozo.app

import com.fenrozo.standin.PaymentBackendStandIn
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.stripe.android.paymentsheet.PaymentSheet

/** Empties the stand-ins' state, which lives as long as the test JVM. Call it in @Before. */
fun resetStandIns() {
    FirebaseFirestore.getInstance().clearPersistence()
    FirebaseAuth.getInstance().reset()
    PaymentSheet.nextResult = null
    PaymentSheet.presented.clear()
    PaymentBackendStandIn.reset()
    PaymentBackendStandIn.start()
}
