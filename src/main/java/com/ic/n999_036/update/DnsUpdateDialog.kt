package com.ic.n999_036.update

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri

import androidx.compose.foundation.BorderModifierNodeElement
import androidx.compose.foundation.layout.b
import androidx.compose.foundation.layout.c_2
import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt

import com.blankj.utilcode.util.ActivityUtils
import com.ic.app.R

import d0.h0_2
import d0.r0_2

import g0.q_2

import n4.x_2

import r1.e_2

import s0.i_2
import s0.m_2

import s3.g_2

import w.n_2
import w.r_2

import z0.p
import z0.u_2

/**
 * DNS 更新提示对话框
 *
 * 半透明遮罩上显示标题、图片、前往官网的按钮和右上角的关闭图标。
 * widthRatio 为面板宽度占屏幕宽度的比例，未传入时为 0.7。
 */
@SuppressLint("UnusedBoxWithConstraintsScope")
fun DnsUpdateDialog(
    onDismissRequest: Function0<Unit>,
    f: Float,
    composer: g0.l_2,
    changed: Int,
    defaults: Int
) {
    var widthRatio = f
    val composerImpl = composer as q_2
    composerImpl.V(570303841)
    var dirty: Int
    // Bit 1 of defaults means onDismissRequest was left out, and then its field (mask 6) is forced
    // to 6. Otherwise an empty field is filled with 4 or 2 depending on h(onDismissRequest).
    if ((defaults and 1) != 0) {
        dirty = changed or 6
    } else if ((changed and 6) == 0) {
        dirty = changed or (if (composerImpl.h(onDismissRequest)) 4 else 2)
    } else {
        dirty = changed
    }
    // Bit 2 of defaults marks widthRatio as defaulted. Its field is mask 0x30, filled with 32 or
    // 16 depending on c(widthRatio).
    val widthRatioDefault = defaults and 2
    if (widthRatioDefault != 0) {
        dirty = dirty or 0x30
    } else if ((changed and 0x30) == 0) {
        dirty = dirty or (if (composerImpl.c(widthRatio)) 32 else 16)
    }
    // The mask 0x13 equals 18 only when the first field is 2, the second is 16 and bit 0x01 is
    // clear. Only then, if C() is also true, is the body skipped.
    if ((dirty and 0x13) == 18 && composerImpl.C()) {
        composerImpl.P()
    } else {
        // The 0.7 default is applied only on this branch. On the P() path widthRatio keeps the
        // value passed in, and that is what the restart lambda captures.
        if (widthRatioDefault != 0) {
            widthRatio = 0.7f
        }
        // 计算弹窗尺寸
        val configuration = composerImpl.k(AndroidCompositionLocals_androidKt.a) as Configuration
        val context = composerImpl.k(AndroidCompositionLocals_androidKt.b_2) as Context
        // Sizes are in dp and derived from screen width only. On a 360 dp screen the default ratio
        // gives a panel 252 dp wide and content 162 dp wide.
        val screenWidth = configuration.screenWidthDp.toFloat()
        // 主面板宽度
        val dialogWidth = screenWidth * widthRatio
        // 内容面板宽度
        val dialogContentWidth = screenWidth * 0.45f
        composerImpl.U(-1904833793)
        // True only when h(onDismissRequest) set the field to 4. With 2 or 6, the stored lambda is
        // reused unless the slot still holds the empty marker.
        val dismissChanged = (dirty and 0xe) == 4
        var dismissAction = composerImpl.L()
        val empty = g0.k_2.a
        if (dismissChanged || dismissAction == empty) {
            dismissAction = { onDismissRequest.invoke() }
            composerImpl.c0(dismissAction)
        }
        composerImpl.q(false)
        @Suppress("UNCHECKED_CAST")
        x_2.a(dismissAction as Function0<Unit>, composerImpl, 6)
        val modifier = i_2.a

        // 遮罩层：铺满全屏的半透明背景
        val overlayModifier = androidx.compose.foundation.a_2.b(c_2.c, p.c(0x99000000L), p.a)
        composerImpl.U(-1904827292)
        var overlayInteraction = composerImpl.L()
        // Created only while the slot is empty, so one interaction object lives for as long as the
        // dialog stays in composition.
        if (overlayInteraction == empty) {
            overlayInteraction = v.f_2()
            composerImpl.c0(overlayInteraction)
        }
        var overlayClick = f4.a_2.h(composerImpl, false, -1904824436)
        // This no-op lambda captures nothing, so it is stored once and never replaced.
        if (overlayClick == empty) {
            // 点击遮罩不关闭
            overlayClick = {}
            composerImpl.c0(overlayClick)
        }
        composerImpl.q(false)
        @Suppress("UNCHECKED_CAST")
        val overlayClickable = androidx.compose.foundation.a_2.d(
            overlayModifier,
            overlayInteraction as v.f_2,
            null,
            false,
            overlayClick as Function0<Unit>,
            28
        )
        val overlayPolicy = n_2.e(s0.a_2.e, false)
        val overlayHash = composerImpl.N
        val overlayLocals = composerImpl.m()
        val overlayMaterialized = m_2.b(composerImpl, overlayClickable)
        val nodeFactory = e_2.b
        composerImpl.W()
        if (composerImpl.M) {
            composerImpl.l(nodeFactory)
        } else {
            composerImpl.f0()
        }
        val setMeasurePolicy = e_2.e
        g0.d_2.K(composerImpl, overlayPolicy, setMeasurePolicy)
        val setLocals = e_2.d
        g0.d_2.K(composerImpl, overlayLocals, setLocals)
        val setCompositeKeyHash = e_2.f
        if (composerImpl.M || composerImpl.L() != overlayHash) {
            g0.m_2.o(overlayHash, composerImpl, overlayHash, setCompositeKeyHash)
        }
        val setModifier = e_2.c
        g0.d_2.K(composerImpl, overlayMaterialized, setModifier)

        // 内容面板，宽度按比例计算
        val panelModifier = c_2.h(c_2.g(dialogWidth))
        composerImpl.U(880824803)
        var panelInteraction = composerImpl.L()
        if (panelInteraction == empty) {
            panelInteraction = v.f_2()
            composerImpl.c0(panelInteraction)
        }
        var panelClick = f4.a_2.h(composerImpl, false, 880827890)
        if (panelClick == empty) {
            // 面板自身的点击不做处理
            panelClick = {}
            composerImpl.c0(panelClick)
        }
        composerImpl.q(false)
        @Suppress("UNCHECKED_CAST")
        val panelClickable = androidx.compose.foundation.a_2.d(
            panelModifier,
            panelInteraction as v.f_2,
            null,
            false,
            panelClick as Function0<Unit>,
            28
        )
        val panelPolicy = n_2.e(s0.a_2.a, false)
        val panelHash = composerImpl.N
        val panelLocals = composerImpl.m()
        val panelMaterialized = m_2.b(composerImpl, panelClickable)
        composerImpl.W()
        if (composerImpl.M) {
            composerImpl.l(nodeFactory)
        } else {
            composerImpl.f0()
        }
        g0.d_2.K(composerImpl, panelPolicy, setMeasurePolicy)
        g0.d_2.K(composerImpl, panelLocals, setLocals)
        if (composerImpl.M || composerImpl.L() != panelHash) {
            g0.m_2.o(panelHash, composerImpl, panelHash, setCompositeKeyHash)
        }
        g0.d_2.K(composerImpl, panelMaterialized, setModifier)
        val boxScope = androidx.compose.foundation.layout.a_2.a

        // 卡片：阴影、渐变背景和渐变描边
        val borderBrush = g_2.m(listOf(u_2(p.c(0xFFFFF391L)), u_2(p.c(0xFFFFDE7BL))))
        val cardModifier = c_2.h(c_2.b(modifier, 1.0f))
        // The same 15 is used for the corner shape of the shadow, the background and the border,
        // so their outlines stay aligned. It is also used for the title spacing.
        val inset = 15f
        val shadowed = p3.a_2.r0(cardModifier, 6f, y.e_2.a(inset), p.c(0xFF4E241DL), p.c(0xFF4E241DL))
        val background = androidx.compose.foundation.a_2.a(
            shadowed,
            g_2.m(listOf(u_2(p.c(0xFF240100L)), u_2(p.c(0xFF560100L)))),
            y.e_2.a(inset)
        )
        val borderShape = y.e_2.a(inset)
        val bordered = background.c(BorderModifierNodeElement(1f, borderBrush, borderShape))
        // 25 is used for the column spacing and also for the button shape.
        val largeInset = 25f
        val columnModifier = b.d(bordered, largeInset)
        val columnPolicy = r_2.a(w.j.b, s0.a_2.m, composerImpl, 48)
        val columnHash = composerImpl.N
        val columnLocals = composerImpl.m()
        val columnMaterialized = m_2.b(composerImpl, columnModifier)
        composerImpl.W()
        if (composerImpl.M) {
            composerImpl.l(nodeFactory)
        } else {
            composerImpl.f0()
        }
        g0.d_2.K(composerImpl, columnPolicy, setMeasurePolicy)
        g0.d_2.K(composerImpl, columnLocals, setLocals)
        if (composerImpl.M || composerImpl.L() != columnHash) {
            g0.m_2.o(columnHash, composerImpl, columnHash, setCompositeKeyHash)
        }
        g0.d_2.K(composerImpl, columnMaterialized, setModifier)

        // 标题
        val title = z5.b.D(composerImpl, R.string.dns_update_title)
        r0_2.b(
            title,
            b.d(modifier, inset),
            p.c(0xFFFFE47BL),
            x_2.D(18),
            d2.l_2.e,
            0L,
            j2.f_2(3),
            0L,
            0,
            false,
            0,
            0,
            null,
            composerImpl,
            200112,
            130512
        )
        // 更新图片
        val dialogImage = z5.a_2.O(R.mipmap.dialog_img, composerImpl)
        val imageModifier = c_2.e(modifier, dialogContentWidth)
        val imageSpacing = 16f
        p3.a_2.e(
            dialogImage,
            "Dialog Image",
            b.f(imageModifier, 0f, imageSpacing, 1),
            null,
            p1.e_2.b,
            0f,
            composerImpl,
            24624,
            104
        )
        // 分隔
        z5.b.c(composerImpl, c_2.d(modifier, imageSpacing))
        // 前往官网按钮
        val buttonModifier = p3.a_2.r0(
            c_2.d(c_2.g(dialogContentWidth), 48f),
            2f,
            y.e_2.a(largeInset),
            p.b(0x33000000),
            p.b(0x33000000)
        )
        val buttonColors = d0.b.a(u_2.f, composerImpl)
        val buttonShape = y.e_2.a(largeInset)
        composerImpl.U(-1708918316)
        // The URL lambda is rebuilt whenever the Context changes, so it never holds an earlier
        // Context.
        val contextChanged = composerImpl.h(context)
        var openUrl = composerImpl.L()
        if (contextChanged || openUrl == empty) {
            openUrl = { openOfficialUrl(context) }
            composerImpl.c0(openUrl)
        }
        composerImpl.q(false)
        @Suppress("UNCHECKED_CAST")
        h0_2.a(
            openUrl as Function0<Unit>,
            buttonModifier,
            false,
            buttonShape,
            buttonColors,
            null,
            null,
            ComposableSingletons.DnsUpdateDialogKt.`getLambda_1$app_release`(),
            composerImpl,
            805306368,
            484
        )
        // Closes the column started by the W() at the column step.
        composerImpl.q(true)

        // 关闭图标：点击后结束所有 Activity
        val closeImage = z5.a_2.O(R.mipmap.dialog_close, composerImpl)
        val closeAligned = boxScope.a(modifier, s0.a_2.c)
        val closeSize = 18f
        // 偏移量，相当于设置 margin 的效果
        val closeModifier = b.b(c_2.e(closeAligned, closeSize), -18f, closeSize)
        composerImpl.U(-448813662)
        var closeInteraction = composerImpl.L()
        if (closeInteraction == empty) {
            closeInteraction = v.f_2()
            composerImpl.c0(closeInteraction)
        }
        var closeClick = f4.a_2.h(composerImpl, false, -448810168)
        // This closes every activity. onDismissRequest is not called on this path.
        if (closeClick == empty) {
            closeClick = { ActivityUtils.finishAllActivities() }
            composerImpl.c0(closeClick)
        }
        composerImpl.q(false)
        @Suppress("UNCHECKED_CAST")
        p3.a_2.e(
            closeImage,
            "Close",
            androidx.compose.foundation.a_2.d(
                closeModifier,
                closeInteraction as v.f_2,
                null,
                false,
                closeClick as Function0<Unit>,
                28
            ),
            null,
            null,
            0f,
            composerImpl,
            48,
            120
        )
        // These two calls close the panel and then the overlay, which is the reverse of the order
        // in which their W() calls were made.
        composerImpl.q(true)
        composerImpl.q(true)
    }
    // u() may return null, and then no restart lambda is set. Otherwise the lambda re-runs this
    // function with the same defaults, so an omitted widthRatio becomes 0.7 again.
    val scope = composerImpl.u()
    if (scope != null) {
        val finalWidthRatio = widthRatio
        scope.d = { restartComposer: g0.l_2, _: Int ->
            DnsUpdateDialog(onDismissRequest, finalWidthRatio, restartComposer, g0.d_2.N(changed or 1), defaults)
        }
    }
}

/**
 * 打开官方网站链接
 *
 * officialUrl 可配置多个地址（逗号分隔，两侧空格会被去掉），
 * 去掉空项后随机选一个用浏览器打开；没有可用地址时不做任何操作。
 */
private fun openOfficialUrl(context: Context) {
    // For example, " x , ,y" yields [x, y]. An empty resource yields one empty item, which is
    // filtered out, so nothing opens.
    val urls = context.getString(R.string.officialUrl)
        .split(",")
        .map { it.trim() }
        .filter { it.isNotEmpty() }
    if (urls.isNotEmpty()) {
        val url = urls.random()
        // If no app can handle the URI, startActivity throws ActivityNotFoundException. This
        // function does not catch it.
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }
}
