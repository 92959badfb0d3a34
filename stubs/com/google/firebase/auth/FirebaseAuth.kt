// Stand-in for Firebase Auth (a sign-in service that can't be had here): accounts are kept in
// memory, with only the members the app calls. No mail is sent: the links a real mail would
// carry are completed by a test's own call (verifyEmail).
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseAuthException(message: String) : Exception(message)

class FirebaseUser internal constructor(
    val uid: String,
    val email: String?,
    internal val password: String?
) {
    internal var verifiedOnServer = false

    /** Read at the last reload, as the real SDK caches it. */
    var isEmailVerified: Boolean = false
        private set

    val isAnonymous: Boolean get() = email == null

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

class FirebaseAuth private constructor() {
    private val accounts = mutableMapOf<String, FirebaseUser>()

    /** What a real service would have mailed: "verify:<email>" and "reset:<email>". */
    val sentMails = mutableListOf<String>()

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

    fun signOut() {
        currentUser = null
    }

    /** A test's own call: the user clicks the verification link mailed to [email]. */
    fun verifyEmail(email: String) = synchronized(accounts) {
        accounts[email.trim().lowercase()]?.verifiedOnServer = true
    }

    /** A test's own call: forgets every account, as a fresh service would. */
    fun reset() = synchronized(accounts) {
        accounts.clear()
        sentMails.clear()
        currentUser = null
    }

    private fun newUid() = UUID.randomUUID().toString().replace("-", "").take(28)

    companion object {
        private val instance by lazy { FirebaseAuth() }

        @JvmStatic
        fun getInstance(): FirebaseAuth = instance
    }
}
