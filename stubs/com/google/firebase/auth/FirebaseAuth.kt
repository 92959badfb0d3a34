// Stand-in for Firebase Auth (a sign-in service that can't be had here): accounts are kept in
// memory, with only the members the app calls. No mail and no SMS is sent: the links a real mail
// would carry are completed by a test's own call (verifyEmail), the code a real SMS would carry is
// read by a test's own call (sentSmsCode).
package com.google.firebase.auth

import android.app.Activity
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseException
import java.util.UUID
import java.util.concurrent.TimeUnit

/**
 * Carries only a message; the SDK's FirebaseAuthException also takes an error code, read back with
 * getErrorCode().
 */
class FirebaseAuthException(message: String) : FirebaseException(message)

class FirebaseUser internal constructor(
    val uid: String,
    val email: String?,
    internal val password: String?
) {
    internal var verifiedOnServer = false

    /** Read at the last reload, as the real SDK caches it. */
    var isEmailVerified: Boolean = false
        private set

    /** Checks the SMS code of a phone credential, as linking it to this user does. */
    fun linkWithCredential(credential: AuthCredential): Task<AuthResult> {
        // Only the code is checked: the SDK also adds the phone number to this user as a sign-in
        // method and fails when another account already has it.
        FirebaseAuth.getInstance().checkPhoneCredential(credential as PhoneAuthCredential)
            ?: return Tasks.forException(FirebaseAuthException(INVALID_CODE))
        return Tasks.forResult(AuthResult(this))
    }

    fun reload(): Task<Void?> {
        isEmailVerified = verifiedOnServer
        return Tasks.forResult(null)
    }

    fun sendEmailVerification(): Task<Void?> {
        if (email == null) return Tasks.forException(FirebaseAuthException("This user has no email address"))
        FirebaseAuth.getInstance().sentMails += "verify:$email"
        return Tasks.forResult(null)
    }
}

class AuthResult internal constructor(val user: FirebaseUser?)

/**
 * Every Task here is already complete when it is returned, where the SDK's tasks complete later,
 * once the service has answered.
 */
class FirebaseAuth private constructor() {
    private val accounts = mutableMapOf<String, FirebaseUser>()

    /** What a real service would have mailed: "verify:<email>" and "reset:<email>". */
    val sentMails = mutableListOf<String>()

    /** Open phone verifications: verification id to (phone number, SMS code). */
    private val phoneVerifications = mutableMapOf<String, Pair<String, String>>()

    var currentUser: FirebaseUser? = null
        private set

    fun signInAnonymously(): Task<AuthResult> {
        val user = FirebaseUser(newUid(), null, null)
        currentUser = user
        return Tasks.forResult(AuthResult(user))
    }

    fun createUserWithEmailAndPassword(email: String, password: String): Task<AuthResult> = synchronized(accounts) {
        val key = email.trim().lowercase()
        when {
            // Any string with an @ passes here; the SDK refuses more malformed addresses than
            // that.
            !key.contains("@") -> Tasks.forException(FirebaseAuthException("The email address is badly formatted."))
            password.length < 6 -> Tasks.forException(FirebaseAuthException("The given password is invalid. [ Password should be at least 6 characters ]"))
            accounts.containsKey(key) -> Tasks.forException(FirebaseAuthException("The email address is already in use by another account."))
            else -> {
                val user = FirebaseUser(newUid(), key, password)
                accounts[key] = user
                currentUser = user
                Tasks.forResult(AuthResult(user))
            }
        }
    }

    fun signInWithEmailAndPassword(email: String, password: String): Task<AuthResult> = synchronized(accounts) {
        val user = accounts[email.trim().lowercase()]
        if (user == null || user.password != password) {
            Tasks.forException(FirebaseAuthException("The supplied auth credential is incorrect, malformed or has expired."))
        } else {
            user.reload()
            currentUser = user
            Tasks.forResult(AuthResult(user))
        }
    }

    fun sendPasswordResetEmail(email: String): Task<Void?> = synchronized(accounts) {
        val key = email.trim().lowercase()
        if (!accounts.containsKey(key)) {
            Tasks.forException(FirebaseAuthException("There is no user record corresponding to this identifier."))
        } else {
            sentMails += "reset:$key"
            Tasks.forResult(null)
        }
    }


    /** A test's own call: the user clicks the verification link mailed to [email]. */
    fun verifyEmail(email: String) = synchronized(accounts) {
        accounts[email.trim().lowercase()]?.verifiedOnServer = true
    }

