/*
 * Wraps Google Sign-In behind a process-wide singleton. init builds one GoogleSignInClient that
 * requests an ID token, email and profile for the given web client ID, and later calls reuse that
 * client. Interactive sign-in launches the client's intent with startActivityForResult and parks
 * the caller's SignInCallback in currentCallback. The host Activity must forward onActivityResult
 * to handleActivityResult, which resolves the account, maps failure codes to callback methods and
 * clears the stored callback. silentSignIn, signOut and revokeAccess run client tasks and report
 * through completion listeners; the sign-in methods fail at once unless init has succeeded.
 */
package com.ic.n999_036.auth

import android.app.Activity
import android.content.Context
import android.content.Intent

import com.blankj.utilcode.util.LogUtils
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes

/**
 * 传统Google Sign-In管理器
 * 使用GoogleSignInClient进行认证
 */
class TraditionalGoogleSignInManager private constructor() {

    /**
     * RC_SIGN_IN is the request code passed to every startActivityForResult here and the only code
     * handleActivityResult accepts.
     */
    companion object {
        private const val TAG = "TraditionalGoogleSignIn"
        const val RC_SIGN_IN = 9001

        @Volatile
        private var INSTANCE: TraditionalGoogleSignInManager? = null

        fun getInstance(): TraditionalGoogleSignInManager {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: TraditionalGoogleSignInManager().also { INSTANCE = it }
            }
        }
    }

    /**
     * Set by init. The sign-in paths copy it into a local val so the null check holds for the rest
     * of the call.
     */
    private var googleSignInClient: GoogleSignInClient? = null
    private var isInitialized = false
    /**
     * Holds the pending interactive sign-in's callback between launch and handleActivityResult. A
     * second launch before the result arrives replaces it, so only the latest caller is notified.
     */
    private var currentCallback: SignInCallback? = null

    /**
     * handleActivityResult calls exactly one of these for each result it handles. silentSignIn
     * calls onSignInSuccess or onSignInError, but never onSignInCancelled.
     */
    interface SignInCallback {
        fun onSignInSuccess(account: GoogleSignInAccount)
        fun onSignInError(error: String)
        fun onSignInCancelled()
    }

    /**
     * 初始化传统Google Sign-In
     */
    fun init(context: Context, id: String): Boolean {
        // Repeated calls return true without rebuilding the client. A later call with a different
        // id is therefore ignored, and the first id stays in effect.
        return try {
            if (isInitialized) return true

            // Returns false before the flag is set, so a later call with a non-empty id can still
            // initialize.
            if (id.isEmpty()) {
                LogUtils.e(TAG, "Web Client ID未配置")
                return false
            }

            // 创建Google Sign-In选项
            val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(id)
                .requestEmail()
                .requestProfile()
                .build()

            // 创建GoogleSignInClient
            googleSignInClient = GoogleSignIn.getClient(context, gso)
            // Set only after getClient returns. If getClient throws, the catch returns false and
            // the flag stays false.
            isInitialized = true

            LogUtils.i(TAG, "传统Google Sign-In初始化成功")
            LogUtils.d(TAG, "使用Web Client ID: $id")
            true
        } catch (e: Exception) {
            LogUtils.e(TAG, "初始化失败: ${e.message}")
            false
        }
    }

    /**
     * 获取当前登录的账户
     */
    fun getCurrentAccount(context: Context): GoogleSignInAccount? {
        return GoogleSignIn.getLastSignedInAccount(context)
    }

    /**
     * 获取所有已登录的账户
     */
    fun getAllAccounts(context: Context): List<GoogleSignInAccount> {
        // Yields at most one element, the last signed-in account, or an empty list when there is
        // none.
        return getCurrentAccount(context)?.let { listOf(it) } ?: emptyList()
    }

    /**
     * 启动登录流程
     */
    fun signIn(activity: Activity, callback: SignInCallback) {
        // Errors reach the callback synchronously, and currentCallback is not touched, so any
        // earlier pending callback is kept.
        if (!isInitialized) {
            LogUtils.e(TAG, "Google Sign-In未初始化")
            callback.onSignInError("Google Sign-In未初始化")
            return
        }

        val client = googleSignInClient
        if (client == null) {
            LogUtils.e(TAG, "GoogleSignInClient为空")
            callback.onSignInError("GoogleSignInClient未配置")
            return
        }

        // Stored before the launch so handleActivityResult can find it when the result arrives.
        currentCallback = callback

        // 启动登录Activity
        LogUtils.i(TAG, "启动Google登录流程")
        val signInIntent = client.signInIntent
        activity.startActivityForResult(signInIntent, RC_SIGN_IN)
    }

    /**
     * 启动登录流程（强制显示账户选择器）
     *
     * 先登出当前账户，再用新建的GoogleSignInClient启动登录Activity
     */
    fun signInWithAccountPicker(activity: Activity, clientid: String, callback: SignInCallback) {
        if (!isInitialized) {
            LogUtils.e(TAG, "Google Sign-In未初始化")
            callback.onSignInError("Google Sign-In未初始化")
            return
        }

        val client = googleSignInClient
        if (client == null) {
            LogUtils.e(TAG, "GoogleSignInClient为空")
            callback.onSignInError("GoogleSignInClient未配置")
            return
        }

        // Stored before the asynchronous sign-out, because the intent is launched later from the
        // completion listener.
        currentCallback = callback

        LogUtils.i(TAG, "启动Google登录流程（强制显示账户选择器）")
        // Signing out first clears the cached account so the chooser is shown. The launch runs in
        // the listener whether or not sign-out succeeded.
        client.signOut().addOnCompleteListener { signOutTask ->
            LogUtils.i(TAG, "登出完成: ${signOutTask.isSuccessful}")
            try {
                // The new client is built from clientid, not from init's id, and serves only this
                // launch; googleSignInClient is unchanged. If clientid is empty or building the
                // client throws, the error goes straight to callback.
                if (clientid.isNotEmpty()) {
                    val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestIdToken(clientid)
                        .requestEmail()
                        .requestProfile()
                        .build()
                    val newClient = GoogleSignIn.getClient(activity, gso)
                    val signInIntent = newClient.signInIntent
                    activity.startActivityForResult(signInIntent, RC_SIGN_IN)
                    LogUtils.i(TAG, "已启动新的登录流程")
                } else {
                    LogUtils.e(TAG, "Web Client ID为空")
                    callback.onSignInError("配置错误")
                }
            } catch (e: Exception) {
                LogUtils.e(TAG, "重新创建GoogleSignInClient失败: ${e.message}")
                callback.onSignInError("初始化失败: ${e.message}")
            }
        }
    }

    /**
     * 处理登录结果
     */
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        // Returns false for other request codes so the caller can route them elsewhere. True means
        // the result was consumed, even when no callback was waiting.
        if (requestCode != RC_SIGN_IN) {
            return false
        }

        LogUtils.i(TAG, "处理登录结果: requestCode=$requestCode, resultCode=$resultCode")

        val callback = currentCallback
        if (callback == null) {
            LogUtils.w(TAG, "回调为空，无法处理结果")
            return true
        }

        try {
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            // getResult rethrows a failed task as ApiException, which sends it to the status-code
            // mapping below.
            val account = task.getResult(ApiException::class.java)

            if (account != null) {
                LogUtils.i(TAG, "登录成功: ${account.email}")
                LogUtils.d(TAG, "ID Token: ${account.idToken?.take(20)}...")
                callback.onSignInSuccess(account)
            } else {
                LogUtils.w(TAG, "登录失败: 账户为空")
                callback.onSignInError("登录失败: 账户为空")
            }
        } catch (e: ApiException) {
            LogUtils.e(TAG, "登录失败: ${e.statusCode} - ${e.message}")
            // Network and developer errors get fixed messages. 12501 becomes onSignInCancelled
            // instead of an error, and any other code forwards the exception message.
            when (e.statusCode) {
                CommonStatusCodes.NETWORK_ERROR -> {
                    LogUtils.e(TAG, "网络错误")
                    callback.onSignInError("网络错误，请检查网络连接")
                }
                CommonStatusCodes.DEVELOPER_ERROR -> {
                    LogUtils.e(TAG, "开发者错误，请检查配置")
                    callback.onSignInError("配置错误，请联系开发者")
                }
                12501 -> { // GoogleSignInStatusCodes.SIGN_IN_CANCELLED
                    LogUtils.w(TAG, "用户取消登录")
                    callback.onSignInCancelled()
                }
                else -> {
                    callback.onSignInError("登录失败: ${e.message}")
                }
            }
        } catch (e: Exception) {
            LogUtils.e(TAG, "处理登录结果异常: ${e.message}")
            callback.onSignInError("登录异常: ${e.message}")
        } finally {
            // Runs in finally, so every handled result clears the callback. A later RC_SIGN_IN
            // result then finds none and only logs a warning.
            currentCallback = null
        }

        return true
    }

    /**
     * 退出登录
     */
    fun signOut(context: Context, callback: (() -> Unit)? = null) {
        // With no client, the callback still runs at once, so callers can continue their logout
        // flow without checking initialization.
        val client = googleSignInClient
        if (client == null) {
            LogUtils.w(TAG, "GoogleSignInClient为空，无法登出")
            callback?.invoke()
            return
        }

        LogUtils.i(TAG, "执行登出操作")
        // The callback runs when the task completes, whether or not it succeeded; a failure is not
        // reported.
        client.signOut().addOnCompleteListener { task ->
            LogUtils.i(TAG, "登出完成")
            callback?.invoke()
        }
    }

    /**
     * 撤销访问权限
     */
    fun revokeAccess(context: Context, callback: (() -> Unit)? = null) {
        val client = googleSignInClient
        if (client == null) {
            LogUtils.w(TAG, "GoogleSignInClient为空，无法撤销访问权限")
            callback?.invoke()
            return
        }

        LogUtils.i(TAG, "撤销访问权限")
        // Same contract as signOut: the callback runs on completion regardless of success.
        client.revokeAccess().addOnCompleteListener { task ->
            LogUtils.i(TAG, "撤销访问权限完成")
            callback?.invoke()
        }
    }

    /**
     * 静默登录（尝试不显示UI登录）
     */
    fun silentSignIn(context: Context, callback: SignInCallback) {
        // Does not use currentCallback or an activity result. The outcome goes straight to the
        // passed callback from the task listener.
        if (!isInitialized) {
            LogUtils.e(TAG, "Google Sign-In未初始化")
            callback.onSignInError("Google Sign-In未初始化")
            return
        }

        val client = googleSignInClient
        if (client == null) {
            LogUtils.e(TAG, "GoogleSignInClient为空")
            callback.onSignInError("GoogleSignInClient未配置")
            return
        }

        LogUtils.i(TAG, "尝试静默登录")
        client.silentSignIn().addOnCompleteListener { task ->
            if (task.isSuccessful) {
                // task.result is read only after isSuccessful, so reading it does not throw here.
                // A failed task's exception message goes to onSignInError instead.
                val account = task.result
                if (account != null) {
                    LogUtils.i(TAG, "静默登录成功: ${account.email}")
                    callback.onSignInSuccess(account)
                } else {
                    LogUtils.w(TAG, "静默登录失败: 账户为空")
                    callback.onSignInError("静默登录失败")
                }
            } else {
                LogUtils.w(TAG, "静默登录失败: ${task.exception?.message}")
                callback.onSignInError("静默登录失败: ${task.exception?.message}")
            }
        }
    }

    /**
     * True once init has succeeded; nothing in this class sets it back to false.
     */
    fun isInitialized(): Boolean = isInitialized
}
