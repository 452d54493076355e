/*
 * Draws a full-screen Compose update dialog whose download state, progress and size texts all come
 * from the caller, so the dialog holds no download logic of its own. On each recomposition it
 * reads the Wi-Fi and mobile-data state, picks a colour and image set from dialogStyle, and builds
 * the progress label. Those values drive three things: an effect that starts the download on
 * Wi-Fi, the labels, and whether the button is enabled. The back key and the close icon both go
 * through the same safeDismiss value. Preview composables and small wrapper functions follow the
 * dialog.
 */
package com.ic.n999_036.update

import android.annotation.SuppressLint
import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.ParagraphStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextIndent
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.blankj.utilcode.util.NetworkUtils
import com.ic.app.R

/**
 * 版本更新对话框
 *
 * 显示应用新版本更新信息的对话框，提供下载进度展示和用户交互功能。
 *
 * @param updateInfo 版本更新信息
 * @param onDismissRequest 对话框关闭回调
 * @param onConfirm 下载按钮点击回调
 * @param widthFraction 预留参数，当前未使用
 * @param downloadState 下载状态
 * @param downloadProgress 下载进度，范围0.0-1.0
 * @param downloadedSize 已下载大小文本
 * @param totalSize 总大小文本
 * @param dialogStyle 对话框样式
 */
