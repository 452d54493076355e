/*
 * Saves accounts through the GoogleAccountManager singleton and checks the order, de-duplication
 * and current account that it reports back.
 */
package com.ic.n999_036.auth

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GoogleAccountManagerTest {
    /**
     * Derives each account's email and token from its id, so the duplicate count at the end can
     * match on the email alone.
     */
    private fun account(id: String, name: String) = GoogleSignInAccount(id, "$id@example.com", name, null, "token-$id", null)

    @Test fun savedAccountsAreListedNewestFirstAndTheCurrentOneReadBack() {
        val accounts = GoogleAccountManager.getInstance(ApplicationProvider.getApplicationContext<Context>())
        accounts.saveAccount(account("ann", "Ann"))
        accounts.saveAccount(account("bob", "Bob"))
        // Saving an id that is already present, with a new display name, must move it to the
        // front, leave only one entry for it, and make it the current account.
        accounts.saveAccount(account("ann", "Ann B"))
        assertEquals(listOf("ann@example.com", "bob@example.com"), accounts.getAllAccounts().take(2).map { it.email })
        assertEquals(1, accounts.getAllAccounts().count { it.email == "ann@example.com" })
        assertEquals("Ann B", accounts.getCurrentAccount()?.displayName)
    }
}
