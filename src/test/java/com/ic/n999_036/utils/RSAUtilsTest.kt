/*
 * Checks RSAUtils with a fresh 2048-bit key pair, passed as Base64 strings of the keys' standard
 * encodings: X.509 for the public key and PKCS#8 for the private one.
 */
package com.ic.n999_036.utils

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.security.KeyPairGenerator
import java.util.Base64

class RSAUtilsTest {
    /**
     * JUnit builds one instance per test method, so each test gets its own pair.
     */
    private val pair = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair()
    private val publicKey = Base64.getEncoder().encodeToString(pair.public.encoded)
    private val privateKey = Base64.getEncoder().encodeToString(pair.private.encoded)

    @Test fun encryptThenDecryptRoundTrips() {
        val sealed = RSAUtils.encrypt(publicKey, "upload-id")
        assertNotEquals("upload-id", sealed)
        assertEquals("upload-id", RSAUtils.decrypt(privateKey, sealed))
    }

    @Test fun signatureHoldsOnlyForTheSignedData() {
        val sign = RSAUtils.sign(privateKey, "data")
        assertTrue(RSAUtils.verify(publicKey, "data", sign))
        // The same signature must fail once the data changes by one character.
        assertFalse(RSAUtils.verify(publicKey, "data2", sign))
    }
}