@SuppressLint("UnusedBoxWithConstraintsScope")
@Composable
fun KCUpdateDialog(
    updateInfo: UpdateInfo,
    onDismissRequest: () -> Unit,
    onConfirm: () -> Unit,
    widthFraction: Float = 0.6f,
    downloadState: DownloadState = DownloadState.NOT_STARTED,
    downloadProgress: Float = 0f,
    downloadedSize: String = "",
    totalSize: String = "",
    dialogStyle: DialogStyle = DialogStyle.RED
) {
    // 检查当前网络连接状态（每次重组时获取最新状态）
    val wifiConnected = NetworkUtils.isWifiConnected()
    // Both network checks are plain Boolean reads rather than Compose state, so a network change
    // only shows up when something else triggers a recomposition.
    val isMobile = NetworkUtils.isMobileData()
    // 根据样式选择对应的颜色和资源
    val config =
        when (dialogStyle) {
            // A new StyleConfig is built on every recomposition; here the background gradient runs
            // between two different reds.
            DialogStyle.RED -> {
                // 红色样式配置
                StyleConfig(
                    backgroundColors = listOf(Color(0xFF240100), Color(0xFF560100)),
                    borderColors = listOf(Color(0xFFFFF391), Color(0xFFFFDE7B)),
                    shadowColor = Color(0xFF4E241D),
                    textColor = Color.White,
                    imageRes = R.mipmap.dialog_img,
                    closeRes = R.mipmap.dialog_close
                )
            }

            // This when is used as a value with no else, so each new DialogStyle member needs its
            // own branch here or compilation fails. The background and top images further down
            // test only for RED, so any other style gets the blue images there.
            DialogStyle.BLUE -> {
                // 蓝色样式配置
                StyleConfig(
                    backgroundColors = listOf(Color(0xFF080229), Color(0xFF080229)),
                    borderColors = listOf(Color(0xFF4A39AD), Color(0xFF251E5E)),
                    shadowColor = Color(0x8A00083F),
                    textColor = Color.White,
                    imageRes = R.mipmap.dialog_img_blue,
                    closeRes = R.mipmap.dialog_close_blue
                )
            }
        }
    // 生成下载大小显示文本
    val downloadText: String = if (downloadedSize.isNotEmpty() && totalSize.isNotEmpty()) {
        "$downloadedSize / $totalSize"
    } else if (downloadProgress > 0) {
        // Used only when either size text is empty. For example, progress 0.657 gives 65.7 and
        // then "65%"; 1.2 is clamped to "100%"; 0 or a negative value gives the empty string.
        val percentage = (downloadProgress * 100).coerceIn(0f, 100f).toInt()
        "$percentage%"
    } else {
        ""
    }
    // 如果 Wifi 已连接，直接执行操作，不用等按钮
    LaunchedEffect(wifiConnected, downloadState) {
        //只有当版本未开始下载时，才触发
        if (wifiConnected && downloadState == DownloadState.NOT_STARTED) {
            // The effect restarts whenever wifiConnected or downloadState changes. It therefore
            // calls onConfirm once per change into Wi-Fi with NOT_STARTED, and does not call it
            // again while both keys stay the same.
            onConfirm()
        }
    }
    // This value is rebuilt on every recomposition from updateInfo and onDismissRequest. The same
    // value is given to BackHandler and, wrapped by UpdateDialogThunk, to the close icon, so both
    // dismiss paths share it.
    val safeDismiss = UpdateInfoThunk(updateInfo, onDismissRequest) as () -> Unit
    // 返回键仅在非强制更新时关闭对话框
    BackHandler(onBack = safeDismiss)

    // This is the scrim. Its clickable has an empty handler and no ripple, and it takes taps that
    // miss the card. Because the 100dp bottom padding comes before the clickable, taps in that
    // bottom strip fall outside this handler, and the centred card sits 50dp above the true screen
    // centre.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .height(620.dp)
            .background(Color(0x99000000))
            .padding(bottom = 100.dp)
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = {
                    // 消费遮罩层的点击事件
                }
            ),
        contentAlignment = Alignment.Center
    ) {
        // The card column is a fixed 300dp wide. As a Box, it draws its children in declaration
        // order, so each later image is painted over the earlier ones.
        Box(
            modifier = Modifier
                .width(300.dp)
                .wrapContentHeight()
                .background(Color.Transparent)
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = {
                        // 消费对话框区域的点击事件
                    }
                )
        ) {
            // Declared first, so this image sits beneath the card surface and every later image.
            Image(
                painter = painterResource(R.mipmap.kc_update_coin_line_red),
                contentDescription = "Update Top",
                modifier = Modifier.fillMaxWidth(1f),
                contentScale = ContentScale.FillWidth
            )
            // The 90dp top padding comes before the shadow, gradient and border, so the card
            // surface starts 90dp down. All three use the same 15dp corner shape, so their edges
            // line up.
            Box(
                modifier = Modifier
                    .wrapContentHeight()
                    .padding(top = 90.dp)
                    .fillMaxWidth()
                    .shadow(
                        elevation = 6.dp,
                        shape = RoundedCornerShape(15.dp),
                        ambientColor = config.shadowColor,
                        spotColor = config.shadowColor
                    )
                    .background(Brush.verticalGradient(config.backgroundColors), RoundedCornerShape(15.dp))
                    .border(1.dp, Brush.verticalGradient(config.borderColors), RoundedCornerShape(15.dp))
            ) {
                // The image is cropped to fill the width and clipped to the card's 15dp corners,
                // so it never pokes past the rounded border.
                Image(
                    painter = painterResource(
                        if (dialogStyle == DialogStyle.RED) R.mipmap.kc_update_bg_red else R.mipmap.kc_update_bg_blue
                    ),
                    contentDescription = "",
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(15.dp)),
                    contentScale = ContentScale.Crop
                )
                // The 60dp bottom padding keeps this text column clear of the button row, which is
                // aligned to the bottom of the same Box.
                Column(modifier = Modifier.padding(bottom = 60.dp)) {
                    val title = stringResource(R.string.new_version_found)
                    Text(
                        text = buildAnnotatedString {
                            // Only the first line gets the 33sp indent; wrapped lines start at the
                            // 10dp start padding.
                            withStyle(ParagraphStyle(textIndent = TextIndent(firstLine = 33.sp))) {
                                append(title)
                            }
                        },
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(start = 10.dp, top = 200.dp, end = 10.dp)
                            .align(Alignment.CenterHorizontally),
                        color = config.textColor,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Bold
                    )
                    Column(
                        modifier = Modifier
                            .padding(top = 15.dp, bottom = 20.dp)
                            .align(Alignment.CenterHorizontally),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // This uses the same condition as the button label, so during a download
                        // downloadText appears both here and inside the button.
                        if (downloadState == DownloadState.DOWNLOADING && downloadText.isNotEmpty()) {
                            Text(
                                text = downloadText,
                                modifier = Modifier.padding(horizontal = 40.dp),
                                color = Color(0xFFFFF391),
                                fontSize = 11.sp,
                                fontWeight = FontWeight.Medium,
                                textAlign = TextAlign.Center
                            )
                        }
                    }
                }
                // The button row is pinned 20dp above the card's bottom edge, inside the space the
                // 60dp column padding leaves free.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = 20.dp)
                        .align(Alignment.BottomCenter),
                    contentAlignment = Alignment.BottomCenter
                ) {
                    // The 18dp corner radius is half the 36dp height, so the button has fully
                    // round ends. When enabled is false, taps are ignored. When it is true, taps
                    // are handled by UpdateDialogThunk built with onConfirm. So NOT_STARTED and
                    // COMPLETED are always tappable, and DOWNLOADING is tappable only when mobile
                    // data is on.
                    Box(
                        modifier = Modifier
                            .width(180.dp)
                            .height(36.dp)
                            .shadow(
                                elevation = 2.dp,
                                shape = RoundedCornerShape(18.dp),
                                ambientColor = Color(0x33000000),
                                spotColor = Color(0x33000000)
                            )
                            .clip(RoundedCornerShape(18.dp))
                            .clickable(
                                interactionSource = remember { MutableInteractionSource() },
                                indication = null,
                                // 下载中且非移动网络时按钮不可点击
                                enabled = downloadState != DownloadState.DOWNLOADING || isMobile,
                                //按钮点击事件
                                onClick = UpdateDialogThunk(2, onConfirm) as () -> Unit
                            ),
                        contentAlignment = Alignment.Center
                    ) {
                        //按钮渐变色
                        Box(
                            modifier = Modifier
                                .fillMaxSize()
                                .background(
                                    Brush.horizontalGradient(
                                        0f to Color(0xFFFFFFEC),
                                        0.3365f to Color(0xFFFDF09C),
                                        0.715f to Color(0xFFB68030),
                                        0.835f to Color(0xFFB47D2D),
                                        1f to Color(0xFFF1BF45)
                                    ),
                                    RoundedCornerShape(18.dp)
                                )
                        )
                        // 下载进度条
                        if (downloadState == DownloadState.DOWNLOADING && downloadProgress > 0) {
                            // Each new downloadProgress value animates over 30ms. The animation
                            // state lives only while this branch is composed, so when the branch
                            // comes back it starts at the current progress rather than sliding up
                            // from zero.
                            val animatedProgress by animateFloatAsState(
                                targetValue = downloadProgress,
                                animationSpec = tween(durationMillis = 30)
                            )
                            // The width is a fraction of the 180dp button: 0.65 gives 117dp,
                            // growing from the left because of CenterStart. It is declared after
                            // the gradient Box and before the label, so it covers the gradient and
                            // sits under the text.
                            Box(
                                modifier = Modifier
                                    .fillMaxWidth(animatedProgress)
                                    .fillMaxHeight()
                                    .background(
                                        Brush.linearGradient(
                                            0f to Color(0xFFB47D2D),
                                            0.5f to Color(0xFFB47D2D),
                                            1f to Color(0xFFB47D2D),
                                            start = Offset(0f, 0f),
                                            end = Offset(Float.POSITIVE_INFINITY, 0f)
                                        ),
                                        RoundedCornerShape(18.dp)
                                    )
                                    .align(Alignment.CenterStart)
                            )
                        }
                        //按钮文字
                        if (downloadState == DownloadState.DOWNLOADING && downloadText.isNotEmpty()) {
                            // The two texts share the dark label colour so they stay readable over
                            // both the gradient and the filled bar.
                            Column(
                                verticalArrangement = Arrangement.Center,
                                horizontalAlignment = Alignment.CenterHorizontally
                            ) {
                                Text(
                                    text = stringResource(R.string.downloading),
                                    color = Color(0xFF7B1801),
                                    fontSize = 14.sp,
                                    fontWeight = FontWeight.Bold,
                                    textAlign = TextAlign.Center
                                )
                                // This repeats the same downloadText shown above the button, at a
                                // smaller size.
                                Text(
                                    text = downloadText,
                                    color = Color(0xFF7B1801),
                                    fontSize = 12.sp,
                                    fontWeight = FontWeight.Medium,
                                    textAlign = TextAlign.Center
                                )
                            }
                        } else {
                            // This branch runs whenever the downloading label above is not shown,
                            // and that includes a DOWNLOADING state with an empty downloadText.
                            val buttonText = when (downloadState) {
                                DownloadState.NOT_STARTED -> {
                                    // On Wi-Fi, the effect above has already called onConfirm, so
                                    // the label reads as an immediate update. Without Wi-Fi, the
                                    // label asks for a tap and waits for the button.
                                    if (wifiConnected) {
                                        stringResource(R.string.update_now)
                                    } else {
                                        stringResource(R.string.click_to_download)
                                    }
                                }

                                // COMPLETED has its own label. Every other state falls to else,
                                // for example DOWNLOADING with zero progress and empty size texts.
                                DownloadState.COMPLETED -> stringResource(R.string.download_completed)
                                else -> stringResource(R.string.update_now)
                            }
                            // The vertical padding is sized for the 36dp button height at 16sp.
                            Text(
                                text = buttonText,
                                modifier = Modifier.padding(horizontal = 30.dp, vertical = 8.dp),
                                color = Color(0xFF7B1801),
                                fontSize = 16.sp,
                                fontWeight = FontWeight.Bold,
                                textAlign = TextAlign.Center
                            )
                        }
                    }
                }
            }
            //关闭图标
            Image(
                painter = painterResource(config.closeRes),
                contentDescription = "Close",
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(top = 100.dp)
                    .size(18.dp)
                    .offset(x = (-20).dp, y = 20.dp)
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null,
                        onClick = UpdateDialogThunk(3, safeDismiss) as () -> Unit
                    )
            )
            // Declared after the close icon, so where the two overlap this image is painted above
            // it.
            Image(
                painter = painterResource(
                    if (dialogStyle == DialogStyle.RED) R.mipmap.kc_update_top_red else R.mipmap.kc_update_top_blue
                ),
                contentDescription = "Update One",
                modifier = Modifier
                    .size(160.dp)
                    .padding(top = 25.dp)
                    .align(Alignment.TopCenter),
                contentScale = ContentScale.FillWidth
            )
            // This is the last child, so it is drawn over everything else in the card column. The
            // 15dp side padding leaves it 270dp wide inside the 300dp Box.
            Image(
                painter = painterResource(R.mipmap.kc_update_coin_red),
                contentDescription = "Update Two",
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 15.dp, top = 25.dp, end = 15.dp)
                    .wrapContentHeight(),
                contentScale = ContentScale.FillWidth
            )
        }
    }
}

