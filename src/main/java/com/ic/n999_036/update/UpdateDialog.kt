/*
 * Draws a full-screen app-update dialog: a dimmed layer, then a 300dp card with a header image and
 * a title, then either a progress bar with a percentage or an update button. A close icon sits in
 * the card's top-right corner. The style argument only picks colours and images through one
 * StyleConfig per call. onDismissRequest is reached two ways: the close icon calls it directly,
 * and the back key goes through UpdateInfoThunk. The private preview helper and the public
 * wrappers render fixed variants of this same dialog.
 */
package com.ic.n999_036.update

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ic.app.R

/**
 * IC 版本更新对话框
 *
 * @param updateInfo 版本更新信息，forceUpdate 时没有关闭按钮，返回键也不关闭
 * @param onDismissRequest 对话框关闭回调
 * @param onConfirm 立即更新按钮点击回调
 * @param downloadState 下载状态，下载中显示进度条代替按钮
 * @param downloadProgress 下载进度，范围0.0-1.0
 * @param style 背景样式
 */
@Composable
fun UpdateDialog(
    updateInfo: UpdateInfo,
    onDismissRequest: () -> Unit,
    onConfirm: () -> Unit,
    downloadState: DownloadState = DownloadState.NOT_STARTED,
    downloadProgress: Float = 0f,
    style: UpdateDialogBackgroundStyle = UpdateDialogBackgroundStyle.DARK_BLUE
) {
    // The when lists every UpdateDialogBackgroundStyle value and has no else, so adding a style
    // value fails to compile until it gets a branch here. All three branches pass R.mipmap.close
    // as the last argument. Only the colours and the fifth-argument mipmap differ between styles.
    val config = when (style) {
        // This is the only style whose fourth colour is dark grey (0xFF333333); both darker styles
        // pass Color.White there.
        UpdateDialogBackgroundStyle.LIGHT_WHITE -> StyleConfig(
            listOf(Color(0xFFFFFFFF), Color(0xFFF2F4F8)),
            listOf(Color(0xFF3D7BFF), Color(0xFF2F5BD8)),
            Color(0x33000000),
            Color(0xFF333333),
            R.mipmap.update_bg,
            R.mipmap.close
        )
        UpdateDialogBackgroundStyle.DARK_BLUE -> StyleConfig(
            listOf(Color(0xFF080229), Color(0xFF080229)),
            listOf(Color(0xFF4A39AD), Color(0xFF251E5E)),
            Color(0x8A00083F),
            Color.White,
            R.mipmap.update_bg_blue,
            R.mipmap.close
        )
        UpdateDialogBackgroundStyle.BLACK -> StyleConfig(
            listOf(Color(0xFF1A1A1A), Color(0xFF000000)),
            listOf(Color(0xFF5A5A5A), Color(0xFF2A2A2A)),
            Color(0x8A000000),
            Color.White,
            R.mipmap.update_bg_black,
            R.mipmap.close
        )
    }
    // 返回键仅在非强制更新时关闭对话框
    BackHandler(onBack = UpdateInfoThunk(updateInfo, onDismissRequest) as () -> Unit)

    // 半透明遮罩，拦截点击
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0x99000000))
            .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null) { },
        contentAlignment = Alignment.Center
    ) {
        // This box holds the card and, when shown, the close icon. The icon is a later child, so
        // it is drawn on top of the card at TopEnd.
        Box(modifier = Modifier.width(300.dp).wrapContentHeight()) {
            // Modifier order matters. The shadow and gradient background come first so they follow
            // the 15dp rounded shape. The clip after the border trims the children, such as the
            // header image, to those corners. The final bottom padding only adds 20dp below the
            // last child.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .shadow(6.dp, RoundedCornerShape(15.dp), ambientColor = config.shadowColor, spotColor = config.shadowColor)
                    .background(Brush.verticalGradient(config.backgroundColors), RoundedCornerShape(15.dp))
                    .border(1.dp, Brush.verticalGradient(config.borderColors), RoundedCornerShape(15.dp))
                    .clip(RoundedCornerShape(15.dp))
                    .padding(bottom = 20.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // fillMaxWidth together with ContentScale.FillWidth scales the image to the card
                // width. Its height then follows the image's aspect ratio, so the card's height
                // depends on the image.
                Image(
                    painter = painterResource(config.imageRes),
                    contentDescription = "Update Background",
                    modifier = Modifier.fillMaxWidth(),
                    contentScale = ContentScale.FillWidth
                )
                Text(
                    text = stringResource(R.string.new_version_found),
                    modifier = Modifier.padding(start = 15.dp, top = 15.dp, end = 15.dp, bottom = 20.dp),
                    color = config.textColor,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center
                )
                // Only DOWNLOADING swaps the button for the bar; every other DownloadState,
                // including the NOT_STARTED default, shows the button. The bar clamps progress to
                // 0..1, so 1.3 draws a full bar and -0.1 an empty one.
                if (downloadState == DownloadState.DOWNLOADING) {
                    // 下载中：进度条和百分比代替按钮
                    LinearProgressIndicator(
                        progress = { downloadProgress.coerceIn(0f, 1f) },
                        modifier = Modifier.width(220.dp).height(8.dp).clip(RoundedCornerShape(4.dp)),
                        color = config.borderColors.first(),
                        trackColor = config.shadowColor
                    )
                    // The percentage is clamped and then truncated, not rounded. For example,
                    // 0.657 becomes 65.7 and shows as 65%, while -0.2 shows 0%.
                    Text(
                        text = "${stringResource(R.string.downloading)} ${(downloadProgress * 100).coerceIn(0f, 100f).toInt()}%",
                        modifier = Modifier.padding(top = 10.dp),
                        color = config.textColor,
                        fontSize = 12.sp
                    )
                } else {
                    // Called through a capturing lambda: a cast of the ComposableLambda to the slot's function type fails at run time.
                    val buttonContent = ComposableSingletons.UpdateDialogKt.updateNowButtonContent
                    // The button is filled with the first border-gradient colour, the same colour
                    // the progress bar uses while downloading. onConfirm reaches the button
                    // wrapped in UpdateDialogThunk with kind 0.
                    Button(
                        onClick = UpdateDialogThunk(0, onConfirm) as () -> Unit,
                        modifier = Modifier.width(220.dp).height(44.dp),
                        shape = RoundedCornerShape(22.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = config.borderColors.first()),
                        content = { buttonContent.invoke(this, currentComposer, 0) }
                    )
                }
            }
            // 强制更新时不显示关闭按钮
            if (!updateInfo.forceUpdate) {
                // The close icon has no ripple and its own remembered interaction source. It calls
                // onDismissRequest directly rather than through the thunk the back key uses.
                Image(
                    painter = painterResource(config.closeRes),
                    contentDescription = "Close",
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(12.dp)
                        .size(18.dp)
                        .clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = null,
                            onClick = onDismissRequest
                        )
                )
            }
        }
    }
}

