/*
 * Shows a full-screen modal overlay that reports a failed network request and offers a reload
 * button. Pressing reload sets the loading flag, runs HostURLManager.init on the IO dispatcher,
 * then reads its verify flag and calls either onReloadSuccess or onReloadFailed. One remembered
 * loading state controls several things: whether the button is enabled, whether it shows a spinner
 * or a label, and whether the close icon is shown. The same state is also handed to the back-press
 * handler. The style argument picks gradient colors and image resources. Small helpers at the end
 * return Unit typed as Any.
 */
package com.ic.n999_036.update

import android.annotation.SuppressLint
import android.app.Activity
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
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.painterResource
import com.ic.app.HostURLManager
import com.ic.app.R
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Sizes are derived from screenWidthDp. With a 400dp screen and the default fraction of 0.7, the
 * card is 280dp wide, and both the image and the button are 180dp wide.
 */
@SuppressLint("UnusedBoxWithConstraintsScope")
@Composable
fun ReInitDialog(
    onDismissRequest: () -> Unit,
    onReloadSuccess: () -> Unit,
    onReloadFailed: () -> Unit,
    widthFraction: Float = 0.7f,
    style: DialogStyle = DialogStyle.RED
) {
    val configuration = LocalConfiguration.current
    // Uses the Activity when the local context is one, otherwise the plain context. Either way the
    // value passed to HostURLManager.init is typed as Context.
    val context = LocalContext.current.let {
        (it as? Activity) ?: it
    }
    // The MutableState object is kept alongside the delegated var so the same state can be passed
    // to the back handler, not just its current value.
    val loadingState = remember { mutableStateOf(false) }
    var isLoading by loadingState
    val scope = rememberCoroutineScope()

    // Each branch fills the same six slots in order: background gradient, border and button
    // gradient, shadow color, text color, illustration, close icon.
    val styleConfig = when (style) {
        DialogStyle.RED -> StyleConfig(
            listOf(Color(0xFF240100), Color(0xFF560100)),
            listOf(Color(0xFFFFF391), Color(0xFFFFDE7B)),
            Color(0xFF4E241D),
            Color(0xFFFFE47B),
            R.mipmap.dialog_img,
            R.mipmap.dialog_close
        )
        DialogStyle.BLUE -> StyleConfig(
            listOf(Color(0xFF080229), Color(0xFF080229)),
            listOf(Color(0xFF4A39AD), Color(0xFF251E5E)),
            Color(0x8A00083F),
            Color(0xFF0C97F6),
            R.mipmap.dialog_img_blue,
            R.mipmap.dialog_close_blue
        )
    }

    val screenWidth = configuration.screenWidthDp
    val dialogWidth = (screenWidth * widthFraction).toFloat()

    // 对于背景图来说：强制宽度为屏幕宽度的一定比例，安全兜底
    val displayWidth = (screenWidth * 0.45f).toFloat()

    // 加载中时返回键不关闭弹窗
    val safeDismissRequest = UpdateInfoThunk(onDismissRequest, loadingState) as () -> Unit
    // Gets the dismiss callback and the shared loading state, cast to a plain function.
    BackHandler(onBack = safeDismissRequest)

    // 半透明遮罩，拦截点击，避免穿透到下层
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0x99000000), RectangleShape)
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = {}
            ),
        contentAlignment = Alignment.Center
    ) {
        // The card also consumes its own taps with a no-op handler, with no ripple because
        // indication is null.
        Box(
            modifier = Modifier
                .width(dialogWidth.dp)
                .wrapContentHeight()
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = {}
                )
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .wrapContentHeight()
                    .shadow(
                        6.dp,
                        RoundedCornerShape(15.dp),
                        ambientColor = styleConfig.shadowColor,
                        spotColor = styleConfig.shadowColor
                    )
                    .background(Brush.verticalGradient(styleConfig.backgroundColors), RoundedCornerShape(15.dp))
                    .border(1.dp, Brush.verticalGradient(styleConfig.borderColors), RoundedCornerShape(15.dp))
                    .padding(25.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    text = stringResource(R.string.network_request_failed),
                    color = styleConfig.textColor,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Normal,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.padding(top = 15.dp)
                )
                Image(
                    painter = painterResource(id = styleConfig.imageRes),
                    contentDescription = "Network Error Image",
                    // 使用 displayWidth 控制图片尺寸，不受原图初始尺寸影响
                    modifier = Modifier
                        .size(displayWidth.dp)
                        .padding(vertical = 2.dp),
                    contentScale = ContentScale.Fit
                )
                Spacer(modifier = Modifier.height(16.dp))
                // The reload action is guarded twice, by the isLoading check inside onClick and by
                // enabled = !isLoading. A second tap during a reload therefore starts no second
                // coroutine.
                Button(
                    onClick = {
                        if (!isLoading) {
                            // The flag is set before launching so the next recomposition already
                            // disables the button and hides the close icon.
                            isLoading = true
                            // rememberCoroutineScope is tied to this composition, so leaving the
                            // composition cancels an in-flight reload.
                            scope.launch {
                                try {
                                    withContext(Dispatchers.IO) {
                                        HostURLManager.init(context)
                                    }
                                    // The flag is read after the IO block finishes, back in the
                                    // launching scope.
                                    val isVerify = HostURLManager.getIsVerify()
                                    // Loading is cleared before either callback runs, so the
                                    // dialog is idle again if a callback keeps it on screen.
                                    isLoading = false
                                    // A null flag makes !! throw, and the generic catch below
                                    // turns that into onReloadFailed.
                                    if (isVerify!!) {
                                        onReloadSuccess()
                                    } else {
                                        onReloadFailed()
                                    }
                                } catch (e: CancellationException) {
                                    // Cancellation is rethrown so a cancelled reload reports
                                    // neither success nor failure. In that case isLoading stays
                                    // true, but the scope is already gone.
                                    throw e
                                } catch (e: Exception) {
                                    // Any other exception from init or the flag check ends loading
                                    // and reports failure.
                                    isLoading = false
                                    onReloadFailed()
                                }
                            }
                        }
                    },
                    modifier = Modifier
                        .width(displayWidth.dp)
                        .height(48.dp)
                        .shadow(
                            2.dp,
                            RoundedCornerShape(25.dp),
                            ambientColor = Color(0x33000000),
                            spotColor = Color(0x33000000)
                        ),
                    enabled = !isLoading,
                    shape = RoundedCornerShape(25.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Color.Transparent)
                ) {
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(Brush.verticalGradient(styleConfig.borderColors), RoundedCornerShape(25.dp)),
                        contentAlignment = Alignment.Center
                    ) {
                        if (isLoading) {
                            // The spinner and label color is fixed and does not follow
                            // styleConfig.textColor, so it is the same in both styles.
                            CircularProgressIndicator(
                                modifier = Modifier.size(20.dp),
                                color = Color(0xFF4E241D),
                                strokeWidth = 2.dp
                            )
                        } else {
                            Text(
                                text = stringResource(R.string.reload),
                                color = Color(0xFF4E241D),
                                fontSize = 16.sp,
                                fontWeight = FontWeight.Normal,
                                textAlign = TextAlign.Center
                            )
                        }
                    }
                }
            }
            // The close icon exists only while idle, so a reload in progress cannot be dismissed
            // through it.
            if (!isLoading) {
                Image(
                    painter = painterResource(id = styleConfig.closeRes),
                    contentDescription = "Close",
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .size(18.dp)
                        .offset(x = (-18).dp, y = 18.dp)
                        .clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = null,
                            onClick = UpdateDialogThunk(7, onDismissRequest) as () -> Unit
                        )
                )
            }
        }
    }
}

/**
 * The JvmName annotation exposes this function to Java as emptyCallback. It does nothing and
 * returns Unit typed as Any.
 */
@JvmName("emptyCallback")
fun reInitEmptyCallback(): Any = Unit

fun emptyClickAction(): Any = Unit

/**
 * A null action yields Unit. Otherwise the action runs and its Unit result is returned.
 */
fun invokeIfPresent(action: (() -> Unit)?): Any = action?.invoke() ?: Unit

/**
 * Reads the state's current value once at call time. The action runs only when it is false,
 * otherwise nothing happens and Unit is returned.
 */
fun invokeIfNotLoading(action: () -> Unit, isLoading: MutableState<Boolean>): Any =
    if (!isLoading.value) action() else Unit
