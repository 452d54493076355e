// Stand-in for Google Sign-In com.google.android.gms.auth.api.signin.GoogleSignInOptions: what a sign-in asks for.
package com.google.android.gms.auth.api.signin

class GoogleSignInOptions private constructor(val serverClientId: String?, val scopes: Set<String>) {
    class Builder(options: GoogleSignInOptions) {
        private var serverClientId = options.serverClientId
        private val scopes = options.scopes.toMutableSet()

        /**
         * Replaces any earlier client id; Google Sign-In's builder throws on two different ones.
         */
        fun requestIdToken(serverClientId: String) = apply { this.serverClientId = serverClientId; scopes += "openid" }
        fun requestEmail() = apply { scopes += "email" }
        fun requestProfile() = apply { scopes += "profile" }
        fun build() = GoogleSignInOptions(serverClientId, scopes.toSet())
    }

    companion object {
        @JvmField val DEFAULT_SIGN_IN = GoogleSignInOptions(null, setOf("profile"))
    }
}
