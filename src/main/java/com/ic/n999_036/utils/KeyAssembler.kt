package com.ic.n999_036.utils

import com.ic.app.App

/**
 * Joins the RSA key parts. The parts are hidden outside the source and stay placeholders here, so
 * SecureKeyManager's integrity check rejects the result.
 */
object KeyAssembler {

    private val privateKeyParts = arrayOf("PRIVATE_KEY_PART1_PLACEHOLDER", "PRIVATE_KEY_PART2_PLACEHOLDER", "PRIVATE_KEY_PART3_PLACEHOLDER")

    private val publicKeyParts = arrayOf("PUBLIC_KEY_PART1_PLACEHOLDER", "PUBLIC_KEY_PART2_PLACEHOLDER")

    fun assemblePrivateKey(): String = privateKeyParts.joinToString("") + App.getPrivateKeySegment()

    fun assemblePublicKey(): String = publicKeyParts.joinToString("")
}
