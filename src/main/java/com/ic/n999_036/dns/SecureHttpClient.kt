package com.ic.n999_036.dns

import android.content.Context
import okhttp3.Dns
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.dnsoverhttps.DnsOverHttps

/**
 * DNS over HTTPS, the resolver the system DNS answers are checked against. Its address is the
 * string resource "dohUrl".
 */
object SecureHttpClient {

    private val bootstrapClient by lazy { OkHttpClient() }

    fun getDnsResolver(context: Context): Dns {
        val dohUrl = context.getString(context.resources.getIdentifier("dohUrl", "string", context.packageName))
        return DnsOverHttps.Builder().client(bootstrapClient).url(dohUrl.toHttpUrl())
            .resolvePrivateAddresses(true).build()
    }
}
