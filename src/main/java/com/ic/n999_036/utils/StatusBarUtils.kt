/*
 * Switches an activity window's status bar between three states: a coloured bar with a chosen icon
 * tint, a hidden bar with content drawn underneath, and a shown bar. Each public method reads
 * activity.window and branches on API level. From Android 11 it uses WindowInsetsControllerCompat,
 * and below that it uses systemUiVisibility flags. Every method catches exceptions and only logs
 * the message. The force variants apply their change immediately and again through posts on the
 * decor view. As a result, state that other code sets in between can be overwritten. The
 * @JvmStatic wrappers give Java single plain calls.
 */
package com.ic.n999_036.utils

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.annotation.ColorInt
import com.blankj.utilcode.util.LogUtils
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

/**
 *  用于管理Android应用中状态栏的显示、隐藏及颜色设置
 */
object StatusBarUtils {

    private const val TAG = "StatusBarUtils"

    /**
     *  设置状态栏颜色和图标颜色
     * @param activity Activity实例
     * @param color 状态栏颜色
     * @param isLightIcons 是否使用浅色（白色）图标
     */
    fun setStatusBarColor(activity: Activity, @ColorInt color: Int, isLightIcons: Boolean = false) {
        val window = activity.window

        try {
            // Passing true makes the layout stop at the status bar again, which undoes the
            // edge-to-edge layout that hideStatusBar sets. statusBarColor only paints while
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is on and FLAG_TRANSLUCENT_STATUS is off, hence
            // the two flag calls before it.
            WindowCompat.setDecorFitsSystemWindows(window, true)

            // 设置状态栏背景色
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.statusBarColor = color

            // 设置图标颜色
            setStatusBarIconColor(window, isLightIcons)

        } catch (e: Exception) {
            // The exception is swallowed after logging, so any window changes already applied
            // before the failure stay in place.
            LogUtils.e(TAG, "设置状态栏颜色时出错: ${e.message}")
        }

    }

