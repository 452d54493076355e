/*
 * Decodes Base64 image or file payloads and writes them into shared storage. The result comes back
 * as a SaveResult or a Uri. saveFileFromBase64Url strips any data-URL prefix and decodes the
 * bytes. It re-encodes JPEG payloads through a Bitmap, then hands off to saveWithMediaStore on
 * Android 10+ when saveToAlbum is true, and to saveWithTraditionalStorage otherwise. Both routes
 * use isImageFile and getMimeType on the file extension to pick image or download locations.
 * MediaStore writes insert a pending row, stream the bytes, then clear the pending flag, and
 * delete the row if writing throws; saveImageToGallery follows the same pattern for an in-memory
 * Bitmap.
 */
package com.ic.n999_036.utils

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Base64

import com.blankj.utilcode.util.LogUtils

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * 文件工具类
 * 提供Base64解码、图片保存、文件保存到相册等功能
 */
class Utils {
    /**
     * All helpers sit in the companion, so callers use them as Utils.x without an instance; no
     * state is kept apart from the log tag.
     */
    companion object {
        private const val TAG = "Utils"

        /**
         * 文件保存结果数据类
         */
        data class SaveResult(
            val success: Boolean,
            val path: String?,
            val error: String?
        )

        /**
         * 将Base64字符串转换为Bitmap
         * @param base64Str Base64编码的图片数据
         * @return Bitmap对象，解码失败返回null
         */
        fun base64ToBitmap(base64Str: String): Bitmap? {
            /**
             * Any failure, such as text that is not valid Base64, is logged and turned into null,
             * and BitmapFactory also yields null for bytes it cannot read as an image.
             */
            try {
                // 处理可能包含data URL前缀的情况
                val pureBase64 = if (base64Str.contains(",")) {
                    // Keeps only the piece between the first and second comma, so
                    // "data:image/png;base64,AAAA" becomes "AAAA", and any text after a second
                    // comma is dropped.
                    base64Str.split(",")[1]
                } else {
                    base64Str
                }

                // Base64解码
                val decodedBytes = Base64.decode(pureBase64, Base64.DEFAULT)

                // 转换为Bitmap
                return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.size)
            } catch (e: Exception) {
                LogUtils.e(TAG, "Base64转Bitmap失败", e)
                return null
            }
        }

