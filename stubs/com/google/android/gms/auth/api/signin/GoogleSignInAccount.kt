// Stand-in for Google Sign-In com.google.android.gms.auth.api.signin.GoogleSignInAccount: the signed-in user.
package com.google.android.gms.auth.api.signin

import android.net.Uri

class GoogleSignInAccount(
    val id: String?,
    val email: String?,
    val displayName: String?,
    val photoUrl: Uri?,
    val idToken: String?,
    val serverAuthCode: String?,
)