    /**
     *  设置状态栏图标颜色
     */
    private fun setStatusBarIconColor(window: Window, isLightIcons: Boolean) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val insetsController = WindowInsetsControllerCompat(window, window.decorView)
                // The property means dark icons for a light bar, so it is the inverse:
                // isLightIcons = true sets it to false and gives white icons.
                insetsController.isAppearanceLightStatusBars = !isLightIcons
            } else {
                // 适用于Android 11之前的版本，使用SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                val decor = window.decorView
                if (isLightIcons) {
                    // Clearing just this bit with and/inv keeps every other visibility flag
                    // already on the decor. The else branch sets it with or.
                    decor.systemUiVisibility = decor.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
                } else {
                    decor.systemUiVisibility = decor.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                }
            }
        } catch (e: Exception) {
            LogUtils.e(TAG, "设置状态栏图标颜色时出错: ${e.message}")
        }
    }

    /**
     * 完全隐藏状态栏 - 使用全屏模式
     * @param activity Activity实例
     */
    fun hideStatusBar(activity: Activity) {
        val window = activity.window

        try {
            LogUtils.d(TAG, "隐藏状态栏 - Android API ${Build.VERSION.SDK_INT}")

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // Android 11+ 使用 WindowInsetsController
                LogUtils.d(TAG, "使用 WindowInsetsController API")

                val insetsController = WindowInsetsControllerCompat(window, window.decorView)
                insetsController.hide(WindowInsetsCompat.Type.statusBars())
                // With this behaviour a swipe brings the bar back for a while, and it then hides
                // again by itself instead of staying shown.
                insetsController.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE

                // Android 11+ 特殊处理：启用 Edge-to-Edge
                WindowCompat.setDecorFitsSystemWindows(window, false)

                // 设置透明状态栏
                window.statusBarColor = Color.TRANSPARENT

                // 确保状态栏区域可以绘制
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

            } else {
                // Android 10 及以下使用 SystemUiVisibility
                LogUtils.d(TAG, "使用 SystemUiVisibility API")

                val decorView = window.decorView
                // Starting from the current flags keeps ones set elsewhere. LAYOUT_FULLSCREEN lets
                // content sit under the bar, and LAYOUT_STABLE keeps insets steady while it
                // toggles.
                var flags = decorView.systemUiVisibility

                // 添加隐藏状态栏的标志
                flags = flags or View.SYSTEM_UI_FLAG_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE

                // 设置透明状态栏
                window.statusBarColor = Color.TRANSPARENT
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

                decorView.systemUiVisibility = flags

                // 确保内容可以绘制到状态栏区域
                WindowCompat.setDecorFitsSystemWindows(window, false)
            }

        } catch (e: Exception) {
            LogUtils.e(TAG, "隐藏状态栏时出错: ${e.message}")
        }
    }

    /**
     * 显示状态栏
     * @param activity Activity实例
     */
    fun showStatusBar(activity: Activity) {
        val window = activity.window

        try {
            LogUtils.d(TAG, "显示状态栏 - Android API ${Build.VERSION.SDK_INT}")

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // Android 11+ 使用 WindowInsetsController
                LogUtils.d(TAG, "使用 WindowInsetsController API 显示状态栏")

                val insetsController = WindowInsetsControllerCompat(window, window.decorView)
                // Only visibility and window fitting are restored. statusBarColor stays
                // transparent, as hideStatusBar left it, until setStatusBarColor runs.
                insetsController.show(WindowInsetsCompat.Type.statusBars())
                WindowCompat.setDecorFitsSystemWindows(window, true)

            } else {
                // Android 10 及以下
                LogUtils.d(TAG, "清除 SystemUiVisibility 标志")

                val decorView = window.decorView
                // LAYOUT_STABLE from hideStatusBar stays set, and only the two fullscreen bits are
                // cleared. Example: FULLSCREEN|LAYOUT_FULLSCREEN|LAYOUT_STABLE with no other bits
                // ends as LAYOUT_STABLE alone.
                var flags = decorView.systemUiVisibility

                // 移除隐藏状态栏的标志
                flags = flags and (View.SYSTEM_UI_FLAG_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN).inv()

                decorView.systemUiVisibility = flags
                WindowCompat.setDecorFitsSystemWindows(window, true)
            }

        } catch (e: Exception) {
            LogUtils.e(TAG, "显示状态栏时出错: ${e.message}")
        }
    }

    /**
     * 为确保隐藏状态栏效果在某些情况下不会被覆盖，添加一个辅助方法
     */
    fun forceHideStatusBar(activity: Activity) {
        // 立即执行一次
        hideStatusBar(activity)

        // 在下一帧再执行一次，确保生效
        // The call runs three times: now, again from the view's message queue, and after 500
        // ms. Any change other code makes within that time is overwritten. A plain
        // showStatusBar within 500 ms of this call is undone by the delayed hide.
        activity.window.decorView.post(StatusBarTask(activity, 1))

        // 延迟执行一次，确保其他异步操作不会重置状态
        activity.window.decorView.postDelayed(StatusBarTask(activity, 0), 500)
    }

    /**
     * 强制显示状态栏
     */
    fun forceShowStatusBar(activity: Activity) {
        // 立即执行一次
        showStatusBar(activity)

        // 在下一帧再执行一次
        activity.window.decorView.post(StatusBarTask(activity, 2))

        // 延迟执行一次，确保其他异步操作不会重置状态
        // This uses the same three-step pattern as forceHideStatusBar. When both are called
        // close together, the state posted last wins once its delayed call runs.
        activity.window.decorView.postDelayed(StatusBarTask(activity, 3), 500)
    }

    /**
     * 强制设置状态栏颜色
     */
    fun forceStatusBarColor(activity: Activity, @ColorInt color: Int, isLightIcons: Boolean = false) {
        // 立即执行一次
        setStatusBarColor(activity, color, isLightIcons)

        // 在下一帧再执行一次，确保生效
        activity.window.decorView.post(StatusBarModeTask(activity, isLightIcons, color, 0))

        // 延迟执行一次，确保异步操作不会重置状态
        // Colour and icon choice are captured at call time, so each repeat reapplies the same
        // values.
        activity.window.decorView.postDelayed(StatusBarModeTask(activity, isLightIcons, color, 1), 500)
    }

    /**
     * Java callers see these as static methods. Each one runs its base method once, with no
     * posting or delay, so the Post and Delayed variants behave alike and timing is up to the
     * caller.
     */
    @JvmStatic
    fun forceHideStatusBarPost(activity: Activity) = hideStatusBar(activity)

    @JvmStatic
    fun forceHideStatusBarDelayed(activity: Activity) = hideStatusBar(activity)

    @JvmStatic
    fun forceShowStatusBarPost(activity: Activity) = showStatusBar(activity)

    @JvmStatic
    fun forceShowStatusBarDelayed(activity: Activity) = showStatusBar(activity)

    /**
     * Unlike setStatusBarColor, these take isLightIcons with no default value, so Java callers
     * must always pass it.
     */
    @JvmStatic
    fun forceStatusBarColorPost(activity: Activity, @ColorInt color: Int, isLightIcons: Boolean) =
        setStatusBarColor(activity, color, isLightIcons)

    @JvmStatic
    fun forceStatusBarColorDelayed(activity: Activity, @ColorInt color: Int, isLightIcons: Boolean) =
        setStatusBarColor(activity, color, isLightIcons)
}
