/*
 * Chooses and keeps a working base URL for the app's web requests. Candidate hosts come from the
 * "CURRENT_URL" cache, the bundled webUrl resource (plain or Base64), or an RSA-encrypted remote
 * list reached through ossUrl. init first checks the cached first entry, then
 * performOriginalVerificationAsync checks each list concurrently through verifyHostMap,
 * verifySingleHostAsync, runParallelRequests and tryApiEndpoint. A passing check sets isVerify and
 * calls setCurrentHost, which keeps the fastest host under the class lock and writes a reordered
 * list back to the cache. All state sits in volatile companion fields, and init must run first so
 * that contextRef is set.
 */
package com.ic.app

import android.content.Context
import android.util.Base64
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.StringUtils
import com.ic.n999_036.dto.ApkConfigDTO
import com.ic.n999_036.dto.BaseDTO
import com.ic.n999_036.utils.DnsHijackDetector
import com.ic.n999_036.utils.HttpRequestUtils
import com.ic.n999_036.utils.MMKVUtils
import com.ic.n999_036.utils.RSAUtils
import com.ic.n999_036.utils.SecureKeyManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import org.json.JSONObject
import java.lang.ref.WeakReference
import java.nio.charset.Charset
import java.util.UUID

/**
 * The constructor is private, so the companion's single instance holds contextRef and does the
 * request work. Its companion methods read and write the shared fields.
 */
class HostURLManager private constructor() {
    /**
     * init sets this to the application context. getContext reads it, and without it getOssUrl and
     * tryApiEndpoint return early.
     */
    var contextRef: WeakReference<Context>? = null
    // API验证端点
    private val API_VERIFY_IC = "api/v/app/valid"

    /**
     * This endpoint is used when App.fromK is true. Otherwise API_VERIFY_IC is used.
     */
    private val API_VERIFY_KC = "api/grape/callback/common/app/valid"

