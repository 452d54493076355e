package com.ic.n999_036.fcm

import android.util.Log
import com.google.android.gms.tasks.Task
import com.tencent.mmkv.MMKV

object FCMUtils {

    /**
     * Completion of the FCM token request: a token is stored under "fcm_token" and handed on; a
     * failure writes nothing.
     */
    @JvmStatic
    fun onGetTokenComplete(mmkv: MMKV, callback: (String) -> Unit, task: Task<String>) {
        if (!task.isSuccessful) {
            Log.w("FCMUtils", "获取FCM令牌失败", task.exception)
            return
        }
        val token = task.result
        mmkv.encode("fcm_token", token)
        callback(token)
    }
}
