/*
 * Stores a non-empty OpenInstall channel code in the default MMKV as "inviteCode" and sets
 * "getInviteCodeSuccess". Errors are ignored, so neither key changes.
 */
package com.ic.app

import com.tencent.mmkv.MMKV
import io.openinstall.api.OpData
import io.openinstall.api.OpError
import io.openinstall.api.ResultCallBack
import java.util.Objects

class InviteCodeCallback : ResultCallBack<OpData> {
    override fun onResult(data: OpData?) {
        Objects.toString(data)
        val channelCode = data?.channelCode
        if (!channelCode.isNullOrEmpty() && channelCode.isNotEmpty()) {
            MMKV.defaultMMKV().putString("inviteCode", channelCode)
            MMKV.defaultMMKV().putBoolean("getInviteCodeSuccess", true)
        }
    }

    override fun onError(error: OpError?) {
    }
}
