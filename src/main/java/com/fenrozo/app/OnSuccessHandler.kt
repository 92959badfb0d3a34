/*
 * Completes a buyer registration once the Firestore document has been added. It stores the buyer's
 * login flags and identifiers in private preferences, triggers the welcome email, clears the
 * loading state, shows a confirmation toast and finally calls onVerified. The form values used in
 * the email are read from the shared MutableState objects when this callback runs, not when the
 * submission started.
 */
package com.fenrozo.app

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.google.firebase.firestore.DocumentReference

internal class OnSuccessHandler(
    private val context: Context,
    private val normalizedEmail: String,
    private val generatedBuyerId: String,
    private val onVerified: () -> Unit,
    private val companyName: MutableState<String>,
    private val vatId: MutableState<String>,
    private val contactPerson: MutableState<String>,
    private val contactPhone: MutableState<String>,
    private val isLoading: MutableState<Boolean>
) : Function1<DocumentReference, Unit> {
    override fun invoke(documentReference: DocumentReference) {
        context.getSharedPreferences("databridge", Context.MODE_PRIVATE).edit().apply {
            putBoolean("buyer_verified", true)
            putBoolean("buyer_logged_in", true)
            putString("buyer_id", generatedBuyerId)
            putString("buyer_email", normalizedEmail)
            // apply() writes to disk in the background but updates the in-memory preferences at
            // once, so code reached through onVerified already sees these keys.
            apply()
        }

        // Send confirmation email
        EmailManager.sendBuyerWelcomeEmail(
            buyerEmail = normalizedEmail,
            companyName = companyNameValue(companyName),
            vatId = vatIdValue(vatId),
            contactPerson = contactPersonValue(contactPerson),
            contactPhone = contactPhoneValue(contactPhone),
            buyerId = generatedBuyerId
        )

        setIsLoading(isLoading, false)
        Toast.makeText(context, "Account erstellt! Bestaetigungs-Email wurde gesendet.", Toast.LENGTH_LONG).show()
        onVerified()
    }
}
