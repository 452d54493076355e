/*
 * Overlays a dimmed, click-absorbing progress spinner on an activity's view tree. initialize adds
 * a full-size ComposeView to the given root, and that view's content redraws from the Compose
 * state flag showLoading. showLoading and hideLoading post LoadingManagerTask objects to the UI
 * thread, while the companion actions set the flag directly. initialize must run before
 * showLoading, and destroy removes the view so initialize can run again.
 */
package com.ic.n999_036.utils

import android.app.Activity
import android.view.ViewGroup
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import com.ic.app.R

class LoadingManager(
    private val activity: Activity
) {
    private var composeView: ComposeView? = null
    /**
     * Because this is Compose state, writing it recomposes the overlay and shows or hides the
     * spinner.
     */
    private var showLoading by mutableStateOf(false)
    private var isInitialized = false

    // 显示加载框
    fun showLoading() {
        // Calling this before initialize throws, whereas hideLoading in the same case simply
        // returns.
        if (!isInitialized) {
            throw IllegalStateException("LoadingManager must be initialized before use")
        }
        // runOnUiThread runs the task at once when already on the UI thread and queues it
        // otherwise.
        activity.runOnUiThread(LoadingManagerTask(this, 1))
    }

    // 隐藏加载框
    fun hideLoading() {
        if (!isInitialized) {
            return
        }
        activity.runOnUiThread(LoadingManagerTask(this, 0))
    }

    // 全屏加载框
    @Composable
    private fun FullScreenLoading(showLoading: Boolean) {
        if (showLoading) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black.copy(alpha = 0.5f))
                    // 拦截点击，避免穿透到下层视图
                    .clickable { },
                contentAlignment = Alignment.Center
            ) {
                // 加载动画
                CircularProgressIndicator(
                    color = colorResource(R.color.status_bar_color),
                    strokeWidth = 4.dp
                )
            }
        }
    }

    fun initialize(rootView: ViewGroup) {
        // A second call is ignored, so only one overlay view is added until destroy clears the
        // flag.
        if (isInitialized) return
        val mComposeView = ComposeView(activity).apply {
            // setContent 接受的 lambda 会在 Composable 作用域中调用
            setContent {
                // The state property is read here, so the composition tracks it and redraws on
                // each change.
                FullScreenLoading(showLoading)
            }
        }
        composeView = mComposeView
        // The overlay is appended as the last child at MATCH_PARENT size, so in a
        // FrameLayout-style root it lies above earlier children.
        rootView.addView(
            mComposeView,
            ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT
                , ViewGroup.LayoutParams.MATCH_PARENT
            )
        )
        isInitialized = true
    }

    // 检查加载状态
    fun isLoadingShowing(): Boolean {
        // Within this class, only the companion actions assign this flag.
        return showLoading
    }

    // 清理 ComposeView
    fun destroy() {
        try {
            val view = composeView
            if (view != null) {
                val parent = view.parent as? ViewGroup
                // A view that was never attached has no parent and is skipped, but the reference
                // is still dropped below.
                parent?.removeView(view)
            }
            composeView = null
            isInitialized = false
        } catch (_: Exception) {
        }
    }

    companion object {
        @JvmStatic
        fun showLoadingAction(manager: LoadingManager) { manager.showLoading = true }

        @JvmStatic
        fun hideLoadingAction(manager: LoadingManager) { manager.showLoading = false }

        @JvmStatic
        fun unitNoOp(): Any = Unit

        @JvmStatic
        @Composable
        fun renderFullScreenLoading(manager: LoadingManager, showLoading: Boolean, changed: Int): Any =
            manager.FullScreenLoading(showLoading)
    }
}
