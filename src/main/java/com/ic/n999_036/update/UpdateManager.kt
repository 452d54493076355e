/*
 * Downloads an update APK through the system DownloadManager into a fixed file in the app's
 * external downloads directory, then opens the package installer on it through a FileProvider
 * content URI. Starting a download first clears any earlier monitoring and deletes the old file,
 * then enqueues the request. It then watches that one download id in two ways at the same time: a
 * receiver for the completion broadcast, and a main-thread poll every second that also reports
 * progress. Whichever path sees the end first calls cleanupListeners, which clears both, and on
 * success schedules DownloadMonitorRunnable two seconds later. The receiver and polling-runnable
 * fields are the shared state, so each instance watches only one download at a time.
 */
package com.ic.n999_036.update

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.core.content.FileProvider
import com.blankj.utilcode.util.ThreadUtils
import com.ic.app.R
import java.io.File

/**
 * 应用更新管理器
 * 负责检查更新、下载APK、安装APK的核心功能
 *
 * 主要功能：
 * - 检查应用更新（版本比较）
 * - 使用系统DownloadManager下载APK文件
 * - 自动安装下载完成的APK（兼容Android 7.0+）
 * - 进度监控和回调支持
 *
 * 技术实现：
 * - 使用系统DownloadManager进行下载，支持后台下载
 * - FileProvider确保Android 7.0+的文件安全访问
 * - BroadcastReceiver监听下载完成事件
 * - 回调机制通知UI更新状态
 * - 轮询机制监控下载进度和完成状态
 *
 * @param context 应用上下文，用于系统服务访问
 */
