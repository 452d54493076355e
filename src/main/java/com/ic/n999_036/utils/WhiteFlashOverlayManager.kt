/*
 * Covers the window with the last captured frame after the app has been away a while, then fades
 * that frame out. captureSnapshot records backTime and copies rootView's pixels into lastSnapshot
 * through PixelCopy. showOverlay shows that Bitmap in a lazily created full-size ImageView on top
 * of rootView. It then posts a WhiteFlashTask on the main handler after a delay chosen from device
 * memory and elapsed time. release detaches the view and recycles any kept snapshot.
 */
package com.ic.n999_036.utils

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.view.PixelCopy
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import com.blankj.utilcode.util.TimeUtils

/**
 * 白屏闪动覆盖层管理器
 * 性能优化：覆盖层以 GONE 占位创建，显示/隐藏仅切换 visibility，不频繁 add/remove 移除 view
 */
class WhiteFlashOverlayManager(
    private val activity: Activity,
    private val rootView: FrameLayout
) {

    private var overlayView: ImageView? = null
    /**
     * Set from the PixelCopy callback and cleared by resetOverlay or release; the Bitmap held here
     * may also be showing in the overlay.
     */
    private var lastSnapshot: Bitmap? = null  // 保存最后一次截屏
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Read once at construction through getTotal, so the memory threshold never changes for this
     * instance.
     */
    private  var totalMem: Long? = getTotal()
    /**
     * Set at construction and on each captureSnapshot; showOverlay measures elapsed time from it.
     */
    var backTime: Long = TimeUtils.getNowMills()

    /**
     * 计算覆盖层显示时长（毫秒）
     */
    private fun computeOverlayDurationMs(delta: Long): Long? {
        // A 4GB device away 30 minutes gets 1000ms, a 6GB device away 30 minutes gets 500ms, and
        // the same 6GB device away 2 hours gets 1000ms.
        return try {
            if (null != totalMem) {
                if (totalMem!! > (5L * 1024 * 1024 * 1024)) { // >5GB
                    if (delta < 60 * 60 * 1000) 500L else 1000L
                } else {
                    if (delta < 60 * 60 * 1000) 1000L else 2000L
                }
            } else {
                null
            }
        } catch (_: Exception) {
            500L
        }
    }

    /**
     * 获取/创建覆盖层（创建后为 GONE 占位，不 addView）
     */
    private fun ensureOverlay(): ImageView {
        if (overlayView == null) {
            val iv = ImageView(activity).apply {
                layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
                )
                scaleType = ImageView.ScaleType.FIT_XY
                // Starts GONE and unattached; showOverlay adds it to rootView once and afterwards
                // only changes its visibility.
                visibility = View.GONE
                isClickable = false
            }
            overlayView = iv
        }
        return overlayView!!
    }

    private fun getTotal(): Long {
        val totalMem: Long
        val activityManager = activity.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val memoryInfo = ActivityManager.MemoryInfo()
        activityManager.getMemoryInfo(memoryInfo)
        totalMem = memoryInfo.totalMem
        return totalMem
    }

    /**
     * 记录时间并截图保存
     */
    fun captureSnapshot() {
        backTime = TimeUtils.getNowMills()
        // backTime is updated even when rootView has no size yet; only the capture is skipped.
        if (rootView.width <= 0 || rootView.height <= 0) return
        val bitmap = Bitmap.createBitmap(rootView.width, rootView.height, Bitmap.Config.ARGB_8888)
        val loc = IntArray(2)
        rootView.getLocationInWindow(loc)
        // PixelCopy works in window coordinates, so the rect is shifted by the view's offset
        // within the window.
        val srcRect = Rect(
            loc[0], loc[1],
            loc[0] + rootView.width, loc[1] + rootView.height
        )
        try {
            // The callback runs on the main-thread handler; only a successful copy replaces
            // lastSnapshot, and a failed one is recycled at once.
            PixelCopy.request(
                activity.window,
                srcRect,
                bitmap,
                { result ->
                    if (result == PixelCopy.SUCCESS) {
                        // 保存最后一次成功的截图
                        lastSnapshot = bitmap
                    } else {
                        bitmap.recycle()
                    }
                },
                handler
            )
        } catch (_: Exception) {
            bitmap.recycle()
        }
    }

    /**
     * 显示上一帧截图并在延时后淡出，避免白屏闪动。
     * 若距上次截图不足 10 秒则不显示
     */
    fun showOverlay() {
        val bitmap = lastSnapshot ?: return
        val delta = TimeUtils.getNowMills() - backTime
        // With a capture at t=0, returning at t=4s shows nothing and returning at t=15s shows the
        // snapshot.
        if (delta < 10 * 1000L) return

        val overlay = ensureOverlay()
        if (overlay.parent == null) {
            rootView.addView(overlay)
        }
        // bringToFront keeps the overlay above children added to rootView after it.
        overlay.bringToFront()
        overlay.setImageBitmap(bitmap)
        overlay.alpha = 1f
        overlay.visibility = View.VISIBLE

        val durationMs = computeOverlayDurationMs(delta)!!
        handler.postDelayed(WhiteFlashTask(this, overlay, bitmap), durationMs)
    }

    companion object {
        /**
         * Fades the overlay to transparent over 200ms, then runs a WhiteFlashTask as the end
         * action.
         */
        @JvmStatic
        fun fadeOutOverlay(overlay: ImageView, bitmap: Bitmap, manager: WhiteFlashOverlayManager) {
            manager.rootView.performClick()
            overlay.animate()
                .alpha(0f)
                .setDuration(200)
                .withEndAction(WhiteFlashTask(overlay, bitmap, manager))
                .start()
        }

        @JvmStatic
        fun resetOverlay(overlay: ImageView, bitmap: Bitmap, manager: WhiteFlashOverlayManager) {
            // 性能优化：不 removeView，只置 GONE 并释放位图内存
            overlay.setVisibility(View.GONE)
            // The drawable is detached before recycle so the view never draws a recycled Bitmap.
            overlay.setImageDrawable(null)
            try {
                bitmap.recycle()
            } catch (_: Exception) {}
            // A newer snapshot taken while this one was shown stays for the next return.
            if (manager.lastSnapshot === bitmap) manager.lastSnapshot = null
        }
    }

    /**
     * 释放资源：从视图树移除覆盖层并回收截图
     */
    fun release() {
        // The drawable is cleared before the snapshot is recycled below, for the same reason as in
        // resetOverlay.
        overlayView?.let { iv ->
            iv.setImageDrawable(null)
            (iv.parent as? FrameLayout)?.removeView(iv)
        }
        overlayView = null
        try {
            lastSnapshot?.recycle()
        } catch (_: Exception) {}
        lastSnapshot = null
    }

}
