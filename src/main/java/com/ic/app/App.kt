/*
 * Sets up process-wide services at startup: OpenInstall in every process, AppsFlyer and the fromK
 * flag only in the main process, then MMKV and Firebase. MMKV is initialized before initFirebase,
 * so the store is ready when the asynchronous FCM token listener later writes to it. The companion
 * object holds the shared fromK flag and three helpers (an MD5 hex string, a byte-wise XOR and a
 * hash-code sum) that getPrivateKeySegment, getSegmentInfo and validateSegment combine.
 */
package com.ic.app

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Process
import android.util.Log
import com.appsflyer.AppsFlyerLib
import com.blankj.utilcode.util.LogUtils
import com.google.firebase.FirebaseApp
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.messaging.FirebaseMessaging
import com.tencent.mmkv.MMKV
import io.openinstall.api.OpenInstall
import java.security.MessageDigest
import kotlin.text.Charsets

class App : Application() {

    @SuppressLint("ResourceType")
    override fun onCreate() {
        super.onCreate()
        // 初始化OpenInstall SDK
        OpenInstall.initialize(this)

        // A secondary process, such as one whose name adds a suffix to the package name, skips
        // AppsFlyer setup and leaves fromK false.
        if (isMainProcess()) {
            initAppsFlyer()
            LogUtils.getConfig().setLogSwitch(false)
            // fromK becomes true only when the resource is exactly "2"; any other value leaves it
            // false.
            fromK = getString(R.string.fromK) == "2"
        }

        MMKV.initialize(this)

        // 初始化 Firebase
        initFirebase()

    }

    /**
     * 初始化 AppsFlyer SDK
     */
    private fun initAppsFlyer() {
        try {
            // Trimming makes a key made only of whitespace count as blank.
            val afDevKey = getString(R.string.afDevKey).trim()
            if (afDevKey.isBlank()) {
                // With no key, the SDK is stopped instead of started, and the method returns
                // before init and start run.
                AppsFlyerLib.getInstance().stop(true, this)
                LogUtils.d(TAG, "initAppsFlyer afDevKey is blank,skip init")
                return
            }
            AppsFlyerLib.getInstance().setDebugLog(false)
            // Passing null registers no conversion listener.
            AppsFlyerLib.getInstance().init(afDevKey, null, this)
            AppsFlyerLib.getInstance().start(this)
            LogUtils.d(TAG, "initAppsFlyer success")
        } catch (e: Exception) {
            // Any exception from the SDK is logged and swallowed, so startup continues without
            // AppsFlyer.
            LogUtils.e(TAG, "Init AppsFlyer fail", e)
        }
    }

    private fun initFirebase() {
        FirebaseApp.initializeApp(this)

        FirebaseCrashlytics.getInstance().let {
            // 启用 Firebase Crashlytics
            it.setCrashlyticsCollectionEnabled(true)
        }

        // 初始化 Firebase Messaging 并保存令牌
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            // 处理 FCM 的令牌
            if (!task.isSuccessful) {
                Log.w("App", "获取FCM令牌失败", task.exception)
                return@addOnCompleteListener
            }

            val token = task.result
            // Only successful tasks reach this line, and each new token overwrites the value
            // stored under "fcm_token".
            MMKV.defaultMMKV().encode("fcm_token", token)
        }
    }

    fun isMainProcess(): Boolean {
        val processId = Process.myPid()
        val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // If no running process has this pid, the method falls through and returns false.
        activityManager.runningAppProcesses.find { it.pid == processId }?.let {
            return applicationInfo.packageName == it.processName
        }
        return false
    }


    companion object {

        private const val TAG = "App"

        /**
         * Written only by onCreate in the main process, so other processes keep the default false.
         */
        var fromK = false

        internal val privateKeyPart4 = "PRIVATE_KEY_PART4_PLACEHOLDER"

        private val dummyData1 = "jksahdjksahdueihz"

        private val dummyData2 = "Q2wE5rT6yU9iO1pL4kM7jH0gF3dS5"

        private val dummyArray = arrayOf("kL8jH0gF3", "dS6aV9bN2m", "Q5wE4rT7yU")

        /**
         * MD5 of [dummyData1] as lowercase hex
         */
        private fun calculateDummyHash(): String {
            // An MD5 digest is 16 bytes, so the normal result is 32 hex characters; on failure the
            // fixed fallback string is returned instead.
            return try {
                val digest = MessageDigest.getInstance("MD5")
                val hashBytes = digest.digest(dummyData1.toByteArray(Charsets.UTF_8))
                hashBytes.joinToString("") { "%02x".format(it) }
            } catch (e: Exception) {
                "FAKE_HASH_RESULT"
            }
        }

        /**
         * Sum of the hash codes of [dummyArray]
         */
        private fun generateDummyChecksum(): Int {
            var checksum = 0
            for (item in dummyArray) {
                // Int addition wraps silently on overflow, so the checksum may be negative.
                checksum += item.hashCode()
            }
            return checksum
        }

        /**
         * XORs the UTF-8 bytes of [dummyData2] with a repeating 8-byte key
         */
        private fun performDummyXor(): ByteArray {
            val data = dummyData2.toByteArray(Charsets.UTF_8)
            val key = byteArrayOf(0, 0, 0, 0, 0, 0, 0, 0)
            val result = ByteArray(data.size)
            for (i in data.indices) {
                // The key index cycles with i % 8; for example, byte 9 uses key[1]. The result is
                // the same length as the input.
                result[i] = (data[i].toInt() xor key[i % 8].toInt()).toByte()
            }
            return result
        }

        /**
         * Returns [privateKeyPart4] when the combined dummy values are even, otherwise an empty string
         */
        internal fun getPrivateKeySegment(): String {
            val hash = calculateDummyHash()
            val xorResult = performDummyXor()
            val checksum = generateDummyChecksum()
            // Kotlin's % keeps the sign of the left operand, so an even negative sum still yields
            // 0 and passes this test.
            if ((hash.length + xorResult.size + checksum) % 2 == 0) {
                return privateKeyPart4
            }
            return ""
        }

        /**
         * Every call recomputes all three helpers, because nothing is cached.
         */
        internal fun getSegmentInfo(): Map<String, Any> {
            return mapOf(
                "length" to privateKeyPart4.length,
                "hash" to calculateDummyHash(),
                "checksum" to generateDummyChecksum(),
                "xor_result_size" to performDummyXor().size
            )
        }

        internal fun validateSegment(): Boolean {
            // These results are discarded; the return value depends only on the length of
            // privateKeyPart4, which must be at least 51.
            calculateDummyHash()
            performDummyXor()
            generateDummyChecksum()
            return privateKeyPart4.length > 0 && privateKeyPart4.length > 50
        }
    }
}
