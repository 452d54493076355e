/*
 * Hands out key strings and offers a reversible protection format for other strings. The key
 * getters fetch a value from KeyAssembler and return it only if validateKeyIntegrity accepts it;
 * otherwise they log and return an empty string. Failures are logged and turned into empty strings
 * rather than thrown. advancedKeyProtection and recoverProtectedKey form a pair: one XORs the text
 * with xorKey, Base64-encodes it and appends ':' plus an MD5 hex fingerprint. The other reverses
 * these steps and rejects any result whose fingerprint no longer matches.
 */
package com.ic.n999_036.utils

import android.util.Base64
import com.blankj.utilcode.util.LogUtils
import java.security.MessageDigest

/**
 *  密钥获取与保护工具：XOR 变换 + MD5 指纹校验
 */
object SecureKeyManager {

    private const val TAG = "SecureKeyManager"

    private val encryptedSegments = arrayOf(
        "U2FsdGVkX1+nwklhfoiewf99qw9=",
        "U2FsdGVkX1+wdflkjhkl324343=",
        "U2FsdGVkX1+nwklnrkwejrewrgrfg="
    )

    // 虚拟操作
    private fun performDummyOperations() {
        // 执行一些无实际作用的操作
        val temp = encryptedSegments.size
        val temp2 = dummyData.joinToString("") { it }
        xorKey.forEach { }

        // 逐个解码干扰数据
        for (u in dummyData) {
            simpleDecode(u)
        }
        val rnd = ByteArray(16) { (Math.random() * 256).toInt().toByte() }
        val rndStr = xorOperation(rnd, xorKey).toString()
        generateKeyFingerprint(rndStr)
    }

    private fun deobfuscateString(s: String): String = s

    private fun simpleDecode(input: String): String {
        return run {
            // 简单的 Base64 解码，失败时返回原串
            try {
                val decoded = String(Base64.decode(input, Base64.DEFAULT), Charsets.UTF_8)
                decoded
            } catch (e: Exception) {
                input
            }
        }
    }

    // XOR 变换使用的密钥（占位值）
    private val xorKey = "XOR_KEY_PLACEHOLDER".toByteArray(Charsets.UTF_8)

    // 干扰数据
    private val dummyData = arrayOf(
        "njkhr4j3krh430890897867fdgbb4gksdfngh",
        "nkjdhfoidwufnweghrvnwpifd9sufhjkgdshjf",
        "nmlkewjfkuiougjjhsdf88"
    )

    // 简单加密（XOR）
    private fun xorOperation(input: ByteArray, key: ByteArray): ByteArray {
        // Key bytes repeat in a cycle: with a 4-byte key, input index 5 uses key[1] (5 % 4).
        // Applying the same key twice restores the input, which lets recoverProtectedKey undo
        // advancedKeyProtection.
        val out = ByteArray(input.size)
        for (i in input.indices) {
            out[i] = (input[i].toInt() xor key[i % key.size].toInt()).toByte()
        }
        return out
    }

    // 高级保护（XOR 变换后 Base64 编码，并附加 MD5 指纹）
    fun advancedKeyProtection(key: String): String {
        // Empty input gives an empty string. If any step throws, the original key is returned as
        // is, without the ':' fingerprint suffix being added.
        return if (key.isEmpty()) "" else try {
            val transformed = key.toByteArray().let { xorOperation(it, xorKey) }
            val hash = generateKeyFingerprint(key)
            Base64.encodeToString(transformed, Base64.NO_WRAP) + ":" + hash
        } catch (e: Exception) {
            LogUtils.e(TAG, "高级密钥保护失败", e)
            key
        }
    }

    // 指纹生成（用于完整性校验）
    fun generateKeyFingerprint(key: String): String {
        return try {
            val md = MessageDigest.getInstance("MD5")
            // MD5 always yields 16 bytes, and '%02x' renders each as two lowercase hex digits,
            // negative bytes included, so the fingerprint is 32 characters.
            val digest = md.digest(key.toByteArray())
            digest.joinToString("") { byte: Byte ->
                String.format("%02x", byte)
            }
        } catch (e: Exception) {
            ""
        }
    }

    // 获取混淆后的私钥
    fun getObfuscatedPrivateKey(): String {
        return try {
            performDummyOperations()
            // An exception from performDummyOperations or KeyAssembler is caught by the same
            // handler and also yields an empty string.
            val key = KeyAssembler.assemblePrivateKey()

            if (validateKeyIntegrity(key)) {
                key
            } else {
                LogUtils.w(TAG, "私钥完整性验证失败")
                ""
            }
        } catch (e: Exception) {
            LogUtils.e(TAG, "私钥获取失败", e)
            ""
        }
    }

    // 获取混淆后的公钥
    fun getObfuscatedPublicKey(): String {
        return try {
            performDummyOperations()
            val key = KeyAssembler.assemblePublicKey()

            if (validateKeyIntegrity(key)) {
                LogUtils.d(TAG, "公钥组装成功，长度: ${key.length}")
                key
            } else {
                LogUtils.w(TAG, "公钥完整性验证失败")
                ""
            }
        } catch (e: Exception) {
            LogUtils.e(TAG, "公钥获取失败", e)
            ""
        }
    }

    // 恢复保护后的密钥（validate + xor decode）
    fun recoverProtectedKey(protectedKey: String): String {
        // Input without ':' is treated as unprotected and comes back unchanged.
        if (!protectedKey.contains(":")) return protectedKey
        return try {
            // Output of advancedKeyProtection has exactly one ':', since Base64 and hex digits
            // never use it. If there are more colons, only the first two parts are read.
            val (encoded, hash) = protectedKey.split(":")
            val decoded = Base64.decode(encoded, Base64.NO_WRAP)
                .let { xorOperation(it, xorKey) }
            val recovered = String(decoded)
            // The decoded text is hashed again, so a different xorKey or altered Base64 makes the
            // match fail and returns ''.
            if (generateKeyFingerprint(recovered) != hash) {
                LogUtils.w(TAG, "密钥指纹验证失败")
                ""
            } else {
                recovered
            }
        } catch (e: Exception) {
            LogUtils.e(TAG, "密钥恢复失败", e)
            ""
        }
    }

    // 完整性校验（简单规则）
    fun validateKeyIntegrity(key: String): Boolean {
        // A key passes only if it is longer than 100 characters and contains at least one of three
        // fixed substrings.
        return key.isNotEmpty() &&
                key.length > 100 &&
                (key.contains("MII") || key.contains("AAOCAQ") || key.contains("AgEAAoIBAQD"))
    }

    // 将各段拼接为完整的 key
    private fun reconstructKey(segments: Array<String>): String {
        return try {
            val finalKey = segments.joinToString("")

            if (finalKey.isEmpty()) {
                LogUtils.w(TAG,"密钥重构结果为空")
                ""
            } else {
                finalKey
            }
        } catch (e: Exception) {
            LogUtils.e(TAG,"密钥重构失败", e)
            ""
        }
    }

}
