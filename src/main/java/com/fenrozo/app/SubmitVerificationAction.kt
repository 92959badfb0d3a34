/*
 * Validates the buyer registration form and, if it passes, writes an approved buyer record to the
 * company_verification Firestore collection. All input and UI status lives in MutableState objects
 * shared with the form, read and written through helper accessors such as companyNameValue and
 * setErrorMessage. The checks run in a fixed order and stop at the first failure, leaving
 * isLoading untouched. On a valid form it sets isLoading, clears the error and builds the record.
 * It then hands completion to OnSuccessHandler or to an inline failure listener, and both of them
 * reset isLoading.
 */
package com.fenrozo.app

import android.content.Context
import androidx.compose.runtime.MutableState
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import java.util.Locale
import java.util.UUID

internal class SubmitVerificationAction(
    private val db: FirebaseFirestore,
    private val companyName: MutableState<String>,
    private val vatId: MutableState<String>,
    private val address: MutableState<String>,
    private val contactPerson: MutableState<String>,
    private val contactEmail: MutableState<String>,
    private val contactPhone: MutableState<String>,
    private val purpose: MutableState<String>,
    private val password: MutableState<String>,
    private val passwordConfirm: MutableState<String>,
    private val errorMessage: MutableState<String>,
    private val isLoading: MutableState<Boolean>,
    private val context: Context,
    private val onVerified: () -> Unit
) : Function0<Unit> {
    override fun invoke() {
        // Emptiness is checked by length only, so a field holding just spaces counts as filled.
        if (companyNameValue(companyName).length == 0 || vatIdValue(vatId).length == 0 || addressValue(address).length == 0 || contactPersonValue(contactPerson).length == 0 || contactEmailValue(contactEmail).length == 0 || contactPhoneValue(contactPhone).length == 0 || purposeValue(purpose).length == 0 || passwordValue(password).length == 0 || passwordConfirmValue(passwordConfirm).length == 0) {
            setErrorMessage(errorMessage, "Please fill all required fields")
            return
        }
        // Order matters: password "abc" with confirmation "abd" reports a mismatch, not the length
        // rule.
        if (passwordValue(password) != passwordConfirmValue(passwordConfirm)) {
            setErrorMessage(errorMessage, "Passwords do not match")
            return
        }
        if (passwordValue(password).length < 8) {
            setErrorMessage(errorMessage, "Password must be at least 8 characters")
            return
        }
        // Only the presence of '@' is checked, so "a@" passes.
        if (!contactEmailValue(contactEmail).contains("@")) {
            setErrorMessage(errorMessage, "Invalid email address")
            return
        }
        setIsLoading(isLoading, true)
        setErrorMessage(errorMessage, "")

        val normalizedEmail = contactEmailValue(contactEmail).trim().lowercase(Locale.ROOT)
        // This random UUID becomes the buyerId field, separate from the document ID that
        // Firestore's add assigns.
        val generatedBuyerId = UUID.randomUUID().toString()

        // Hash password with SHA-256
        val passwordHash = hashPasswordSHA256(passwordValue(password), normalizedEmail)

        // Auto-approved: Save as verified buyer directly
        val buyerData = HashMap<String, Any>().apply {
            put("buyerId", generatedBuyerId)
            put("companyName", companyNameValue(companyName))
            put("vatId", vatIdValue(vatId))
            put("address", addressValue(address))
            put("contactPerson", contactPersonValue(contactPerson))
            put("email", normalizedEmail)
            put("phone", contactPhoneValue(contactPhone))
            put("purpose", purposeValue(purpose))
            put("passwordHash", passwordHash)
            put("verified", true)
            // serverTimestamp is resolved by the server on write, so both times come from the
            // server clock.
            put("submittedAt", FieldValue.serverTimestamp())
            put("verifiedAt", FieldValue.serverTimestamp())
            put("verifiedBy", "auto")
            put("rejectionReason", "")
            put("status", "approved")
        }

        db.collection("company_verification").add(buyerData)
            .addOnSuccessListener(OnSuccessHandler(
                context, normalizedEmail, generatedBuyerId, onVerified,
                companyName, vatId, contactPerson, contactPhone, isLoading
            )).addOnFailureListener { e ->
                setIsLoading(isLoading, false)
                // If e.message is null, the string template inserts the text "null".
                setErrorMessage(errorMessage, "Submission failed: ${e.message}")
            }
    }
}