        /**
         * 从Base64 data URL保存文件到系统相册或下载目录
         * @param base64Url Base64 data URL字符串
         * @param fileName 文件名
         * @param saveToAlbum 是否在Android 10+上使用MediaStore保存
         * @return 保存结果，包含是否成功、错误信息和文件路径
         */
        fun saveFileFromBase64Url(
            context: Context,
            base64Url: String,
            fileName: String,
            saveToAlbum: Boolean = true
        ): SaveResult {
            // Exceptions from decoding or from either save routine become SaveResult(false, null,
            // message) instead of propagating to the caller.
            return try {
                // 解析Base64数据
                val base64Data = if (base64Url.contains(",")) {
                    // Takes everything after the first comma, so a payload containing further
                    // commas is passed on whole.
                    base64Url.substring(base64Url.indexOf(",") + 1)
                } else {
                    base64Url
                }

                val decodedBytes = Base64.decode(base64Data, Base64.DEFAULT)
                // The extension decides both the JPEG branch below and which collection or folder
                // is used later; "photo.JPG" counts as an image because the extension is
                // lowercased.
                val isImage = isImageFile(fileName)

                // JPEG 图片进行压缩，其他格式保留原始字节
                val compressedBytes = if (isImage && getMimeType(fileName) == "image/jpeg") {
                    // JPEG bytes are decoded and written back at quality 100; if decoding returns
                    // null or throws, the decoded bytes are kept as they are so the file is still
                    // saved.
                    try {
                        val bitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.size)
                        if (bitmap != null) {
                            val outputStream = ByteArrayOutputStream()
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
                            // The Bitmap is recycled straight after compress because only the
                            // output bytes are needed from here on.
                            bitmap.recycle()
                            outputStream.toByteArray()
                        } else {
                            decodedBytes
                        }
                    } catch (e: Exception) {
                        LogUtils.e(TAG, "图片压缩失败，使用原始数据", e)
                        decodedBytes
                    }
                } else {
                    decodedBytes
                }

                // 根据保存位置选择不同的保存方式
                if (saveToAlbum && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // Android 10+ 使用MediaStore保存，不需要存储权限
                    saveWithMediaStore(context, compressedBytes, fileName, isImage)
                } else {
                    // Android 9及以下或保存到公共目录，需要存储权限
                    saveWithTraditionalStorage(context, compressedBytes, fileName)
                }
            } catch (e: Exception) {
                LogUtils.e(TAG, "保存Base64文件失败", e)
                SaveResult(false, null, e.message)
            }
        }

        /**
         * 使用MediaStore保存文件（Android 10+）
         * 不需要存储权限
         */
        private fun saveWithMediaStore(
            context: Context,
            data: ByteArray,
            fileName: String,
            isImage: Boolean
        ): SaveResult {
            // IS_PENDING = 1 hides the new entry from other apps until the bytes are written and
            // the flag is reset to 0 below; saveFileFromBase64Url calls this only on Q or later,
            // so the inner SDK checks always pass here.
            val contentValues = ContentValues().apply {
                if (isImage) {
                    put(MediaStore.Images.Media.DISPLAY_NAME, fileName)
                    put(MediaStore.Images.Media.MIME_TYPE, getMimeType(fileName))
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        put(MediaStore.Images.Media.IS_PENDING, 1)
                    }
                } else {
                    put(MediaStore.Downloads.DISPLAY_NAME, fileName)
                    put(MediaStore.Downloads.MIME_TYPE, getMimeType(fileName))
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        put(MediaStore.Downloads.IS_PENDING, 1)
                    }
                }
            }

            val contentResolver = context.contentResolver
            // Images go to the shared images collection, everything else to Downloads; a null Uri
            // means no row was created and leads to the failure result at the end.
            val uri = contentResolver.insert(
                if (isImage) MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                else MediaStore.Downloads.EXTERNAL_CONTENT_URI,
                contentValues
            )

            return if (uri != null) {
                try {
                    // use closes the stream before the pending flag is cleared, so the entry is
                    // published only after its bytes are flushed.
                    contentResolver.openOutputStream(uri)?.use { outputStream ->
                        outputStream.write(data)
                    }

                    // 标记写入完成
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        // Clearing first makes the update send only the IS_PENDING reset, not the
                        // name and type again.
                        contentValues.clear()
                        if (isImage) {
                            contentValues.put(MediaStore.Images.Media.IS_PENDING, 0)
                        } else {
                            contentValues.put(MediaStore.Downloads.IS_PENDING, 0)
                        }
                        contentResolver.update(uri, contentValues, null, null)
                    }

                    LogUtils.d(TAG, "文件保存成功 (MediaStore): $fileName -> $uri")
                    SaveResult(true, uri.toString(), null)
                } catch (e: Exception) {
                    LogUtils.e(TAG, "MediaStore保存失败", e)
                    // Deletes the pending row so a failed write leaves no half-written entry
                    // behind.
                    contentResolver.delete(uri, null, null)
                    SaveResult(false, null, e.message)
                }
            } else {
                SaveResult(false, null, "无法创建MediaStore条目")
            }
        }

        /**
         * 使用传统存储方式保存文件到公共目录
         */
        private fun saveWithTraditionalStorage(
            context: Context,
            data: ByteArray,
            fileName: String
        ): SaveResult {
            // Pictures holds image extensions and Downloads the rest; this route runs below
            // Android 10, or whenever saveToAlbum is false.
            val directory = if (isImageFile(fileName)) {
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
            } else {
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
            }

            val file = File(directory, fileName)

            return try {
                // A folder that cannot be created shows up as an IOException from FileOutputStream
                // and becomes a failure result; other exceptions, such as SecurityException, reach
                // the outer catch in saveFileFromBase64Url.
                if (!directory.exists()) directory.mkdirs()
                FileOutputStream(file).use { it.write(data) }

                // 通知媒体库更新
                MediaScannerConnection.scanFile(
                    context,
                    arrayOf(file.absolutePath),
                    arrayOf(getMimeType(fileName)),
                    MediaScanListener()
                )
                // This route reports an absolute file path, while the MediaStore route reports a
                // content Uri string.
                LogUtils.d(TAG, "文件保存成功 (传统方式): ${file.absolutePath}")
                SaveResult(true, file.absolutePath, null)
            } catch (e: IOException) {
                LogUtils.e(TAG, "传统存储保存失败", e)
                SaveResult(false, null, e.message)
            }
        }

        /**
         * Only logs the path and Uri passed in; nothing in this class reads them.
         */
        fun onMediaScanned(path: String?, uri: Uri?) {
            LogUtils.d(TAG, "媒体扫描完成: $path -> $uri")
        }

        /**
         * 根据文件扩展名获取MIME类型
         */
        private fun getMimeType(fileName: String): String {
            // The empty default makes names without a dot fall through to
            // application/octet-stream; "scan.PDF" gives "pdf" and so application/pdf.
            val extension = fileName.substringAfterLast(".", "").lowercase()
            return when (extension) {
                "jpg", "jpeg" -> "image/jpeg"
                "png" -> "image/png"
                "gif" -> "image/gif"
                "bmp" -> "image/bmp"
                "webp" -> "image/webp"
                "pdf" -> "application/pdf"
                "txt" -> "text/plain"
                else -> "application/octet-stream"
            }
        }

        /**
         * 判断文件是否为图片
         */
        private fun isImageFile(fileName: String): Boolean {
            // Uses the same extension rule as getMimeType, so this list must stay in step with the
            // image/ entries there.
            val extension = fileName.substringAfterLast(".", "").lowercase()
            return extension in listOf("jpg", "jpeg", "png", "gif", "bmp", "webp")
        }

        /**
         * 将Bitmap保存到系统相册
         * @param context 上下文
         * @param bitmap 要保存的Bitmap
         * @param fileName 文件名
         * @return 保存成功返回Uri，失败返回null
         */
        fun saveImageToGallery(context: Context, bitmap: Bitmap?, fileName: String): Uri? {
            // A null bitmap returns before any MediaStore row is created.
            if (bitmap == null) return null

            // The MIME type is fixed to image/jpeg because the bitmap is always written as JPEG
            // below, whatever extension fileName carries.
            val contentValues = ContentValues().apply {
                put(MediaStore.Images.Media.DISPLAY_NAME, fileName)
                put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    put(MediaStore.Images.Media.IS_PENDING, 1)
                }
            }

            val resolver = context.contentResolver
            val uri: Uri? = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)

            return if (uri != null) {
                try {
                    // The JPEG at quality 90 is written straight into the provider's stream, with
                    // no intermediate byte array.
                    resolver.openOutputStream(uri)?.use { outputStream ->
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream)
                    }

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        contentValues.clear()
                        contentValues.put(MediaStore.Images.Media.IS_PENDING, 0)
                        resolver.update(uri, contentValues, null, null)
                    }
                    LogUtils.d(TAG, "图片保存成功: $fileName")
                    uri
                } catch (e: Exception) {
                    LogUtils.e(TAG, "保存图片到相册失败", e)
                    // On failure the inserted row is deleted and null is returned, so a non-null
                    // Uri always means the write completed.
                    resolver.delete(uri, null, null)
                    null
                }
            } else {
                null
            }
        }
    }
}
