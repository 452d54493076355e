// Stand-in for Google Sign-In com.google.android.gms.auth.api.signin.GoogleSignInClient: builds the sign-in intent and signs out.
package com.google.android.gms.auth.api.signin

import android.content.Context
import android.content.Intent
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class GoogleSignInClient internal constructor(private val context: Context, private val options: GoogleSignInOptions) {
    /** Opens nothing real: whoever answers the activity result puts the outcome in the result extras (see GoogleSignIn). */
    val signInIntent: Intent
        get() = Intent(GoogleSignIn.ACTION_SIGN_IN)
            .setPackage(context.packageName)
            .putExtra(GoogleSignIn.EXTRA_SERVER_CLIENT_ID, options.serverClientId)
            .putExtra(GoogleSignIn.EXTRA_SCOPES, options.scopes.toTypedArray())

    fun signOut(): Task<Void?> {
        GoogleSignIn.lastAccount = null
        return Tasks.forResult(null)
    }

    fun revokeAccess(): Task<Void?> = signOut()

    fun silentSignIn(): Task<GoogleSignInAccount> = GoogleSignIn.lastAccount?.let { Tasks.forResult(it) }
        ?: Tasks.forException(ApiException(CommonStatusCodes.SIGN_IN_REQUIRED, "Sign in required"))
}