    /** A test's own call: the code of the last SMS sent to [phoneNumber], or null. */
    fun sentSmsCode(phoneNumber: String): String? = synchronized(accounts) {
        phoneVerifications.values.lastOrNull { it.first == "+" + phoneNumber.filter { c -> c.isDigit() } }?.second
    }

    /** A test's own call: forgets every account, as a fresh service would. */
    fun reset() = synchronized(accounts) {
        accounts.clear()
        sentMails.clear()
        phoneVerifications.clear()
        currentUser = null
    }

    internal fun sendSmsCode(phoneNumber: String): String = synchronized(accounts) {
        val verificationId = UUID.randomUUID().toString()
        phoneVerifications[verificationId] = phoneNumber to (100000..999999).random().toString()
        verificationId
    }

    /** The phone number if the credential's code is the one sent; a used code is spent. */
    internal fun checkPhoneCredential(credential: PhoneAuthCredential): String? = synchronized(accounts) {
        val (phone, code) = phoneVerifications[credential.verificationId] ?: return null
        if (credential.smsCode != code) return null
        phoneVerifications.remove(credential.verificationId)
        phone
    }

    private fun newUid() = UUID.randomUUID().toString().replace("-", "").take(28)

    companion object {
        private val shared by lazy { FirebaseAuth() }

        @JvmStatic
        fun getInstance(): FirebaseAuth = shared
    }
}

private const val INVALID_CODE =
    "The verification code from SMS/TOTP is invalid. Please check and enter the correct verification code again."

open class AuthCredential internal constructor()

class PhoneAuthCredential internal constructor(internal val verificationId: String, val smsCode: String?) : AuthCredential()

class PhoneAuthOptions private constructor(
    internal val phoneNumber: String,
    internal val callbacks: PhoneAuthProvider.OnVerificationStateChangedCallbacks
) {
    class Builder internal constructor() {
        private var phoneNumber: String? = null
        private var timeout: Long? = null
        private var activity: Activity? = null
        private var callbacks: PhoneAuthProvider.OnVerificationStateChangedCallbacks? = null

        fun setPhoneNumber(phoneNumber: String) = apply { this.phoneNumber = phoneNumber }
        fun setTimeout(timeout: Long, unit: TimeUnit) = apply { this.timeout = unit.toSeconds(timeout) }
        fun setActivity(activity: Activity) = apply { this.activity = activity }
        fun setCallbacks(callbacks: PhoneAuthProvider.OnVerificationStateChangedCallbacks) = apply { this.callbacks = callbacks }

        fun build(): PhoneAuthOptions {
            checkNotNull(timeout) { "You must specify an auto-retrieval timeout; please call #setTimeout()" }
            checkNotNull(activity) { "You must specify an Activity on your PhoneAuthOptions. Please call #setActivity()." }
            return PhoneAuthOptions(
                checkNotNull(phoneNumber) { "You must specify a phone number" },
                checkNotNull(callbacks) { "You must specify callbacks on your PhoneAuthOptions. Please call #setCallbacks()." }
            )
        }
    }

    companion object {
        @JvmStatic
        fun newBuilder(auth: FirebaseAuth): Builder = Builder()
    }
}

/** Phone numbers are checked and codes "sent" at once; nothing is retrieved automatically. */
class PhoneAuthProvider private constructor() {
    abstract class OnVerificationStateChangedCallbacks {
        abstract fun onVerificationCompleted(credential: PhoneAuthCredential)
        abstract fun onVerificationFailed(e: FirebaseException)
        open fun onCodeSent(verificationId: String, token: ForceResendingToken) {}
    }

    class ForceResendingToken internal constructor()

    companion object {
        @JvmStatic
        fun verifyPhoneNumber(options: PhoneAuthOptions) {
            val digits = options.phoneNumber.filter { it.isDigit() }
            if (!Regex("\\+[0-9 ()-]+").matches(options.phoneNumber) || digits.length !in 8..15) {
                options.callbacks.onVerificationFailed(FirebaseAuthException(
                    "The format of the phone number provided is incorrect. Please enter the phone number in E.164 format."
                ))
                return
            }
            val verificationId = FirebaseAuth.getInstance().sendSmsCode("+$digits")
            options.callbacks.onCodeSent(verificationId, ForceResendingToken())
        }

        @JvmStatic
        fun getCredential(verificationId: String, smsCode: String): PhoneAuthCredential =
            PhoneAuthCredential(verificationId, smsCode)
    }
}
