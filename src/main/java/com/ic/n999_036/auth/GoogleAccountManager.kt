/*
 * Keeps a local store of Google sign-in accounts in a private SharedPreferences file as two JSON
 * entries: a list ordered most recent first, and a separate copy of the current account. Each read
 * decodes the JSON again, and each change reads the list, edits it in memory and writes it back
 * whole, so the object caches no list. Accounts are matched by email throughout. Adding or
 * refreshing an account also makes it current, and removing the current account hands that role to
 * the head of the list. Errors are logged and swallowed, so failed reads return empty or null
 * results.
 */
package com.ic.n999_036.auth

import android.content.Context
import android.content.SharedPreferences
import com.blankj.utilcode.util.LogUtils
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Google 账户管理器
 */
class GoogleAccountManager private constructor(private val context: Context) {
    
    /**
     * The file name and keys are shared by all methods, and changing them would leave data already
     * stored on devices unread.
     */
    companion object {
        private const val TAG = "GoogleAccountManager"
        private const val PREFS_NAME = "google_accounts"
        private const val KEY_ACCOUNTS = "accounts"
        private const val KEY_CURRENT_ACCOUNT = "current_account"
        
        /**
         * Volatile makes an instance written inside the lock visible to threads that read it
         * without locking.
         */
        @Volatile
        private var instance: GoogleAccountManager? = null
        
        /**
         * The first check lets callers skip the lock once the instance exists, and the second
         * check inside the lock stops two threads from each creating one. The application context
         * is kept so the singleton does not hold on to an activity.
         */
        fun getInstance(context: Context): GoogleAccountManager {
            return instance ?: synchronized(this) {
                instance ?: GoogleAccountManager(context.applicationContext).also { instance = it }
            }
        }
    }
    
    private val prefs: SharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    private val gson = Gson()
    
    /**
     * 账户信息数据类
     */
    data class AccountInfo(
        val id: String,
        val email: String,
        val displayName: String?,
        val photoUrl: String?,
        val idToken: String?,
        val serverAuthCode: String?,
        val lastSignInTime: Long = System.currentTimeMillis()
    ) {
        companion object {
            /**
             * A missing id or email becomes an empty string, so accounts without an email share
             * the key "" and replace one another on save. lastSignInTime takes the time this
             * object is created.
             */
            fun fromGoogleSignInAccount(account: GoogleSignInAccount): AccountInfo {
                return AccountInfo(
                    id = account.id ?: "",
                    email = account.email ?: "",
                    displayName = account.displayName,
                    photoUrl = account.photoUrl?.toString(),
                    idToken = account.idToken,
                    serverAuthCode = account.serverAuthCode
                )
            }
        }
    }
    
    /**
     * 保存账户信息（新增或更新账户）
     */
    fun saveAccount(account: GoogleSignInAccount) {
        try {
            val accountInfo = AccountInfo.fromGoogleSignInAccount(account)
            // Works on a mutable copy, and nothing is stored until saveAccountList runs. For a
            // stored list [a, b], saving b again gives [b', a], with b' made current.
            val accounts = getAllAccounts().toMutableList()
            
            // 移除如果已存在该账户（基于邮箱）
            accounts.removeAll { it.email == accountInfo.email }
            
            // 添加到列表开头
            accounts.add(0, accountInfo)
            
            // 保存到SharedPreferences
            saveAccountList(accounts)
            
            // 设置为当前账户
            setCurrentAccount(accountInfo)
            
            LogUtils.i(TAG, "保存账户成功: ${accountInfo.email}")
        } catch (e: Exception) {
            LogUtils.e(TAG, "保存账户失败: ${e.message}")
        }
    }
    
    /**
     * 获取所有账户
     */
    fun getAllAccounts(): List<AccountInfo> {
        return try {
            // A missing key means nothing has been saved yet. Malformed JSON falls through to the
            // catch and also yields an empty list.
            val json = prefs.getString(KEY_ACCOUNTS, null)
            if (json != null) {
                // The anonymous TypeToken subclass keeps the generic List<AccountInfo> type, so
                // Gson builds AccountInfo elements.
                val type = object : TypeToken<List<AccountInfo>>() {}.type
                gson.fromJson<List<AccountInfo>>(json, type) ?: emptyList()
            } else {
                emptyList()
            }
        } catch (e: Exception) {
            LogUtils.e(TAG, "获取账户列表失败: ${e.message}")
            emptyList()
        }
    }
    
    /**
     * 获取当前账户
     */
    fun getCurrentAccount(): AccountInfo? {
        return try {
            // This reads the separately stored copy, which changes only through setCurrentAccount
            // or clearCurrentAccount, not when the list is edited.
            val json = prefs.getString(KEY_CURRENT_ACCOUNT, null)
            if (json != null) {
                gson.fromJson(json, AccountInfo::class.java)
            } else {
                null
            }
        } catch (e: Exception) {
            LogUtils.e(TAG, "获取当前账户失败: ${e.message}")
            null
        }
    }
    
