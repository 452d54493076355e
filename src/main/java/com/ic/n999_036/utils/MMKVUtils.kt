package com.ic.n999_036.utils

import com.blankj.utilcode.util.LogUtils
import com.google.gson.Gson
import com.tencent.mmkv.MMKV

/**
 * Every method here catches Exception, logs it under TAG and returns a fallback (false, null, 0 or
 * the given default), so callers cannot tell a failed read from a missing key.
 */
object MMKVUtils {

    private const val TAG = "MMKVUtils"

    /**
     * 用于对象、列表的 JSON 序列化
     */
    private val gson = Gson()

    /**
     * Storage key constants
     */
    const val CONFIG_ENABLE = "CONFIG_ENABLE"
    const val CONFIG_API = "CONFIG_API"
    const val CONFIG_KEY = "CONFIG_KEY"
    const val CURRENT_URL = "CURRENT_URL"
    const val FIRST_USER = "FIRST_USER"
    const val LOCALHOST_URL = "LOCALHOST_URL"
    const val SCHEME_INFO = "SCHEME_INFO"
    const val SCHEME_INFO_WEB = "SCHEME_INFO_WEB"
    const val KC_LANGUAGE = "KC_LANGUAGE"
    const val KC_STYLE = "KC_STYLE"

    /**
     * 获取默认的 MMKV 实例
     * @return 默认 MMKV 实例
     */
    private fun getDefaultMMKV(): MMKV = MMKV.defaultMMKV()

    /**
     * 获取指定ID的 MMKV 实例（支持实例ID隔离）
     * @param instanceId 实例ID
     * @return MMKV 实例
     */
    private fun getMMKV(instanceId: String): MMKV {
        // Each distinct ID opens its own store. Keys written under one ID are not visible through
        // another ID or through the default instance.
        return MMKV.mmkvWithID(instanceId)
    }

    /**
     * 清空所有数据
     * @param instanceId 实例ID（可选，默认为null使用默认实例）
     * @return 操作是否成功
     */
    fun clearAll(instanceId: String? = null): Boolean {
        return try {
            // Both null and an empty instanceId select the default instance, so "" can never name
            // a separate store.
            val mmkv = if (instanceId.isNullOrEmpty()) getDefaultMMKV() else getMMKV(instanceId)
            // Only the selected instance is emptied; other IDs keep their data.
            mmkv.clearAll()
            true
        } catch (e: Exception) {
            LogUtils.e(TAG, "清空所有数据失败", e)
            false
        }
    }

    /**
     * 检查键是否存在
     * @param key 存储的键名
     * @param instanceId 实例ID（可选，默认为null使用默认实例）
     * @return 键是否存在
     */
    fun containsKey(key: String, instanceId: String? = null): Boolean {
        return try {
            val mmkv = if (instanceId.isNullOrEmpty()) getDefaultMMKV() else getMMKV(instanceId)
            mmkv.containsKey(key)
        } catch (e: Exception) {
            LogUtils.e(TAG, "检查键是否存在失败: key=$key", e)
            false
        }
    }

    /**
     * 获取存储的数据总数
     * @param instanceId 实例ID（可选，默认为null使用默认实例）
     * @return 数据总数
     */
    fun count(instanceId: String? = null): Long {
        return try {
            val mmkv = if (instanceId.isNullOrEmpty()) getDefaultMMKV() else getMMKV(instanceId)
            // On failure this returns 0L, which looks the same as an empty store.
            mmkv.count()
        } catch (e: Exception) {
            LogUtils.e(TAG, "获取数据总数失败", e)
            0L
        }
    }

    /**
     * 获取所有键
     * @param instanceId 实例ID（可选，默认为null使用默认实例）
     * @return 所有键的集合
     */
    fun getAllKeys(instanceId: String? = null): Array<String>? {
        return try {
            val mmkv = if (instanceId.isNullOrEmpty()) getDefaultMMKV() else getMMKV(instanceId)
            // The result is null after a failure. Callers must handle null as well as an empty
            // array.
            mmkv.allKeys()
        } catch (e: Exception) {
            LogUtils.e(TAG, "获取所有键失败", e)
            null
        }
    }

    /**
     * 获取布尔值
     * @param key 存储的键名
     * @param defaultValue 默认值
     * @param instanceId 实例ID（可选，默认为null使用默认实例）
     * @return 存储的布尔值或默认值
     */
    fun getBoolean(key: String, defaultValue: Boolean = false, instanceId: String? = null): Boolean {
        return try {
            val mmkv = if (instanceId.isNullOrEmpty()) getDefaultMMKV() else getMMKV(instanceId)
            mmkv.decodeBool(key, defaultValue)
        } catch (e: Exception) {
            LogUtils.e(TAG, "获取布尔值失败: key=$key", e)
            defaultValue
        }
    }

