/*
 * Shows a modal over a dimmed full-screen overlay: a panel sized as a fraction of the screen width
 * holds a title, an image and a confirm button, with a close icon at the panel's top end.
 * DnsUpdateDialog drives the Composer it receives directly. It opens a restart group, folds the
 * defaults and changed bitmasks into a dirty mask, then either skips or lays out the tree, and
 * finally registers a restart lambda that calls the function again. Click handlers and interaction
 * sources are stored with rememberedValue and updateRememberedValue inside replace groups, so
 * recompositions reuse them. openOfficialUrl picks one configured address at random and opens it
 * with ACTION_VIEW.
 */
package com.ic.n999_036.update

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.blankj.utilcode.util.ActivityUtils
import com.ic.app.DialogSupplier
import com.ic.app.R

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
    composer: Composer,
    changed: Int,
    defaults: Int
) {
    // This is a var because a defaulted ratio is replaced by 0.7 further down, before any size is
    // computed.
    var widthRatio = f
    val composerImpl = composer
    // This group must be closed by the endRestartGroup call at the end of the function; the skip
    // branch and the layout branch both reach it.
    composerImpl.startRestartGroup(570303841)
    var dirty: Int
    // Bit 1 of defaults means onDismissRequest was left out, and then its field (mask 6) is forced
    // to 6. Otherwise an empty field is filled with 4 or 2 depending on changedInstance().
    if ((defaults and 1) != 0) {
        dirty = changed or 6
    } else if ((changed and 6) == 0) {
        // Example: with changed 0 and a lambda instance that differs from the stored one, the
        // first field becomes 4; with the same instance it becomes 2.
        dirty = changed or (if (composerImpl.changedInstance(onDismissRequest)) 4 else 2)
    } else {
        dirty = changed
    }
    // Bit 2 of defaults marks widthRatio as defaulted. Its field is mask 0x30, filled with 32 or
    // 16 depending on changed(widthRatio).
    val widthRatioDefault = defaults and 2
    if (widthRatioDefault != 0) {
        dirty = dirty or 0x30
    } else if ((changed and 0x30) == 0) {
        // changed(widthRatio) compares the float with the value stored at this call site in the
        // previous composition.
        dirty = dirty or (if (composerImpl.changed(widthRatio)) 32 else 16)
    }
    // The mask 0x13 equals 18 only when the first field is 2, the second is 16 and bit 0x01 is
    // clear. Only then, if skipping is also true, is the body skipped.
    if ((dirty and 0x13) == 18 && composerImpl.skipping) {
        // Worked case: defaults 3 with changed 0 gives dirty 0x36, and 0x36 and 0x13 is 0x12,
        // which is 18, so a call with both arguments omitted can also be skipped.
        composerImpl.skipToGroupEnd()
    } else {
        // The 0.7 default is applied only on this branch. On the skip path widthRatio keeps the
        // value passed in, and that is what the restart lambda captures.
        if (widthRatioDefault != 0) {
            widthRatio = 0.7f
        }
        // 计算弹窗尺寸
        val configuration = composerImpl.invokeComposable { LocalConfiguration.current }
        val context = composerImpl.invokeComposable { LocalContext.current }
        // Example: screenWidthDp 400 with the default ratio gives a 280dp panel, and 0.45 of 400
        // gives 180dp for the image and the button.
        val screenWidth = configuration.screenWidthDp.toFloat()
        // 主面板宽度
        val dialogWidth = screenWidth * widthRatio
        // 内容面板宽度
        val dialogContentWidth = screenWidth * 0.45f
        // The replace group keeps the remembered dismiss wrapper in its own slot, separate from
        // the groups that follow.
        composerImpl.startReplaceGroup(-1904833793)
        // True only when changedInstance() set the field to 4. With 2 or 6, the stored lambda is
        // reused unless the slot still holds the empty marker.
        val dismissChanged = (dirty and 0xe) == 4
        var dismissAction = composerImpl.rememberedValue()
        val empty = Composer.Empty
        if (dismissChanged || dismissAction == empty) {
            // The new wrapper captures the current onDismissRequest and is stored, so later
            // compositions read it back from this slot until the next rebuild.
            dismissAction = UpdateDialogThunk(1, onDismissRequest)
            composerImpl.updateRememberedValue(dismissAction)
        }
        composerImpl.endReplaceGroup()
        // While the dialog is in composition, a back press runs dismissAction instead of the
        // default back behavior.
        @Suppress("UNCHECKED_CAST")
        composerImpl.invokeComposable { BackHandler(onBack = dismissAction as Function0<Unit>) }
        // A bare Modifier is used as the base for the card, title, image, spacer and close icon.
        val modifier = Modifier

        // 遮罩层：铺满全屏的半透明背景
        val overlayModifier = Modifier.fillMaxSize().background(Color(0x99000000L), RectangleShape)
        // The interaction source is created only when the slot is empty, so it stays the same
        // object for the whole time the dialog is composed.
        composerImpl.startReplaceGroup(-1904827292)
        var overlayInteraction = composerImpl.rememberedValue()
        if (overlayInteraction == empty) {
            overlayInteraction = MutableInteractionSource()
            composerImpl.updateRememberedValue(overlayInteraction)
        }
        // Ending the previous group and starting the next before rememberedValue matters: the
        // value read must come from the new group's slot, and every start needs a matching end.
        var overlayClick = composerImpl.run { endReplaceGroup(); startReplaceGroup(-1904824436); rememberedValue() }
        if (overlayClick == empty) {
            // 点击遮罩不关闭
            overlayClick = DialogSupplier(8)
            composerImpl.updateRememberedValue(overlayClick)
        }
        composerImpl.endReplaceGroup()
        // A null indication means taps on the overlay show no ripple, while the clickable still
        // receives them.
        @Suppress("UNCHECKED_CAST")
        val overlayClickable = overlayModifier.clickable(
            overlayInteraction as MutableInteractionSource,
            null,
            onClick = overlayClick as Function0<Unit>
        )
        val overlayAlignment = Alignment.Center
        composerImpl.invokeComposable { Box(overlayClickable, overlayAlignment) {

        // 内容面板，宽度按比例计算
        val panelModifier = Modifier.width(dialogWidth.dp).wrapContentHeight()
        composerImpl.startReplaceGroup(880824803)
        var panelInteraction = composerImpl.rememberedValue()
        if (panelInteraction == empty) {
            panelInteraction = MutableInteractionSource()
            composerImpl.updateRememberedValue(panelInteraction)
        }
        var panelClick = composerImpl.run { endReplaceGroup(); startReplaceGroup(880827890); rememberedValue() }
        if (panelClick == empty) {
            // 面板自身的点击不做处理
            panelClick = DialogSupplier(9)
            composerImpl.updateRememberedValue(panelClick)
        }
        composerImpl.endReplaceGroup()
        @Suppress("UNCHECKED_CAST")
        val panelClickable = panelModifier.clickable(
            panelInteraction as MutableInteractionSource,
            null,
            onClick = panelClick as Function0<Unit>
        )
        val panelAlignment = Alignment.TopStart
        // This panel box is what the card column and the close icon are laid out in, so the icon
        // can overlap the card.
        Box(panelClickable, panelAlignment) {
        // The scope is kept so that align can be applied to the close icon after the column block
        // has closed.
        val boxScope = this

        // 卡片：阴影、渐变背景和渐变描边
        val borderBrush = Brush.verticalGradient(listOf(Color(0xFFFFF391L), Color(0xFFFFDE7BL)))
        // The modifier order decides what is drawn: shadow, gradient background and border apply
        // to the full card, and the padding comes last, so the content sits 25dp inside the
        // border.
        val cardModifier = modifier.fillMaxWidth(1.0f).wrapContentHeight()
        // This 15 serves both as the card's corner radius and as the title's padding.
        val inset = 15f
        val shadowed = cardModifier.shadow(6.dp, RoundedCornerShape(inset.dp), ambientColor = Color(0xFF4E241DL), spotColor = Color(0xFF4E241DL))
        val background = shadowed.background(
            Brush.verticalGradient(listOf(Color(0xFF240100L), Color(0xFF560100L))),
            RoundedCornerShape(inset.dp)
        )
        val borderShape = RoundedCornerShape(inset.dp)
        val bordered = background.border(1.dp, borderBrush, borderShape)
        // This 25 is both the column's inner padding and the button's corner radius.
        val largeInset = 25f
        val columnModifier = bordered.padding(largeInset.dp)
        val columnAlignment = Alignment.CenterHorizontally
        Column(columnModifier, horizontalAlignment = columnAlignment) {

        // 标题
        val title = stringResource(R.string.dns_update_title)
        Text(
            title,
            modifier.padding(inset.dp),
            Color(0xFFFFE47BL),
            18.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center
        )
        // 更新图片
        val dialogImage = painterResource(R.mipmap.dialog_img)
        // The image box is a square of the content width, and the vertical padding narrows its
        // height, e.g. 180dp wide leaves 148dp tall for ContentScale.Fit.
        val imageModifier = modifier.size(dialogContentWidth.dp)
        // The same 16 is reused as the height of the spacer below the image.
        val imageSpacing = 16f
        Image(
            dialogImage,
            "Dialog Image",
            imageModifier.padding(vertical = imageSpacing.dp),
            contentScale = ContentScale.Fit
        )
        // 分隔
        Spacer(modifier.height(imageSpacing.dp))
        // 前往官网按钮
        val buttonModifier = Modifier.width(dialogContentWidth.dp).height(48.dp).shadow(
            2.dp,
            RoundedCornerShape(largeInset.dp),
            ambientColor = Color(0x33000000),
            spotColor = Color(0x33000000)
        )
        // A transparent container lets the gradient drawn by the confirm content show through as
        // the button face.
        val buttonColors = ButtonDefaults.buttonColors(containerColor = Color.Transparent)
        val buttonShape = RoundedCornerShape(largeInset.dp)
        composerImpl.startReplaceGroup(-1708918316)
        val contextChanged = composerImpl.changedInstance(context)
        var openUrl = composerImpl.rememberedValue()
        // The click wrapper is rebuilt whenever the context instance differs from the previous
        // composition, so it never keeps an old context.
        if (contextChanged || openUrl == empty) {
            openUrl = UpdateThunk(context, 0)
            composerImpl.updateRememberedValue(openUrl)
        }
        composerImpl.endReplaceGroup()
        // The content lambda is invoked with changed 0, and 0 and 0x11 is 0, so it never takes its
        // skip path here.
        @Suppress("UNCHECKED_CAST")
        Button(
            openUrl as Function0<Unit>,
            buttonModifier,
            shape = buttonShape,
            colors = buttonColors,
            content = { ComposableSingletons.DnsUpdateDialogKt.getConfirmButtonContent().invoke(this, composerImpl, 0) }
        )
        // Closes the column started at the column step.
        }

        // 关闭图标：点击后结束所有 Activity
        val closeImage = painterResource(R.mipmap.dialog_close)
        // TopEnd is taken from the panel box scope, so the icon is placed at the panel's corner
        // rather than the card column's.
        val closeAligned = with(boxScope) { modifier.align(Alignment.TopEnd) }
        // The icon is an 18dp square, and the offset moves it 18dp left and 18dp down from the
        // top-right corner.
        val closeSize = 18f
        // 偏移量，相当于设置 margin 的效果
        val closeModifier = closeAligned.size(closeSize.dp).offset((-18f).dp, closeSize.dp)
        // As with the overlay, the interaction source and click handler are each created once and
        // then read back from their own groups.
        composerImpl.startReplaceGroup(-448813662)
        var closeInteraction = composerImpl.rememberedValue()
        if (closeInteraction == empty) {
            closeInteraction = MutableInteractionSource()
            composerImpl.updateRememberedValue(closeInteraction)
        }
        var closeClick = composerImpl.run { endReplaceGroup(); startReplaceGroup(-448810168); rememberedValue() }
        if (closeClick == empty) {
            closeClick = DialogSupplier(10)
            composerImpl.updateRememberedValue(closeClick)
        }
        composerImpl.endReplaceGroup()
        @Suppress("UNCHECKED_CAST")
        Image(
            closeImage,
            "Close",
            closeModifier.clickable(
                closeInteraction as MutableInteractionSource,
                null,
                onClick = closeClick as Function0<Unit>
            )
        )
        // These two close the panel and then the overlay, which is the reverse of the order
        // in which they were opened.
        }
        } }
    }
    // The scope may be null, and then no restart lambda is set. Otherwise the lambda re-runs this
    // function with the same defaults, so an omitted widthRatio becomes 0.7 again.
    val scope = composerImpl.endRestartGroup()
    // When the scope is null, nothing registers a restart lambda for this call.
    if (scope != null) {
        val finalWidthRatio = widthRatio
        // changed or 1 sets bit 0x01, so on a restart dirty and 0x13 can never equal 18, and the
        // body always runs.
        scope.updateScope { restartComposer: Composer, _: Int ->
            DnsUpdateDialog(onDismissRequest, finalWidthRatio, restartComposer, changed or 1, defaults)
        }
    }
}