    companion object {
        /**
         * This is the only instance. Companion code reaches contextRef and the request methods
         * through it.
         */
        private val instance: HostURLManager = HostURLManager()
        /**
         * Gives the lower-cased host, or null for text that is not a URL. verifyHostMap uses it to
         * compare hosts while ignoring path, scheme and case.
         */
        internal fun domainOf(u: String): String? = try { java.net.URL(u).host?.lowercase() } catch (_: Exception) { null }
        internal fun ensureHttpsUrl(host: String): String {
            return if (host.startsWith("https://")) host 
            else if (host.startsWith("http://")) host.replace("http://", "https://") 
            else "https://$host"
        }
        @Volatile private var hosts: Map<String, String>? = null
        /**
         * This is the remote list. It is filled only after the bundled list fails verification in
         * performOriginalVerificationAsync.
         */
        @Volatile private var ossHosts: Map<String, String>? = null
        /**
         * Becomes true once any endpoint check passes in the current round, and init resets it.
         * While true, fallbackToNextHost keeps the current host and
         * performOriginalVerificationAsync returns at once.
         */
        @Volatile private var isVerify: Boolean = false
        /**
         * This is the host handed out by getCurrentHost. preHost fills it lazily, and
         * setCurrentHost or fallbackToNextHost replace it.
         */
        @Volatile private var currentHost: String? = null
        /**
         * verifyHostMap calls this when the host in use fails verification and a different
         * verified host has taken its place.
         */
        @Volatile var hostChangeListener: ((String) -> Unit)? = null

        /**
         * This is the best response time in ms seen this round. A null value means no check has
         * been timed yet.
         */
        @Volatile private var currentWaitTime: Long? = null

        internal fun decodeUrlIfNeeded(url: String): String {
            // Anything not starting with "http" is treated as Base64 of a UTF-8 list; text that
            // is not Base64 is used as given.
            return if (!url.startsWith("http")) {
                try {
                    String(Base64.decode(url, Base64.DEFAULT), Charset.forName("utf-8"))
                } catch (e: IllegalArgumentException) {
                    e.printStackTrace()
                    url
                }
            } else {
                url
            }
        }

        /**
         * Works as a chain of steps: read the encrypted ossUrl resource, decrypt it into a URL,
         * fetch that URL with a 5 second timeout, then decrypt the body into a host list. Any
         * failed step yields an empty string, which the caller treats as having no remote list.
         */
        private suspend fun getOssUrl(): String {
            return try {
                val context = instance.getContext()
                if (context == null) {
                    LogUtils.w("HostURLManager", "Context为空，无法获取OSS URL")
                    return ""
                }
                val ossUrl = context.getString(R.string.ossUrl).trim()
                if (ossUrl.isEmpty()) {
                    LogUtils.w("HostURLManager", "OSS URL配置为空")
                    return ""
                }
                
                // 使用私钥解密URL
                val privateKey = getPrivateKey()
                // The key is checked before either decryption. With a bad key, no request is made.
                if (!validateKeyIntegrity(privateKey)) {
                    LogUtils.w("HostURLManager", "私钥验证失败")
                    return ""
                }
                
                val decryptedUrl = RSAUtils.decrypt(privateKey, ossUrl)
                if (decryptedUrl.isEmpty()) {
                    LogUtils.w("HostURLManager", "解密失败")
                    return ""
                }
                
                LogUtils.d("HostURLManager", "解密后的OSS URL: $decryptedUrl")
                
                try {
                    // 发起请求，5秒超时
                    val response = HttpRequestUtils.get(
                        context = context,
                        url = decryptedUrl,
                        timeoutMillis = 5000L
                    )

                    // A null response counts as failure, and its status is logged as -1.
                    if (response?.isSuccessful() == true) {
                        val content = response.body.trim()
                        if (content.isEmpty()) {
                            LogUtils.w("HostURLManager", "OSS URL响应内容为空")
                            return ""
                        }
                        LogUtils.d("HostURLManager", "OSS URL请求成功，内容长度: ${content.length}")
                        // 使用私钥解密响应内容
                        return RSAUtils.decrypt(privateKey, content)
                    } else {
                        LogUtils.w("HostURLManager", "OSS URL请求失败，状态码: ${response?.code ?: -1}")
                        return ""
                    }
                } catch (e: Exception) {
                    LogUtils.w("HostURLManager", "OSS URL请求失败: ${e.message}")
                    ""
                }
            } catch (e: Exception) {
                LogUtils.e("HostURLManager", "获取OSS URL失败", e)
                ""
            }
        }

        /**
         * Sets the current host for web requests
         * @param waitTime The measured response time in ms; only a faster one replaces the host
         * @param host The host URL to set
         */
        fun setCurrentHost(waitTime: Long, host:String) {

            synchronized(HostURLManager::class.java) {
                // Only a strictly faster time wins. For example, if 300 is stored, 250 replaces
                // it, while 300 or 400 return here without any change.
                if(currentWaitTime != null && waitTime >= currentWaitTime!!){
                    return
                }
                currentWaitTime = waitTime
                // The time is recorded first. The host and cache change only when isVerify is
                // already set and the time is not 1, which is the value passed by init's error
                // path.
                if (waitTime != 1L && isVerify) {
                    val newHost = findFullUrl(host) ?: host
                    currentHost = newHost
                    persistHostOrderWithWinner(newHost)
                    LogUtils.d("HostURLManager", "验证最快域名: $newHost, ${waitTime}ms（仅写缓存，不reload）")
                }
            }
        }

        /**
         * Finds the known full host URL that contains the given part
         * @param contains Part of the URL to look for
         */
        private fun findFullUrl(contains: String): String? {
            // This is a substring match in map order, and the bundled or cached list is searched
            // before the remote one.
            return hosts?.keys?.firstOrNull { it.contains(contains) }
                ?: ossHosts?.keys?.firstOrNull { it.contains(contains) }
        }

        fun getCurrentHost(context: Context): String? {
            // When no host is set yet, preHost parses a list and also stores its first entry as
            // currentHost.
            val url = currentHost?: instance.preHost(context)
            LogUtils.d("HostURLManager", "获取链接: $url")
            return url
        }

        fun getIsVerify(): Boolean? {
            return isVerify
        }

        /**
         * The expected format depends on App.fromK, and the result is true only for a response
         * that reports success.
         */
        fun checkServiceResult(response: String): Boolean{
            // Without fromK, the response must be JSON whose "code" equals the integer 10000. Text
            // that is not JSON maps to 1, which fails.
            if(!App.fromK){
                val code = try{
                    JSONObject(response).optInt("code",0)
                }catch (e:Exception){
                    1
                }
                return  code == 10000
            }
            // With fromK, the response is parsed as BaseDTO<ApkConfigDTO>. On success, its report
            // settings are stored in MMKV before returning true.
            try {
                val type = com.google.gson.reflect.TypeToken.getParameterized(
                    BaseDTO::class.java, ApkConfigDTO::class.java
                ).type
                
                val baseDTO = GsonUtils.fromJson<BaseDTO<ApkConfigDTO>>(response, type)
                if (baseDTO?.isSuccess() == true) {
                    baseDTO.data?.let { configData ->
                        MMKVUtils.putBoolean("CONFIG_ENABLE", configData.gameReportEnable, null)
                        configData.gameReportKey?.let { MMKVUtils.putString("CONFIG_KEY", it, null) }
                        configData.gameReportApi?.let { MMKVUtils.putString("CONFIG_API", it, null) }
                    }
                    return true
                }
            } catch (e: Exception) {
                // A parse error is only logged, and control falls through to the simpler check
                // below.
                try {
                    LogUtils.d("HostURLManager","尝试解析为ApkConfigDTO格式失败，尝试简单格式")
                } catch (logError: Exception) {
                    LogUtils.e("HostURLManager", "解析响应失败", logError)
                    return false
                }
            }
            try {
                // Reporting is switched off before this check, so a response that passes only the
                // simple format leaves CONFIG_ENABLE false.
                MMKVUtils.putBoolean("CONFIG_ENABLE",false, null)
                var code = ""
                return try{
                    // optString turns a numeric code into text, so both 10000 and "10000" pass.
                    code = JSONObject(response).optString("code","")
                    code == "10000"
                }catch (e:Exception){
                    LogUtils.e("HostURLManager", "解析简单格式也失败", e)
                    return false
                }
            } catch (e: Exception) {
                LogUtils.e("HostURLManager", "解析响应失败", e)
                return false
            }
        }

        suspend fun init(context: Context){
            if(context is MainActivity) { context.setCheckState("check url") }
            // Without a network connection, init returns before contextRef is set, so later checks
            // find no context.
            if (!NetworkUtils.isConnected()) return
            withContext(Dispatchers.IO) {
                // The application context is stored instead of the caller's, so an activity passed
                // in is not the one kept.
                val appCtx = WeakReference(context.applicationContext)
                val cachedUrl = MMKVUtils.getString("CURRENT_URL")
                // The reset happens under the same lock that setCurrentHost uses, so a late result
                // from an earlier round cannot interleave with it.
                synchronized(HostURLManager::class.java) {
                    instance.contextRef = appCtx
                    // Reset so this round can verify again. performOriginalVerificationAsync
                    // returns at once while it is true; an earlier round's time would block this
                    // round's hosts in setCurrentHost.
                    isVerify = false
                    currentWaitTime = null
                }
                try {
                    if (!cachedUrl.isNullOrEmpty()) {
                        // The cached list replaces hosts before any probe runs, so the cached
                        // order is what preHost and fallbackToNextHost will see.
                        hosts = parseAndTrimHosts(cachedUrl)
                        val first = hosts?.keys?.firstOrNull()
                        val firstVal = first?.let { hosts!![it] }
                        if (first != null && firstVal != null) {
                            // Only the first cached entry is probed. A pass means tryApiEndpoint
                            // has already recorded it through setCurrentHost.
                            val ok = verifyHostMap(mapOf(first to firstVal))
                            if (ok) {
                                LogUtils.d("HostURLManager", "缓存首项健康，跳过全量扫描")
                                return@withContext
                            } else {
                                LogUtils.w("HostURLManager", "缓存首项不健康，进入全量扫描+兜底链")
                            }
                        }
                    }
                    val webUrl = context.getString(R.string.webUrl)
                    // The original context is passed on, because the hijack step inside needs a
                    // MainActivity.
                    performOriginalVerificationAsync(webUrl, context)

                } catch (e: Exception) {
                    LogUtils.e("HostURLManager", "初始化异常，使用默认配置", e)
                    // setCurrentHost takes this same lock again, which JVM monitors allow. With a
                    // time of 1, it records only the time.
                    synchronized(HostURLManager::class.java) {
                        val webUrl = context.getString(R.string.webUrl)
                        hosts = parseAndTrimHosts(decodeUrlIfNeeded(webUrl))
                        hosts?.let { if (it.isNotEmpty()) setCurrentHost(1, it.keys.first().toString()) }
                    }
                }
            }
        }

        internal suspend fun verifyHostMap(host: Map<String, String>): Boolean {
            if (host.isEmpty()) return false
            LogUtils.d("HostURLManager", "开始并发验证${host.size}个主机的可用性")
            // The host is captured before probing, because passing probes may replace currentHost
            // while they run.
            val prev = currentHost
            val results = coroutineScope {
                host.map { (originalHost, domain) ->
                    async {
                        try {
                            var trimmedDomain = domain.removeSuffix("#/index")
                            // Only a value that is exactly "#/index" ends up empty here and is
                            // skipped.
                            if (trimmedDomain.isEmpty()) return@async null
                            if (!trimmedDomain.endsWith("/")) trimmedDomain = "$trimmedDomain/"
                            LogUtils.d("HostURLManager", "验证主机: $trimmedDomain (域名: $domain)")
                            verifySingleHostAsync(listOf(trimmedDomain))
                        } catch (e: Exception) {
                            LogUtils.e("HostURLManager", "验证主机时出错: $originalHost", e)
                            null
                        }
                    }
                }.awaitAll()
            }
            val validHosts = results.filterNotNull()
            val verifySuccess = validHosts.isNotEmpty()
            val prevDomain = prev?.let { domainOf(it) }
            val validDomains = validHosts.mapNotNull { domainOf(it) }.toSet()
            val stillValid = prevDomain != null && validDomains.contains(prevDomain)
            // The listener fires only when something verified, the old domain was not among the
            // verified ones, and currentHost has moved to a different non-empty value.
            if (verifySuccess && !stillValid && prev != null) {
                if (currentHost != null && currentHost!!.isNotEmpty() && currentHost != prev) {
                    LogUtils.w("HostURLManager", "WebView 域名未通过校验，触发切换: $prev -> $currentHost")
                    hostChangeListener?.invoke(currentHost!!)
                }
            }
            return verifySuccess
        }

        /**
         * Advances to the next host in the bundled-or-cached list followed by the remote list,
         * with duplicates removed. With [A,B,C], B moves to C, while C, or a host that is not in
         * the list, gives null without wrapping around.
         */
        fun fallbackToNextHost(): String? {
            synchronized(HostURLManager::class.java) {
                // Once a host has verified, it is kept, and the WebView failure does not cause a
                // switch.
                if (isVerify) return currentHost
                val candidates = (hosts?.keys ?: emptyList()) + (ossHosts?.keys ?: emptyList())
                val list = candidates.toList().distinct()
                if (list.isEmpty()) return null
                val idx = list.indexOf(currentHost)
                return if (idx >= 0 && idx < list.size - 1) {
                    currentHost = list[idx + 1]
                    LogUtils.d("HostURLManager", "WebView 失败，切换到下一条: $currentHost")
                    currentHost
                } else null
            }
        }


        /**
         * Parses host URLs and creates map of full URLs to their base URLs
         * @param urls Comma-separated URL string to parse
         * @return Map of each trimmed URL to its protocol://host
         */
        internal fun parseAndTrimHosts(urls: String): Map<String, String> {
            val hosts = mutableMapOf<String, String>()
            urls.split(",").forEach {
                if (it.isNotEmpty()) {
                    val host = it.trim()
                    val trimmedDomain = try {
                        val url = java.net.URL(host)
                        "${url.protocol}://${url.host}"
                    } catch (e: Exception) {
                        "https://${ensureHttpsUrl(host).substringAfter("://").substringBefore("/")}"
                    }
                    // mutableMapOf keeps insertion order. A repeated URL keeps its first position
                    // and takes the latest value.
                    hosts.put(host, trimmedDomain)
                }
            }
            return hosts
        }

        // 把最快的主机排在首位并写入缓存
        private fun persistHostOrderWithWinner(winner: String) {
            // The set keeps insertion order and drops repeats, so the winner comes first only
            // once. For example, winner B with hosts [A,B] and remote [C] gives "B,A,C".
            val mergedHosts = mutableSetOf(winner)
            hosts?.keys?.let { mergedHosts.addAll(it) }
            ossHosts?.keys?.let { mergedHosts.addAll(it) }
            val updatedUrl = mergedHosts.joinToString(",")
            MMKVUtils.putString("CURRENT_URL", updatedUrl, null)
            // Remote hosts are merged into hosts here, so they appear in later cache reads and in
            // fallback order.
            hosts = parseAndTrimHosts(updatedUrl)
        }
        

        
        /**
         * Performs the original verification logic for host URLs
         * @param urls Comma-separated URL string, possibly Base64 encoded
         * @param context Context used for resources and the hijack check
         */
        internal suspend fun performOriginalVerificationAsync(urls: String, context: Context){
            // A host has already verified this round, so no further scan runs.
            if (isVerify == true) return
            try {
                hosts = parseAndTrimHosts(decodeUrlIfNeeded(urls))
                LogUtils.d("HostURLManager", "解析到${hosts?.size ?: 0}个主机")
                // The bundled list is tried first. A pass ends the round before any remote fetch.
                if (hosts != null && verifyHostMap(hosts!!)) { return }
                val ossUrls = getOssUrl()
                LogUtils.d("HostURLManager", "解析到的远程配置$ossUrls")
                // isVerify is checked again because a slower probe may already have passed.
                if (!isVerify && ossUrls.isNotEmpty()) {
                    ossHosts = parseAndTrimHosts(decodeUrlIfNeeded(ossUrls))
                    if (ossHosts != null && verifyHostMap(ossHosts!!)) return
                }
                LogUtils.d("HostURLManager","准备进行劫持验证")
                val updateUrls = context.getString(R.string.updateUrl)
                // The hijack step needs an updateUrl list and a MainActivity context. Otherwise
                // the round ends with no verified host.
                if (StringUtils.isEmpty(updateUrls) || isVerify || context !is MainActivity) return
                val wsUrls = updateUrls.split(",")
                LogUtils.d("HostURLManager","进行劫持验证")
                val contextDns = DnsHijackDetector.detectDnsHijack(context, wsUrls)
                LogUtils.d("HostURLManager","劫持验证结果$contextDns")
                // A null result hands control to the activity's dialog and detection flow.
                if (contextDns == null) {
                    context.setShowDnsDialog(true)
                    context.startDnsHijackDetectionAndNetworkVerification()
                    return
                }
                if (contextDns.isNotEmpty()) {
                    // A non-empty result is used as the base URL for the local update check, with
                    // a trailing slash added.
                    val finalContextDns = if (!contextDns.endsWith("/")) "$contextDns/" else contextDns
                    context.checkLocalUpdate(finalContextDns)
                }
            } catch (e: Exception) { LogUtils.e("HostURLManager", "域名验证过程异常", e) }
        }

        /**
         * Verifies a single host by sending encrypted verification request
         * @param hostUrls List of processed host URLs to verify
         * @return Valid host URL if successful, null otherwise
         */
        internal suspend fun verifySingleHostAsync(hostUrls: List<String>): String? {
            // Tries the URLs in order and returns the first that passes, normalised to https with
            // a trailing slash. It returns null when the list is empty or every URL fails.
            return withContext(Dispatchers.IO) {
                try {
                    if (hostUrls.isEmpty()) {
                        LogUtils.w("HostURLManager", "主机URL列表为空")
                        return@withContext null
                    }

                    // 遍历每个处理过的URL
                    for (processedUrl in hostUrls) {
                        val validUrl: String
                        val content: String
                        try {
                            // 确保URL符合要求
                            var url = ensureHttpsUrl(processedUrl)
                            if (!url.endsWith("/")) {
                                url += "/"
                            }
                            validUrl = url
                            // A fresh payload is built for each URL, and a URL whose payload
                            // cannot be built is skipped.
                            content = instance.generateUploadData()
                        } catch (e: Exception) {
                            continue
                        }
                        val result = try {
                            // The start time is taken just before the request, so the time passed
                            // to setCurrentHost covers only this probe.
                            val requestUrl = instance.runParallelRequests(validUrl, content, System.currentTimeMillis())
                            // runParallelRequests sets at most one side of the pair, so either
                            // side being true means a pass.
                            val success = requestUrl.first || requestUrl.second
                            LogUtils.d("HostURLManager", "主机验证结果: $validUrl, ${if (App.fromK) "KC" else "IC"}: ${if (App.fromK)requestUrl.first else requestUrl.second}")
                            success
                        } catch (e: Exception) {
                            false
                        }
                        if(result){
                            LogUtils.d("HostURLManager", "找到验证成功的主机URL: $validUrl")
                            return@withContext validUrl
                        }else{
                            LogUtils.w("HostURLManager", "主机URL验证失败: $validUrl")
                        }
                    }
                    LogUtils.w("HostURLManager", "所有主机URL都验证失败")
                    null
                } catch (e: Exception) {
                    LogUtils.e("HostURLManager", "验证主机URL列表时出错", e)
                    null
                }
            }
        }

        private const val dummyKey1 = "FAKE_KEY_SEGMENT_FOR_OBFUSCATION_PURPOSE_ONLY"
        private const val dummyKey2 = "ANOTHER_DUMMY_STRING_TO_CONFUSE_REVERSE_ENGINEERS"

        /**
         * 获取混淆后的公钥
         */
        private fun getPublicKey(): String {
            // Returns the key that generateUploadData encrypts with, and it is checked before use.
            return SecureKeyManager.getObfuscatedPublicKey()
        }
        
        /**
         * 获取混淆后的私钥
         */
        private fun getPrivateKey(): String {
            // Returns the key getOssUrl uses for both the URL and the response body.
            return SecureKeyManager.getObfuscatedPrivateKey()
        }

        /**
         * 二级校验密钥完整性
         */
        private fun validateKeyIntegrity(key: String): Boolean {
            return SecureKeyManager.validateKeyIntegrity(key)
        }
    }