    /**
     * 设置当前账户
     */
    fun setCurrentAccount(account: AccountInfo) {
        try {
            val json = gson.toJson(account)
            // apply updates the in-memory preferences at once and writes to disk later, so a
            // following read in the same process sees the new value.
            prefs.edit().putString(KEY_CURRENT_ACCOUNT, json).apply()
            LogUtils.i(TAG, "设置当前账户: ${account.email}")
        } catch (e: Exception) {
            LogUtils.e(TAG, "设置当前账户失败: ${e.message}")
        }
    }
    
    /**
     * 根据邮箱查找账户
     */
    fun getAccountByEmail(email: String): AccountInfo? {
        // Returns the first match, which the list order makes the most recently saved one.
        return getAllAccounts().find { it.email == email }
    }
    
    /**
     * 根据邮箱删除账户
     */
    fun removeAccount(email: String) {
        try {
            val accounts = getAllAccounts().toMutableList()
            val removedAccount = accounts.find { it.email == email }
            
            if (removedAccount != null) {
                // Removes every entry with this email, not only the one found.
                accounts.removeAll { it.email == email }
                saveAccountList(accounts)
                
                // 如果删除的是当前账户，清除当前账户设置
                if (getCurrentAccount()?.email == email) {
                    // The current copy is cleared first, so an emptied list leaves no current
                    // account.
                    clearCurrentAccount()
                    // 如果还有其他账户，设置第一个为当前账户
                    if (accounts.isNotEmpty()) {
                        // The new head is the most recently saved or refreshed account that
                        // remains.
                        setCurrentAccount(accounts.first())
                    }
                }
                
                LogUtils.i(TAG, "移除账户成功: $email")
            } else {
                LogUtils.w(TAG, "要移除的账户不存在: $email")
            }
        } catch (e: Exception) {
            LogUtils.e(TAG, "移除账户失败: ${e.message}")
        }
    }
    
    /**
     * 清除当前账户设置
     */
    fun clearCurrentAccount() {
        try {
            prefs.edit().remove(KEY_CURRENT_ACCOUNT).apply()
            LogUtils.i(TAG, "清除当前账户")
        } catch (e: Exception) {
            LogUtils.e(TAG, "清除当前账户失败: ${e.message}")
        }
    }
    
    /**
     * 清除所有账户数据
     */
    fun clearAllAccounts() {
        try {
            // Clears the whole preferences file, so the list and the current account both go in
            // one edit.
            prefs.edit().clear().apply()
            LogUtils.i(TAG, "清除所有账户")
        } catch (e: Exception) {
            LogUtils.e(TAG, "清除所有账户失败: ${e.message}")
        }
    }
    
    /**
     * 获取账户数量
     */
    fun getAccountCount(): Int {
        return getAllAccounts().size
    }
    
    /**
     * 检查是否已有账户
     */
    fun hasAccount(email: String): Boolean {
        return getAllAccounts().any { it.email == email }
    }
    
    /**
     * 更新账户登录时间
     */
    fun updateLastSignInTime(email: String) {
        try {
            val accounts = getAllAccounts().toMutableList()
            // When the email is unknown, nothing happens: neither the list nor the current account
            // changes.
            val index = accounts.indexOfFirst { it.email == email }
            
            if (index != -1) {
                val currentAccount = accounts[index]
                val updatedAccount = currentAccount.copy(lastSignInTime = System.currentTimeMillis())
                accounts[index] = updatedAccount
                
                // 移动到列表开头（表示最近使用）
                accounts.removeAt(index)
                // Moves the refreshed entry to the front, so updating c in [a, b, c] gives [c', a,
                // b], and c' is also made current.
                accounts.add(0, updatedAccount)
                
                saveAccountList(accounts)
                
                // 设置为当前账户
                setCurrentAccount(updatedAccount)
                
                LogUtils.i(TAG, "更新账户登录时间: $email")
            }
        } catch (e: Exception) {
            LogUtils.e(TAG, "更新账户登录时间失败: ${e.message}")
        }
    }
    
    /**
     * 保存账户列表到SharedPreferences
     */
    private fun saveAccountList(accounts: List<AccountInfo>) {
        try {
            val json = gson.toJson(accounts)
            // Overwrites the stored list in full, so callers must pass the complete list.
            prefs.edit().putString(KEY_ACCOUNTS, json).apply()
        } catch (e: Exception) {
            LogUtils.e(TAG, "保存账户列表失败: ${e.message}")
        }
    }
    
    /**
     * 获取账户摘要信息
     */
    fun getAccountsSummary(): String {
        // Reads both entries separately, so the current account's email is shown even if that
        // account is no longer in the list.
        val accounts = getAllAccounts()
        val currentAccount = getCurrentAccount()
        
        // With two accounts x and y and x current, the result is "总账户数: 2, 当前账户: x, 账户列表: x, y".
        return buildString {
            append("总账户数: ${accounts.size}")
            if (currentAccount != null) {
                append(", 当前账户: ${currentAccount.email}")
            }
            if (accounts.isNotEmpty()) {
                append(", 账户列表: ")
                append(accounts.joinToString(", ") { it.email })
            }
        }
    }
}
