/*
 * Zero-argument click callback for login that holds the scope, Firebase handles, success callback
 * and form states. Each invocation launches a new coroutine and passes all of these to
 * loginAction.
 */
package com.fenrozo.app

import android.content.Context
import androidx.compose.runtime.MutableState
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class LoginClickHandler(
    private val scope: CoroutineScope,
    private val context: Context,
    private val auth: FirebaseAuth,
    private val db: FirebaseFirestore,
    private val onLoginSuccess: (String) -> Unit,
    private val email: MutableState<String>,
    private val password: MutableState<String>,
    private val isLoading: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        // invoke returns at once and loginAction runs inside the launched coroutine, so the click
        // caller is never blocked.
        scope.launch {
            loginAction(context, auth, db, onLoginSuccess, email, password, isLoading)
        }
    }
}