    //准备初始域名
    fun preHost(context: Context): String? {
        // Uses the same lock as setCurrentHost and fallbackToNextHost, so a host chosen here
        // cannot interleave with their updates.
        synchronized(HostURLManager::class.java) {
            if(currentHost == null){
                // A list already parsed by init is used as it stands, in its existing order.
                if (hosts != null && hosts!!.isNotEmpty()) {
                    currentHost = hosts!!.keys.first()
                    return currentHost
                }
                var url = MMKVUtils.getString("CURRENT_URL")
                // With no cache, the bundled list is decoded, trimmed, stripped of empty entries
                // and shuffled. Its first entry therefore varies between uncached starts.
                if(url.isNullOrEmpty()){
                    url = context.getString(R.string.webUrl)
                    url = decodeUrlIfNeeded(url)
                    url = url.split(",")
                        .map { it.trim() }
                        .filter { it.isNotEmpty() }
                        .shuffled()
                        .joinToString(",")
                }
                // hosts is rebuilt from whichever list was used, so later verification and
                // fallback work from it.
                hosts = parseAndTrimHosts(url)
                currentHost = hosts?.keys?.firstOrNull()
                LogUtils.d("HostURLManager", "初始域名(立即使用): $currentHost")
                return currentHost
            }
            return currentHost
        }
    }