    /**
     * 获取字节数组
     * @param key 存储的键名
     * @param defaultValue 默认值
     * @param instanceId 实例ID（可选，默认为null使用默认实例）
     * @return 存储的字节数组或默认值
     */
    fun getByteArray(key: String, defaultValue: ByteArray? = null, instanceId: String? = null): ByteArray? {
        return try {
            val mmkv = if (instanceId.isNullOrEmpty()) getDefaultMMKV() else getMMKV(instanceId)
            // defaultValue is returned when the key is absent, and also when decoding throws.
            mmkv.decodeBytes(key, defaultValue)
        } catch (e: Exception) {
            LogUtils.e(TAG, "获取字节数组失败: key=$key", e)
            defaultValue
        }
    }

    /**
     * 获取双精度浮点数
     * @param key 存储的键名
     * @param defaultValue 默认值
     * @param instanceId 实例ID（可选，默认为null使用默认实例）
     * @return 存储的双精度浮点数或默认值
     */
    fun getDouble(key: String, defaultValue: Double = 0.0, instanceId: String? = null): Double {
        return try {
            val mmkv = if (instanceId.isNullOrEmpty()) getDefaultMMKV() else getMMKV(instanceId)
            mmkv.decodeDouble(key, defaultValue)
        } catch (e: Exception) {
            LogUtils.e(TAG, "获取双精度浮点数失败: key=$key", e)
            defaultValue
        }
    }

    /**
     * 获取浮点数
     * @param key 存储的键名
     * @param defaultValue 默认值
     * @param instanceId 实例ID（可选，默认为null使用默认实例）
     * @return 存储的浮点数或默认值
     */
    fun getFloat(key: String, defaultValue: Float = 0f, instanceId: String? = null): Float {
        return try {
            val mmkv = if (instanceId.isNullOrEmpty()) getDefaultMMKV() else getMMKV(instanceId)
            mmkv.decodeFloat(key, defaultValue)
        } catch (e: Exception) {
            LogUtils.e(TAG, "获取浮点数失败: key=$key", e)
            defaultValue
        }
    }

    /**
     * 获取整数
     * @param key 存储的键名
     * @param defaultValue 默认值
     * @param instanceId 实例ID（可选，默认为null使用默认实例）
     * @return 存储的整数或默认值
     */
    fun getInt(key: String, defaultValue: Int = 0, instanceId: String? = null): Int {
        return try {
            val mmkv = if (instanceId.isNullOrEmpty()) getDefaultMMKV() else getMMKV(instanceId)
            mmkv.decodeInt(key, defaultValue)
        } catch (e: Exception) {
            LogUtils.e(TAG, "获取整数失败: key=$key", e)
            defaultValue
        }
    }

    /**
     * 获取长整数
     * @param key 存储的键名
     * @param defaultValue 默认值
     * @param instanceId 实例ID（可选，默认为null使用默认实例）
     * @return 存储的长整数或默认值
     */
    fun getLong(key: String, defaultValue: Long = 0L, instanceId: String? = null): Long {
        return try {
            val mmkv = if (instanceId.isNullOrEmpty()) getDefaultMMKV() else getMMKV(instanceId)
            mmkv.decodeLong(key, defaultValue)
        } catch (e: Exception) {
            LogUtils.e(TAG, "获取长整数失败: key=$key", e)
            defaultValue
        }
    }

    /**
     * 获取对象（通过 JSON 序列化存储）
     * @param key 存储的键名
     * @param clazz 对象类型（Class 引用）
     * @param instanceId 实例ID（可选，默认为null使用默认实例）
     * @return 存储的对象或 null
     */
    fun <T> getObject(key: String, clazz: Class<T>, instanceId: String? = null): T? {
        // The value must have been written as a string (putObject, putList or the putBatch
        // fallback). A missing key and a stored empty string both give null without calling Gson.
        // Malformed JSON or a type mismatch is caught and also gives null.
        return try {
            val json = getString(key, "", instanceId)
            if (json.isEmpty()) null else gson.fromJson(json, clazz)
        } catch (e: Exception) {
            LogUtils.e(TAG, "获取对象失败: key=$key", e)
            null
        }
    }

    /**
     * 获取字符串
     * @param key 存储的键名
     * @param defaultValue 默认值
     * @param instanceId 实例ID（可选，默认为null使用默认实例）
     * @return 存储的字符串或默认值
     */
    fun getString(key: String, defaultValue: String = "", instanceId: String? = null): String {
        return try {
            val mmkv = if (instanceId.isNullOrEmpty()) getDefaultMMKV() else getMMKV(instanceId)
            // decodeString may return null, which is mapped to defaultValue so that this method
            // never returns null.
            mmkv.decodeString(key, defaultValue) ?: defaultValue
        } catch (e: Exception) {
            LogUtils.e(TAG, "获取字符串失败: key=$key", e)
            defaultValue
        }
    }