/**
 * Shows the red style mid-download. With these values the label reads "6.5MB / 10.0MB" and the
 * progress bar fills 117dp of the button.
 */
@Preview(showBackground = true)
@Composable
fun KCUpdateDialogRedStylePreview() {
    // Sample update data with a placeholder download address.
    val updateInfo = UpdateInfo("https://example.com/app.apk", 2, false)

    KCUpdateDialog(
        updateInfo = updateInfo,
        onDismissRequest = {},
        onConfirm = { /*执行下载操作*/ },
        widthFraction = 0.75f,
        downloadState = DownloadState.DOWNLOADING,
        downloadProgress = 0.65f,
        downloadedSize = "6.5MB",
        totalSize = "10.0MB",
        dialogStyle = DialogStyle.RED
    )
}

/**
 * Identical to the red preview except for dialogStyle.
 */
@Preview(showBackground = true)
@Composable
fun KCUpdateDialogBlueStylePreview() {
    val updateInfo = UpdateInfo("https://example.com/app.apk", 2, false)

    KCUpdateDialog(
        updateInfo = updateInfo,
        onDismissRequest = {},
        onConfirm = { /*执行下载操作 */ },
        widthFraction = 0.75f,
        downloadState = DownloadState.DOWNLOADING,
        downloadProgress = 0.65f,
        downloadedSize = "6.5MB",
        totalSize = "10.0MB",
        dialogStyle = DialogStyle.BLUE,
    )
}