    /**
     * Builds a random UUID encrypted with the public key. If the key check fails or encryption
     * throws, a plain UUID is sent instead.
     */
    internal fun generateUploadData(): String {
        try {
            val uuid = UUID.randomUUID().toString()
            val publicKeyObfuscated = getPublicKey()
            
            // 二级校验：验证公钥完整性
            if (!validateKeyIntegrity(publicKeyObfuscated)) {
                LogUtils.w("HostURLManager", "公钥验证失败，使用原始UUID")
                return uuid
            }
            
            return RSAUtils.encrypt(publicKeyObfuscated, uuid)
        } catch (e: Exception) {
            LogUtils.e("HostURLManager", "RSA加密失败，使用原始UUID", e)
            return UUID.randomUUID().toString()
        }
    }

    /**
     * Returns null before init has run, or once the referenced context has been collected.
     */
    internal fun getContext(): Context? = contextRef?.get()

    /**
     * 根据 App.fromK 请求 KC 或 IC 的验证端点
     * @param host 主机URL
     * @param data 验证数据
     * @param startTime 开始时间
     * @return Pair<Boolean, Boolean> (kcSuccess, icSuccess) - KC成功、IC成功
     */
    internal suspend fun runParallelRequests(host: String, data: String, startTime: Long):Pair<Boolean, Boolean> = coroutineScope {
        // Makes one request, to the endpoint chosen by App.fromK. The result goes in first for KC
        // and in second for IC, and the other slot stays false.
        val fromK = App.fromK
        val endpoint = if (fromK) API_VERIFY_KC else API_VERIFY_IC
        val endpointName = if (fromK) "KC" else "IC"

        LogUtils.d("HostURLManager", "根据App.fromK($fromK)选择API: $endpointName")

        // 为单个端点设置10秒超时
        val apiDeferred = async(Dispatchers.IO) {
            // After 10 seconds the call yields null, which counts as false, and the request is
            // cancelled.
            withTimeoutOrNull(10000L) {
                tryApiEndpoint(host + endpoint, data, startTime, endpoint)
            } ?: false
        }

        try {
            LogUtils.d("HostURLManager", "开始执行$endpointName API请求（3秒超时）")
            val apiResult = apiDeferred.await()
            LogUtils.d("HostURLManager", "$endpointName API请求完成，结果: $apiResult")
            if (fromK) Pair(apiResult, false) else Pair(false, apiResult)
        } catch (e: Exception) {
            LogUtils.e("HostURLManager", "$endpointName API请求执行失败", e)
            Pair(false, false)
        }
    }
    