    /**
     * 批量存储数据
     * @param data 键值对映射表
     * @param instanceId 实例ID（可选，默认为null使用默认实例）
     * @return 操作是否全部成功
     */
    fun putBatch(data: Map<String, Any?>, instanceId: String? = null): Boolean {
        return try {
            val mmkv = if (instanceId.isNullOrEmpty()) getDefaultMMKV() else getMMKV(instanceId)
            // Entries are written one by one with no rollback. If one throws, the earlier entries
            // stay stored and the method returns false. The Boolean from each encode is not
            // checked, so true only means nothing threw.
            data.forEach { (key, value) ->
                when (value) {
                    is String -> mmkv.encode(key, value)
                    is Int -> mmkv.encode(key, value)
                    is Long -> mmkv.encode(key, value)
                    is Float -> mmkv.encode(key, value)
                    is Double -> mmkv.encode(key, value)
                    is Boolean -> mmkv.encode(key, value)
                    is ByteArray -> mmkv.encode(key, value)
                    else -> mmkv.encode(key, gson.toJson(value))
                }
            }
            true
        } catch (e: Exception) {
            LogUtils.e(TAG, "批量存储数据失败", e)
            false
        }
    }

    /**
     * 存储布尔值
     * @param key 存储的键名
     * @param value 要存储的布尔值
     * @param instanceId 实例ID（可选，默认为null使用默认实例）
     * @return 操作是否成功
     */
    fun putBoolean(key: String, value: Boolean, instanceId: String? = null): Boolean {
        return try {
            val mmkv = if (instanceId.isNullOrEmpty()) getDefaultMMKV() else getMMKV(instanceId)
            // This returns MMKV's own write result. Unlike remove, sync and clearAll, it does not
            // always report true.
            mmkv.encode(key, value)
        } catch (e: Exception) {
            LogUtils.e(TAG, "存储布尔值失败: key=$key", e)
            false
        }
    }

    /**
     * 存储字节数组
     * @param key 存储的键名
     * @param value 要存储的字节数组
     * @param instanceId 实例ID（可选，默认为null使用默认实例）
     * @return 操作是否成功
     */
    fun putByteArray(key: String, value: ByteArray, instanceId: String? = null): Boolean {
        return try {
            val mmkv = if (instanceId.isNullOrEmpty()) getDefaultMMKV() else getMMKV(instanceId)
            mmkv.encode(key, value)
        } catch (e: Exception) {
            LogUtils.e(TAG, "存储字节数组失败: key=$key", e)
            false
        }
    }

    /**
     * 存储双精度浮点数
     * @param key 存储的键名
     * @param value 要存储的双精度浮点数
     * @param instanceId 实例ID（可选，默认为null使用默认实例）
     * @return 操作是否成功
     */
    fun putDouble(key: String, value: Double, instanceId: String? = null): Boolean {
        return try {
            val mmkv = if (instanceId.isNullOrEmpty()) getDefaultMMKV() else getMMKV(instanceId)
            mmkv.encode(key, value)
        } catch (e: Exception) {
            LogUtils.e(TAG, "存储双精度浮点数失败: key=$key", e)
            false
        }
    }

    /**
     * 存储浮点数
     * @param key 存储的键名
     * @param value 要存储的浮点数
     * @param instanceId 实例ID（可选，默认为null使用默认实例）
     * @return 操作是否成功
     */
    fun putFloat(key: String, value: Float, instanceId: String? = null): Boolean {
        return try {
            val mmkv = if (instanceId.isNullOrEmpty()) getDefaultMMKV() else getMMKV(instanceId)
            mmkv.encode(key, value)
        } catch (e: Exception) {
            LogUtils.e(TAG, "存储浮点数失败: key=$key", e)
            false
        }
    }

    /**
     * 存储整数
     * @param key 存储的键名
     * @param value 要存储的整数
     * @param instanceId 实例ID（可选，默认为null使用默认实例）
     * @return 操作是否成功
     */
    fun putInt(key: String, value: Int, instanceId: String? = null): Boolean {
        return try {
            val mmkv = if (instanceId.isNullOrEmpty()) getDefaultMMKV() else getMMKV(instanceId)
            mmkv.encode(key, value)
        } catch (e: Exception) {
            LogUtils.e(TAG, "存储整数失败: key=$key", e)
            false
        }
    }