/**
 * 打开官方网站链接
 *
 * officialUrl 可配置多个地址（逗号分隔，两侧空格会被去掉），
 * 去掉空项后随机选一个用浏览器打开；没有可用地址时不做任何操作。
 */
fun openOfficialUrl(context: Context): Any {
    // Example: a resource value of "x, ,y" splits into three parts, and after trimming and
    // filtering the list is ["x", "y"].
    val urls = context.getString(R.string.officialUrl)
        .split(",")
        .map { it.trim() }
        .filter { it.isNotEmpty() }
    // When every entry is blank the list is empty, and no activity is started.
    if (urls.isNotEmpty()) {
        val url = urls.random()
        // No exception is caught here, so a failure from startActivity reaches the caller.
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }
    // Unit is returned with the declared type Any.
    return Unit
}

// Bodies of the dispatchers UpdateDialogThunk(1) and DialogSupplier(8..10) hand in above.
fun runAction(action: () -> Unit): Any = action()

/**
 * Returns Unit and has no other effect.
 */
fun emptyCallback(): Any = Unit

/**
 * Has the same effect as emptyCallback and returns only Unit.
 */
fun doNothing(): Any = Unit

/**
 * Returns whatever ActivityUtils.finishAllActivities returns, typed as Any.
 */
fun exitApp(): Any = ActivityUtils.finishAllActivities()

// Runs a composable block with the composer this hand-written code was given.
@Suppress("UNCHECKED_CAST")
internal fun <T> Composer.invokeComposable(block: @Composable () -> T): T = (block as (Composer, Int) -> T)(this, 1)
