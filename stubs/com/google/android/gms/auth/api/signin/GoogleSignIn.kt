// Stand-in for Google Sign-In com.google.android.gms.auth.api.signin.GoogleSignIn: the sign-in result is read from the extras of the intent the activity gets back.
package com.google.android.gms.auth.api.signin

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

object GoogleSignIn {
    const val ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN"
    const val EXTRA_SERVER_CLIENT_ID = "serverClientId"
    const val EXTRA_SCOPES = "scopes"

    /** Result extras: a non-zero status (12501 = cancelled) fails the sign-in; otherwise the account fields below. */
    const val EXTRA_STATUS_CODE = "googleSignInStatus"
    const val EXTRA_ID = "id"
    const val EXTRA_EMAIL = "email"
    const val EXTRA_DISPLAY_NAME = "displayName"
    const val EXTRA_PHOTO_URL = "photoUrl"
    const val EXTRA_ID_TOKEN = "idToken"
    const val EXTRA_SERVER_AUTH_CODE = "serverAuthCode"

    @Volatile internal var lastAccount: GoogleSignInAccount? = null

    @JvmStatic fun getClient(context: Context, options: GoogleSignInOptions) = GoogleSignInClient(context, options)

    /**
     * In this stub, this returns only the account held in memory by getSignedInAccountFromIntent,
     * so it is null in a new process; Google Sign-In instead reads the account it has stored.
     */
    @JvmStatic fun getLastSignedInAccount(context: Context): GoogleSignInAccount? = lastAccount

    @JvmStatic fun getSignedInAccountFromIntent(data: Intent?): Task<GoogleSignInAccount> {
        if (data == null) return Tasks.forException(ApiException(CommonStatusCodes.INTERNAL_ERROR, "no sign-in result"))
        val status = data.getIntExtra(EXTRA_STATUS_CODE, CommonStatusCodes.SUCCESS)
        if (status != CommonStatusCodes.SUCCESS) return Tasks.forException(ApiException(status, "sign-in failed"))
        val account = GoogleSignInAccount(
            data.getStringExtra(EXTRA_ID),
            data.getStringExtra(EXTRA_EMAIL),
            data.getStringExtra(EXTRA_DISPLAY_NAME),
            data.getStringExtra(EXTRA_PHOTO_URL)?.let { Uri.parse(it) },
            data.getStringExtra(EXTRA_ID_TOKEN),
            data.getStringExtra(EXTRA_SERVER_AUTH_CODE),
        )
        if (account.id == null && account.email == null) {
            return Tasks.forException(ApiException(CommonStatusCodes.INTERNAL_ERROR, "sign-in result has no account"))
        }
        lastAccount = account
        return Tasks.forResult(account)
    }
}