    /**
     * 存储列表（通过 JSON 序列化）
     * @param key 存储的键名
     * @param list 要存储的列表
     * @param instanceId 实例ID（可选，默认为null使用默认实例）
     * @return 操作是否成功
     */
    fun <T> putList(key: String, list: List<T>, instanceId: String? = null): Boolean {
        return try {
            // The JSON holds the element values but not T, so reading the list back needs a type
            // that describes the elements. A bare List class is not enough.
            val json = gson.toJson(list)
            putString(key, json, instanceId)
        } catch (e: Exception) {
            LogUtils.e(TAG, "存储列表失败: key=$key", e)
            false
        }
    }

    /**
     * 存储长整数
     * @param key 存储的键名
     * @param value 要存储的长整数
     * @param instanceId 实例ID（可选，默认为null使用默认实例）
     * @return 操作是否成功
     */
    fun putLong(key: String, value: Long, instanceId: String? = null): Boolean {
        return try {
            val mmkv = if (instanceId.isNullOrEmpty()) getDefaultMMKV() else getMMKV(instanceId)
            mmkv.encode(key, value)
        } catch (e: Exception) {
            LogUtils.e(TAG, "存储长整数失败: key=$key", e)
            false
        }
    }

    /**
     * 存储对象（通过 JSON 序列化）
     * @param key 存储的键名
     * @param value 要存储的对象
     * @param instanceId 实例ID（可选，默认为null使用默认实例）
     * @return 操作是否成功
     */
    fun <T> putObject(key: String, value: T, instanceId: String? = null): Boolean {
        return try {
            // Gson turns a null value into the text "null", which getObject later reads back as
            // null. Because that text is not empty, containsKey still reports the key as present.
            val json = gson.toJson(value)
            putString(key, json, instanceId)
        } catch (e: Exception) {
            LogUtils.e(TAG, "存储对象失败: key=$key", e)
            false
        }
    }

    /**
     * 存储字符串
     * @param key 存储的键名
     * @param value 要存储的字符串
     * @param instanceId 实例ID（可选，默认为null使用默认实例）
     * @return 操作是否成功
     */
    fun putString(key: String, value: String, instanceId: String? = null): Boolean {
        return try {
            val mmkv = if (instanceId.isNullOrEmpty()) getDefaultMMKV() else getMMKV(instanceId)
            mmkv.encode(key, value)
        } catch (e: Exception) {
            LogUtils.e(TAG, "存储字符串失败: key=$key", e)
            false
        }
    }

    /**
     * 删除指定键
     * @param key 要删除的键名
     * @param instanceId 实例ID（可选，默认为null使用默认实例）
     * @return 操作是否成功
     */
    fun remove(key: String, instanceId: String? = null): Boolean {
        return try {
            val mmkv = if (instanceId.isNullOrEmpty()) getDefaultMMKV() else getMMKV(instanceId)
            // This reports true even when the key was absent, since only an exception counts as
            // failure.
            mmkv.removeValueForKey(key)
            true
        } catch (e: Exception) {
            LogUtils.e(TAG, "删除键失败: key=$key", e)
            false
        }
    }

    /**
     * 批量删除键
     * @param keys 要删除的键集合
     * @param instanceId 实例ID（可选，默认为null使用默认实例）
     * @return 操作是否成功
     */
    fun removeKeys(keys: Array<String>, instanceId: String? = null): Boolean {
        return try {
            val mmkv = if (instanceId.isNullOrEmpty()) getDefaultMMKV() else getMMKV(instanceId)
            mmkv.removeValuesForKeys(keys)
            true
        } catch (e: Exception) {
            LogUtils.e(TAG, "批量删除键失败", e)
            false
        }
    }

    /**
     * 同步数据到磁盘（确保数据持久化）
     * @param instanceId 实例ID（可选，默认为null使用默认实例）
     * @return 操作是否成功
     */
    fun sync(instanceId: String? = null): Boolean {
        return try {
            val mmkv = if (instanceId.isNullOrEmpty()) getDefaultMMKV() else getMMKV(instanceId)
            // This forces pending writes to disk. Calling it is not needed for later reads in this
            // process to see the new value.
            mmkv.sync()
            true
        } catch (e: Exception) {
            LogUtils.e(TAG, "同步数据到磁盘失败", e)
            false
        }
    }

    /**
     * 获取MMKV占用的总空间大小（字节）
     * @param instanceId 实例ID（可选，默认为null使用默认实例）
     * @return 占用空间大小（字节）
     */
    fun totalSize(instanceId: String? = null): Long {
        return try {
            val mmkv = if (instanceId.isNullOrEmpty()) getDefaultMMKV() else getMMKV(instanceId)
            // This measures the backing file of the instance, which can be larger than the data
            // actually stored. It returns 0L on failure.
            mmkv.totalSize()
        } catch (e: Exception) {
            LogUtils.e(TAG, "获取占用空间大小失败", e)
            0L
        }
    }
}