    /**
     * 尝试单个 API 端点
     */
    internal suspend fun tryApiEndpoint(url: String, data: String, startTime: Long, endpoint: String): Boolean {
        return withContext(Dispatchers.IO) {
            val requestStartTime = System.currentTimeMillis()
            
            try {
                LogUtils.d("HostURLManager", "开始异步请求API: $url ($endpoint)")

                // Without a context, the check fails before any request is sent.
                val androidContext = getContext() ?: return@withContext false

                // 设置请求头防止缓存
                val headers = mapOf(
                    "Cache-Control" to "no-cache, no-store, must-revalidate",
                    "Pragma" to "no-cache",
                    "Expires" to "0"
                )

                val response = HttpRequestUtils.post(
                    androidContext,
                    url,
                    data,
                    headers,
                    timeoutMillis = 10000L
                )
                val responseTime = System.currentTimeMillis()
                
                // Both HTTP success and checkServiceResult are required to pass.
                if (response != null && response.isSuccessful() && checkServiceResult(response.body)) {
                    // This must come before setCurrentHost, which only moves the host when
                    // isVerify is true.
                    isVerify = true
                    setCurrentHost(responseTime - startTime, url.substringBefore("/api"))
                    LogUtils.d("HostURLManager", "主机验证成功: $url ($endpoint), 响应时间: ${responseTime - startTime}ms")
                    return@withContext true
                } else {
                    LogUtils.w("HostURLManager", "主机验证失败: $url ($endpoint), 响应为空或无效")
                    return@withContext false
                }
            } catch (e: Exception) {
                // Timed from this method's own start, so the logged duration covers only this
                // call.
                val duration = System.currentTimeMillis() - requestStartTime
                LogUtils.w("HostURLManager", "API端点验证失败: $url ($endpoint), 耗时: ${duration}ms", e)
                return@withContext false
            }
        }
    }

}