/**
 * URL that every preview below passes to UpdateInfo.
 */
private const val PREVIEW_URL = "https://example.com/app.apk"

/**
 * Shared preview body. Progress is fixed at 0.65, so the downloading variant reads 65%. Dismiss
 * and confirm are each wrapped in LoadingThunk with the kind number the caller passes.
 */
@Composable
private fun UpdateDialogPreview(
    forceUpdate: Boolean,
    style: UpdateDialogBackgroundStyle,
    dismissKind: Int,
    confirmKind: Int,
    downloadState: DownloadState = DownloadState.NOT_STARTED
) = UpdateDialog(
    updateInfo = UpdateInfo(PREVIEW_URL, 2, forceUpdate),
    onDismissRequest = LoadingThunk(dismissKind) as () -> Unit,
    onConfirm = LoadingThunk(confirmKind) as () -> Unit,
    downloadState = downloadState,
    downloadProgress = 0.65f,
    style = style
)

/**
 * Force-update variant: with forceUpdate true, the close icon is left out.
 */
@Composable
fun forceUpdatePreviewWrapper(flags: Int): Any =
    UpdateDialogPreview(true, UpdateDialogBackgroundStyle.DARK_BLUE, 13, 5)

@Composable
fun darkBluePreviewWrapper(flags: Int): Any =
    UpdateDialogPreview(false, UpdateDialogBackgroundStyle.DARK_BLUE, 6, 7)

/**
 * The only variant in DOWNLOADING state, so it shows the bar at 65% instead of the button.
 */
@Composable
fun downloadingPreviewWrapper(flags: Int): Any =
    UpdateDialogPreview(false, UpdateDialogBackgroundStyle.DARK_BLUE, 4, 8, DownloadState.DOWNLOADING)

/**
 * BLACK style variant with the close icon shown.
 */
@Composable
fun blackPreviewWrapper(flags: Int): Any =
    UpdateDialogPreview(false, UpdateDialogBackgroundStyle.BLACK, 9, 10)

/**
 * LIGHT_WHITE style variant, the one with dark grey as its fourth colour.
 */
@Composable
fun lightWhitePreviewWrapper(flags: Int): Any =
    UpdateDialogPreview(false, UpdateDialogBackgroundStyle.LIGHT_WHITE, 11, 12)

/**
 * Each of these ten functions returns Unit and has no side effect.
 */
fun downloadingPreviewNoOpDismiss(): Any = Unit
fun downloadingPreviewNoOpConfirm(): Any = Unit
fun forceUpdatePreviewNoOpDismiss(): Any = Unit
fun forceUpdatePreviewNoOpConfirm(): Any = Unit
fun darkBluePreviewNoOpDismiss(): Any = Unit
fun darkBluePreviewNoOpConfirm(): Any = Unit
fun blackPreviewNoOpDismiss(): Any = Unit
fun blackPreviewNoOpConfirm(): Any = Unit
fun lightWhitePreviewNoOpDismiss(): Any = Unit
fun lightWhitePreviewNoOpConfirm(): Any = Unit