class UpdateManager(
    private val context: Context
) {
    /**
     * Set while a download is being watched and cleared by cleanupListeners; it stays non-null
     * even if registration fails below, in which case the later unregister throws and is caught.
     */
    private var broadcastReceiver: BroadcastReceiver? = null
    private var pollingRunnable: Runnable? = null
/**
 * 主线程Handler，用于安全地更新UI
 */
    private val handler = Handler(Looper.getMainLooper())
    companion object {
        private const val TAG = "UpdateManager"
        private const val POLLING_INTERVAL = 1000L // 轮询间隔：1秒
/**
 * 最大轮询次数，防止无限轮询
 * 5分钟超时（300秒），正在下载时重新计时
 */
        private const val MAX_POLLING_COUNT = 300 // 最多轮询300次(5分钟)

        // Builds the same fixed path on every call, so each new download reuses the one file name.
        @JvmStatic
        fun createUpdateApkFile(manager: UpdateManager): File =
            File(manager.context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "app_update.apk")
    }

/**
 * 下载的APK文件存储位置
 * 存储在应用专用的外部文件目录，无需额外权限
 */
        private val updateApkFile: File by lazy(UpdateThunk(this, 1) as () -> File)

    /**
     * 检查是否有新版本可用
     * 比较服务器返回的版本信息与当前应用版本
     *
     * @param updateInfo 服务器返回的更新信息，包含最新版本号
     * @param currentVersionCode 当前应用的版本号
     * @return true表示有新版本，false表示已是最新版本
     */
    fun checkUpdate(updateInfo: UpdateInfo, currentVersionCode: Int): Boolean {
        // A strictly greater server code means an update: current 35 against server 36 gives true,
        // while 36 against 36 or 37 against 36 gives false.
        return currentVersionCode < updateInfo.versionCode
    }

    /**
     * 下载APK文件并自动安装
     * 使用系统DownloadManager进行下载，支持后台下载和通知显示
     *
     * 执行流程：
     * 1. 删除可能存在的旧文件
     * 2. 配置DownloadManager参数和通知样式
     * 3. 启动下载任务并注册进度监听
     * 4. 通过回调和轮询机制监控下载完成后自动安装
     *
     * @param downloadUrl APK文件下载链接
     * @param onComplete 下载完成回调，true表示成功，false表示失败
     */
    fun downloadAndInstallApk(downloadUrl: String, onComplete: (Boolean) -> Unit) {
        // Same flow without progress reporting; polling still runs but skips the progress
        // calculation because the callback is null.
        downloadAndInstallApkWithProgress(downloadUrl, null, onComplete)
    }

    /**
     * 带进度回调的APK下载安装方法
     * 支持实时进度更新，适用于需要显示下载进度的UI界面
     *
     * @param downloadUrl APK文件下载链接
     * @param onProgress 进度回调函数，可为null；参数依次为进度(0.0f到1.0f)、已下载大小、总大小
     * @param onComplete 下载完成回调，true表示成功，false表示失败
     */
    fun downloadAndInstallApkWithProgress(
        downloadUrl: String,
        onProgress: ((progress: Float, downloadSize: String, totalSize: String) -> Unit)?,
        onComplete: (Boolean) -> Unit
    ) {
        // The old receiver and poll must be stopped first because both fields are overwritten
        // below; otherwise they would keep running with no reference left to cancel them.
        try {
            // 清理旧的监听器
            cleanupListeners()

            // 删除旧的更新文件（如果存在）
            if (updateApkFile.exists()) {
                // DownloadManager is given an exact destination, so a leftover file from an
                // earlier run is removed first; the result of delete is not checked.
                updateApkFile.delete()
            }

            // 创建下载请求，配置下载参数
            val request = DownloadManager.Request(Uri.parse(downloadUrl))
                .setTitle(context.getString(R.string.app_name))
                .setDescription(context.getString(R.string.downloading_new_version))
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setAllowedOverMetered(true) // 允许使用移动网络下载
                .setAllowedOverRoaming(true) // 允许漫游网络下载
                .setDestinationUri(Uri.fromFile(updateApkFile)) // 强制设置下载路径

            // 获取系统下载管理器并开始下载
            val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            // The returned id is what both the receiver and the poll use to pick this download out
            // from any others.
            val downloadId = downloadManager.enqueue(request)

            // 设置多重监控机制
            setupDownloadMonitoring(downloadManager, downloadId, onProgress, onComplete)

        } catch (e: Exception) {
            // 下载启动失败，显示错误提示并返回失败结果
            e.printStackTrace()
            // Reached when building or enqueueing the request throws; failure goes straight to
            // onComplete(false) rather than through the monitoring paths.
            Toast.makeText(context, context.getString(R.string.download_failed), Toast.LENGTH_SHORT).show()
            onComplete(false)
        }
    }

    /**
     * 安装已下载的APK文件
     * 用于手动触发安装操作
     *
     * @return true表示安装启动成功，false表示文件不存在
     */
    fun installDownloadedApk(): Boolean {
        // true only means the file exists and installApk was called; installApk reports its own
        // errors with a toast, not through this return value.
        if (updateApkFile.exists()) {
            installApk(updateApkFile)
            return true
        }
        return false
    }

    /**
     * 设置下载监控机制
     * 并行运行BroadcastReceiver和轮询来监控下载完成
     * BroadcastReceiver提供事件驱动的快速响应，轮询提供可靠的兜底机制
     *
     * @param downloadManager 系统下载管理器实例
     * @param downloadId 下载任务ID，用于识别特定的下载任务
     * @param onProgress 进度回调函数，用于实时更新下载进度
     * @param onComplete 完成回调函数，下载结束后调用
     */
    private fun setupDownloadMonitoring(
        downloadManager: DownloadManager,
        downloadId: Long,
        onProgress: ((progress: Float, downloadSize: String, totalSize: String) -> Unit)?,
        onComplete: (Boolean) -> Unit
    ) {
        // 使用BroadcastReceiver监听下载完成广播
        // BroadcastReceiver提供事件驱动的快速响应，比轮询更高效
        broadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: android.content.Context?, intent: Intent?) {
                // A null intent gives null and a missing extra gives -1, and both fail the
                // comparison with the enqueued id.
                val receivedDownloadId = intent?.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
                // On a match, both watchers are stopped and progress is reported as 1.0 with empty
                // size strings, so callers get no formatted sizes on this final call;
                // DownloadMonitorRunnable then runs after 2000 ms.
                if (receivedDownloadId == downloadId) {
                    // 清理监听器
                    cleanupListeners()
                    
                    // 100%进度通知
                    onProgress?.invoke(1.0f, "", "")
                    
                    // 延迟2秒后处理下载完成，用户可以看到100%进度
                    ThreadUtils.runOnUiThreadDelayed(DownloadMonitorRunnable(this@UpdateManager, downloadManager, downloadId, onComplete, 0), 2000)
                }
            }
        }
        
        // A failed registration is only logged, because the poll started below still detects
        // completion.
        try {
            // Android 13+需要显式声明接收器不导出
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // From API 33 the overload with a flag is used, and the receiver is marked not
                // exported.
                context.registerReceiver(
                    broadcastReceiver!!,
                    IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE),
                    Context.RECEIVER_NOT_EXPORTED
                )
            } else {
                context.registerReceiver(
                    broadcastReceiver!!,
                    IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                )
            }
        } catch (e: Exception) {
            android.util.Log.e(TAG, "注册BroadcastReceiver失败", e)
        }
        
        // 启动轮询作为兜底方案
        startPolling(downloadManager, downloadId, onProgress, onComplete)
    }

    /**
     * 启动轮询监控机制
     * 作为BroadcastReceiver的兜底方案，确保下载完成事件不会丢失
     * 每1秒检查一次下载状态，最多轮询5分钟
     *
     * @param downloadManager 系统下载管理器实例
     * @param downloadId 下载任务ID
     * @param onProgress 进度回调函数
     * @param onComplete 完成回调函数
     */
    private fun startPolling(
        downloadManager: DownloadManager,
        downloadId: Long,
        onProgress: ((progress: Float, downloadSize: String, totalSize: String) -> Unit)?,
        onComplete: (Boolean) -> Unit
    ) {
        // pollCount is captured by the runnable and counts polls since the last RUNNING status,
        // not since the start.
        var pollCount = 0
        
        // The runnable reposts itself on the main-thread handler, so polls run on the UI thread;
        // the first poll runs one interval after start.
        pollingRunnable = object : Runnable {
            override fun run() {
                pollCount++
                
                try {
                    val query = DownloadManager.Query().setFilterById(downloadId)
                    val cursor = downloadManager.query(query)
                    
                    // If no row comes back for the id, nothing matches and polling continues until
                    // the timeout ends it.
                    if (cursor.moveToFirst()) {
                        val statusIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)
                        // A missing status column gives -1, which matches no branch below and only
                        // counts toward the timeout.
                        val status = if (statusIndex != -1) cursor.getInt(statusIndex) else -1
                        
                        when (status) {
                            // Only RUNNING resets the counter; PENDING, PAUSED or any other status
                            // keeps counting. So 300 polls in a row without RUNNING, at 1000 ms
                            // each (about five minutes), end in failure.
                            DownloadManager.STATUS_RUNNING, DownloadManager.STATUS_PENDING -> {
                                // 下载进行中，更新进度；正在下载时不计入超时
                                if (status == DownloadManager.STATUS_RUNNING) pollCount = 0
                                onProgress?.let { callback ->
                                    try {
                                        val downloadedIndex = cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)
                                        val totalIndex = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES)
                                        
                                        if (downloadedIndex != -1 && totalIndex != -1) {
                                            val downloaded = cursor.getLong(downloadedIndex)
                                            val total = cursor.getLong(totalIndex)
                                            
                                            // total must be positive, which also prevents dividing
                                            // by zero; for example, 1572864 of 3145728 bytes gives
                                            // 0.5 with "1.5MB" and "3.0MB".
                                            if (total > 0) {
                                                val progress = downloaded.toFloat() / total.toFloat()
                                                val downloadSizeStr = formatFileSize(downloaded)
                                                val totalSizeStr = formatFileSize(total)
                                                
                                                callback.invoke(progress, downloadSizeStr, totalSizeStr)
                                            }
                                        }
                                    } catch (e: Exception) {
                                        // A progress error is only logged, so it cannot stop the
                                        // poll.
                                        android.util.Log.w(TAG, "计算下载进度失败", e)
                                    }
                                }
                            }
                            // The cursor is closed here because the return skips the close after
                            // the when.
                            DownloadManager.STATUS_SUCCESSFUL -> {
                                // 下载完成
                                cursor.close()
                                
                                // 清理监听器
                                cleanupListeners()
                                
                                // 100%进度通知
                                onProgress?.invoke(1.0f, "", "")
                                
                                // 延迟2秒后处理下载完成，用户可以看到100%进度
                                ThreadUtils.runOnUiThreadDelayed(DownloadMonitorRunnable(this@UpdateManager, downloadManager, downloadId, onComplete, 1), 2000)
                                // Returning without reposting is what ends the poll loop for this
                                // download.
                                return
                            }
                            // Failure skips the two-second delay and DownloadMonitorRunnable and
                            // reports false at once.
                            DownloadManager.STATUS_FAILED -> {
                                // 下载失败
                                android.util.Log.e(TAG, "轮询检测到下载失败")
                                cursor.close()
                                cleanupListeners()
                                onComplete(false)
                                return
                            }
                        }
                    }
                    
                    cursor.close()
                    
                    // 检查是否超时
                    if (pollCount >= MAX_POLLING_COUNT) {
                        // pollCount is incremented before the query, so the 300th counted poll
                        // reaches this branch.
                        android.util.Log.e(TAG, "轮询超时，停止监控")
                        cleanupListeners()
                        onComplete(false)
                        return
                    }
                    
                    // 继续轮询
                    handler.postDelayed(this, POLLING_INTERVAL)
                    
                } catch (e: Exception) {
                    // Any query or cursor error ends monitoring with false instead of retrying.
                    android.util.Log.e(TAG, "轮询过程中发生错误", e)
                    cleanupListeners()
                    onComplete(false)
                }
            }
        }
        
        // 启动轮询
        handler.postDelayed(pollingRunnable!!, POLLING_INTERVAL)
    }

    /**
     * 清理监听器资源
     * 移除BroadcastReceiver和停止轮询，防止内存泄漏
     */
    private fun cleanupListeners() {
        // Both fields are set to null, so a second call does nothing; it runs at the start of each
        // download and from whichever monitoring path ends first.
        broadcastReceiver?.let {
            try {
                // unregisterReceiver throws IllegalArgumentException for a receiver that was never
                // registered; that is logged and ignored.
                context.unregisterReceiver(it)
            } catch (e: Exception) {
                android.util.Log.w(TAG, "注销BroadcastReceiver失败", e)
            }
            broadcastReceiver = null
        }
        
        pollingRunnable?.let {
            // Removing the pending callback stops the poll chain; a run already in progress still
            // finishes its own branch.
            handler.removeCallbacks(it)
            pollingRunnable = null
        }
    }

    /**
     * 处理下载完成回调
     * 检查下载状态，验证文件完整性，然后触发安装流程
     *
     * @param downloadManager 系统下载管理器实例
     * @param downloadId 下载任务ID
     * @param onComplete 完成回调函数
     */
    fun handleDownloadComplete(
        downloadManager: DownloadManager,
        downloadId: Long,
        onComplete: (Boolean) -> Unit
    ) {
        // The status is read again here instead of trusting the caller, and a non-empty file is
        // then required before installing.
        try {
            // 查询下载状态
            val query = DownloadManager.Query().setFilterById(downloadId)
            val cursor = downloadManager.query(query)
            
            if (cursor.moveToFirst()) {
                // 安全获取下载状态，检查列是否存在
                val statusIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)
                val status = if (statusIndex != -1) cursor.getInt(statusIndex) else -1
                
                // Both a present status column and SUCCESSFUL are required; the -1 from a missing
                // column falls to the failure branch and is logged as the status.
                if (statusIndex != -1 && status == DownloadManager.STATUS_SUCCESSFUL) {
                    // 验证文件存在性和完整性
                    if (updateApkFile.exists() && updateApkFile.length() > 0) {
                        // installApk catches its own errors, so the true that follows means the
                        // file passed the checks and the installer was requested.
                        installApk(updateApkFile)
                        onComplete(true)
                    } else {
                        android.util.Log.e(TAG, "APK文件不存在或文件大小为0")
                        onComplete(false)
                    }
                } else {
                    // 下载失败
                    android.util.Log.e(TAG, "下载失败，状态: $status")
                    onComplete(false)
                }
            } else {
                android.util.Log.e(TAG, "无法查询下载状态")
                onComplete(false)
            }
            cursor.close()
        } catch (e: Exception) {
            android.util.Log.e(TAG, "处理下载完成时发生错误", e)
            onComplete(false)
        }
    }

    /**
     * 安装APK文件
     * 兼容Android 7.0+的FileProvider安全机制
     * 使用系统安装器进行安装，需要用户确认
     *
     * @param apkFile 要安装的APK文件对象
     */
    private fun installApk(apkFile: File) {
        // getUriForFile needs a provider declared with this exact authority and a path that covers
        // the file, or it throws into the catch below.
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK // 必须设置，用于从非Activity启动新的Activity
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION) // 临时授予目标应用读取权限
            
            // 通过FileProvider生成content URI
            val apkUri = FileProvider.getUriForFile(
                context,
                "${context.packageName}.fileprovider",
                apkFile
            )
            
            // The package-archive MIME type routes the intent to the system package installer.
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive")
            context.startActivity(intent)
        } catch (e: Exception) {
            // Errors are shown as a toast and not rethrown, so callers cannot tell that starting
            // the installer failed.
            android.util.Log.e(TAG, "安装APK失败", e)
            e.printStackTrace()
            Toast.makeText(context, context.getString(R.string.install_failed), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * 格式化文件大小显示
     * 将字节数转换为易读的格式（B、KB、MB、GB）
     *
     * @param bytes 文件大小字节数
     * @return 格式化后的大小字符串，如 "1.5MB"、"256.0KB"、"128B"
     */
    private fun formatFileSize(bytes: Long): String {
        // Thresholds are powers of 1024, shown with one decimal in the default locale's format:
        // 512 gives "512B", 1536 gives "1.5KB", 1073741824 gives "1.0GB".
        return when {
            bytes < 1024 -> "${bytes}B"
            bytes < 1024 * 1024 -> "${String.format("%.1f", bytes / 1024.0)}KB"
            bytes < 1024 * 1024 * 1024 -> "${String.format("%.1f", bytes / (1024.0 * 1024.0))}MB"
            else -> "${String.format("%.1f", bytes / (1024.0 * 1024.0 * 1024.0))}GB"
        }
    }
}
