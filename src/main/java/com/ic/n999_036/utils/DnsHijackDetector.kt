/*
 * Picks the first URL from a list whose host resolves the same way through the system resolver and
 * through the resolver supplied by SecureHttpClient. For each URL the host is extracted, then both
 * lookups run in parallel on the IO dispatcher, each capped at two seconds. A host counts as clean
 * only when the two answer sets share at least one IP. An empty answer from either side makes the
 * check inconclusive, and the scan moves on to the next URL.
 */
package com.ic.n999_036.utils

import android.content.Context
import android.util.Log
import com.blankj.utilcode.util.NetworkUtils
import com.ic.n999_036.dns.SecureHttpClient
import java.net.InetAddress
import java.net.URL
import java.net.UnknownHostException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

object DnsHijackDetector {

    private const val DNS_TIMEOUT = 2000L
    private const val TAG = "DnsHijackDetector"

    /**
     * Returns the full URL string, not the host. For [u1, u2], if u1's host is hijacked or
     * inconclusive and u2's is clean, u2 is returned. An empty list yields null.
     */
    suspend fun detectDnsHijack(context: Context, domains: List<String>): String? {
        return try {
            for (domain in domains) {
                // 从完整URL中提取域名
                val hostname = extractHostname(domain)
                // URL() needs a scheme, so a bare host such as "a.b" throws, extractHostname
                // returns null, and the entry is skipped.
                if (hostname.isNullOrEmpty()) {
                    Log.w(TAG, "无法从URL提取域名，跳过: $domain")
                    continue
                }

                // false means clean, true means the answer sets are disjoint, and null means one
                // side was empty or the check threw.
                when (detectDnsHijackForHostnameBlocking(context, hostname)) {
                    false -> return domain
                    true -> Log.w(TAG, "域名被劫持，继续检测下一个: $domain")
                    null -> Log.w(TAG, "域名检测失败，继续检测下一个: $domain")
                }
            }

            Log.w(TAG, "所有域名都不可达")
            null
        } catch (e: Exception) {
            Log.e(TAG, "域名列表DNS劫持检测异常", e)
            // If an exception escapes the loop, the first entry is used unchecked, or null when
            // the list is empty.
            domains.firstOrNull()
        }
    }



    // 从URL中提取域名
    private fun extractHostname(url: String): String? {
        return try {
            val url = URL(url)
            url.host
        } catch (e: Exception) {
            Log.e(TAG, "提取域名失败: $url", e)
            null
        }
    }

    // 检测单个域名的DNS劫持（非阻塞版本）
    private suspend fun detectDnsHijackForHostnameBlocking(context: Context, hostname: String): Boolean? = withContext(Dispatchers.IO) {
        return@withContext try {
            // 并发执行两种DNS解析
            val systemDnsDeferred = async { resolveWithSystemDnsNonBlocking(hostname) }
            val secureDnsDeferred = async { resolveWithSecureDnsNonBlocking(context, hostname) }

            val systemIps = systemDnsDeferred.await()
            val secureIps = secureDnsDeferred.await()

            // 比较结果
            if (systemIps.isEmpty() || secureIps.isEmpty()) {
                return@withContext null
            }

            val systemSet = systemIps.toSet()
            val secureSet = secureIps.toSet()
            // For example, system {A, B} and secure {B, C} share B, so the host is not hijacked.
            // System {A} and secure {C} share nothing, so it is.
            val intersection = systemSet.intersect(secureSet)
            // 两种解析结果没有共同IP时视为被劫持
            val isHijacked = intersection.isEmpty()

            return@withContext isHijacked
        } catch (e: Exception) {
            Log.e(TAG, "DNS劫持检测异常: $hostname", e)
            return@withContext null
        }
    }

    // 检查网络可用性
    private fun isNetworkAvailable(context: Context): Boolean {
        return NetworkUtils.isConnected()
    }

    // 系统DNS解析（非阻塞版本）
    private suspend fun resolveWithSystemDnsNonBlocking(hostname: String): List<String> = withContext(Dispatchers.IO) {
        return@withContext try {
            // On timeout this yields null instead of throwing, and that null is turned into an
            // empty list below.
            val result = withTimeoutOrNull(DNS_TIMEOUT) {
                // The blocking lookup runs outside this scope, so the timeout cuts off the wait.
                val addresses = CoroutineScope(Dispatchers.IO).async { InetAddress.getAllByName(hostname) }.await()
                // Both resolvers format through hostAddress, so the later set intersection
                // compares strings of the same form.
                val ipList = addresses.map { it.hostAddress }.toList()
                ipList
            }

            if (result == null) {
                Log.w(TAG, "系统DNS解析超时: $hostname")
                emptyList()
            } else {
                result
            }
        } catch (e: UnknownHostException) {
            Log.e(TAG, "系统DNS解析失败 - 域名不存在: $hostname")
            emptyList()
        } catch (e: Exception) {
            Log.e(TAG, "系统DNS解析异常: $hostname", e)
            emptyList()
        }
    }

    // SecureDNS解析（非阻塞版本）
     internal suspend fun resolveWithSecureDnsNonBlocking(context: Context, hostname: String): List<String> = withContext(Dispatchers.IO) {
        return@withContext try {
            val result = withTimeoutOrNull(DNS_TIMEOUT) {
                // The resolver is fetched inside the timeout, so its setup time counts against the
                // two-second limit.
                val dnsResolver = SecureHttpClient.getDnsResolver(context)
                val addresses = CoroutineScope(Dispatchers.IO).async { dnsResolver.lookup(hostname) }.await()
                val ipList = addresses.map { it.hostAddress }.toList()
                ipList
            }

            if (result == null) {
                Log.w(TAG, "SecureDns解析超时: $hostname")
                emptyList()
            } else {
                result
            }
        } catch (e: Exception) {
            Log.e(TAG, "SecureDns解析失败: $hostname", e)
            emptyList()
        }
    }


}