/**
 * Differs from the downloading preview only in the third UpdateInfo argument, which is true here.
 */
@Preview(showBackground = true)
@Composable
fun KCUpdateDialogForceUpdateStatePreview() {
    val updateInfo = UpdateInfo("https://example.com/app.apk", 2, true)

    KCUpdateDialog(
        updateInfo = updateInfo,
        onDismissRequest = {},
        onConfirm = { /*执行下载操作*/ },
        widthFraction = 0.75f,
        downloadState = DownloadState.DOWNLOADING,
        downloadProgress = 0.65f,
        downloadedSize = "6.5MB",
        totalSize = "10.0MB",
        dialogStyle = DialogStyle.RED,
    )
}

/**
 * Passes exactly the same arguments as the red-style preview.
 */
@Preview(showBackground = true)
@Composable
fun KCUpdateDialogDownloadingStatePreview() {
    val updateInfo = UpdateInfo("https://example.com/app.apk", 2, false)

    KCUpdateDialog(
        updateInfo = updateInfo,
        onDismissRequest = {},
        onConfirm = { /*执行下载操作*/ },
        widthFraction = 0.75f,
        downloadState = DownloadState.DOWNLOADING,
        downloadProgress = 0.65f,
        downloadedSize = "6.5MB",
        totalSize = "10.0MB",
        dialogStyle = DialogStyle.RED,
    )
}

