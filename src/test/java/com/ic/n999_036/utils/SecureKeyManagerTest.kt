/*
 * Checks that SecureKeyManager.advancedKeyProtection turns a freshly generated private key into a
 * string whose part before the first colon differs from the key, and that recoverProtectedKey
 * gives the key back from that string.
 */
package com.ic.n999_036.utils

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SecureKeyManagerTest {
    @Test fun protectedKeyRecoversAndAChangedFingerprintGivesEmpty() {
        val key = RSAUtils.generateKeyPairWithStrings().privateKey
        val guarded = SecureKeyManager.advancedKeyProtection(key)
        assertNotEquals(key, guarded.substringBefore(":"))
        assertEquals(key, SecureKeyManager.recoverProtectedKey(guarded))
        assertEquals("", SecureKeyManager.recoverProtectedKey(guarded.substringBefore(":") + ":" + "0".repeat(32)))
    }
}
