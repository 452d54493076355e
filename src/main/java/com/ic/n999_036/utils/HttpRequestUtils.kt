package com.ic.n999_036.utils

import android.content.Context
import com.blankj.utilcode.util.LogUtils
import okhttp3.Headers.Companion.toHeaders
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.util.concurrent.TimeUnit

/**
 * Plain HTTPS requests with the platform's trust. Each returns the server's answer, or null when
 * none came (no connection, timeout, bad URL).
 */
object HttpRequestUtils {

    class HttpResponse(val code: Int, val body: String) {
        fun isSuccessful(): Boolean = code in 200..299
    }

    private val client by lazy { OkHttpClient() }

    fun get(context: Context, url: String, timeoutMillis: Long): HttpResponse? =
        execute(Request.Builder().url(url).get().build(), timeoutMillis)

    /** The body goes out as the Content-Type header gives, else as UTF-8 text. */
    fun post(context: Context, url: String, data: String, headers: Map<String, String>, timeoutMillis: Long): HttpResponse? =
        execute(Request.Builder().url(url).headers(headers.toHeaders())
            .post(data.toByteArray().toRequestBody((headers["Content-Type"] ?: "text/plain; charset=utf-8").toMediaType())).build(), timeoutMillis)

    private fun execute(request: Request, timeoutMillis: Long): HttpResponse? = try {
        client.newBuilder().callTimeout(timeoutMillis, TimeUnit.MILLISECONDS).build()
            .newCall(request).execute().use { HttpResponse(it.code, it.body?.string() ?: "") }
    } catch (e: Exception) {
        LogUtils.w("HttpRequestUtils", "请求失败: ${request.url}", e)
        null
    }
}