/**
 * Runs the action and returns its Unit result typed as Any.
 */
fun invokeConfirmAction(action: () -> Unit): Any = action()

/**
 * Behaves the same as invokeConfirmAction.
 */
fun invokeDialogAction(action: () -> Unit): Any = action()

/**
 * Calls onDismissRequest only when forceUpdate is false. When it is true, this returns Unit
 * without calling anything, so the caller's dialog stays up.
 */
fun dismissUnlessForced(updateInfo: UpdateInfo, onDismissRequest: () -> Unit): Any =
    if (!updateInfo.forceUpdate) onDismissRequest() else Unit

/**
 * Each of these composable wrappers renders one preview and returns its Unit result as Any.
 */
@Composable
fun forceUpdateStatePreview(flags: Int): Any = KCUpdateDialogForceUpdateStatePreview()

@Composable
fun redStylePreview(flags: Int): Any = KCUpdateDialogRedStylePreview()

@Composable
fun blueStylePreview(flags: Int): Any = KCUpdateDialogBlueStylePreview()

@Composable
fun downloadingStatePreview(flags: Int): Any = KCUpdateDialogDownloadingStatePreview()

/**
 * Each of these functions has no side effects and returns Unit typed as Any.
 */
fun emptyDownloadingPreviewAction(): Any = Unit
fun emptyForceUpdatePreviewAction(): Any = Unit
fun emptyRedPreviewAction(): Any = Unit
fun emptyRedPreviewInnerAction(): Any = Unit
fun emptyBluePreviewInnerAction(): Any = Unit
fun emptyBluePreviewAction(): Any = Unit
fun emptyDownloadingPreviewInnerAction(): Any = Unit
fun emptyCloseAction(): Any = Unit
fun emptyDialogAction(): Any = Unit
fun emptyForceUpdatePreviewInnerAction(): Any = Unit
