/*
 * Draws a modal notice card over a full-screen dimmed layer, with a close icon, a message and two
 * side-by-side buttons, in one of two color schemes. NoticeDialog first folds the chosen
 * NoticeDialogStyle and the optional caller texts into one NoticeStyleConfig, then reads colors
 * and texts from that config while it lays out the card. A few button colors skip the config and
 * come from further branches on style. The three callbacks are not passed straight to click
 * handlers but wrapped through UpdateDialogThunk first. The preview functions and small top-level
 * helpers after it render fixed examples or return Unit as Any.
 */
package com.ic.n999_036.update

import android.annotation.SuppressLint
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.ic.app.R

/**
 * Keeps no state beyond remembered interaction sources: everything shown comes from the
 * parameters, so the caller controls visibility by composing it or not. Null text parameters mean
 * the built-in string resources are used.
 */
@SuppressLint("UnusedBoxWithConstraintsScope")
@Composable
fun NoticeDialog(
    onClose: () -> Unit,
    onContinue: () -> Unit,
    onReturn: () -> Unit,
    style: NoticeDialogStyle = NoticeDialogStyle.RED,
    tipTextContent: String? = null,
    returnButtonText: String? = null,
    continueButtonText: String? = null,
) {
    // Null texts become empty strings here, and the Text calls below treat an empty string as
    // missing, so null and "" give the same result; for example, tipTextContent = null stores ""
    // and the message falls back to R.string.deposit_reminder_message.
    val config = when (style) {
        // Arguments are positional, so each branch must follow NoticeStyleConfig's constructor
        // order; the two branches differ only in colors and mipmap ids and pass the three caller
        // texts the same way.
        NoticeDialogStyle.RED -> NoticeStyleConfig(
            listOf(Color(0xFF240100), Color(0xFF560100)),
            listOf(Color(0xFFFFF391), Color(0xFFFFDE7B)),
            listOf(Color(0xFFFFF391), Color(0xFFFFDE7B)),
            Color(0xFF4E241D),
            Color(0xFFFFE47B),
            Color(0xFFFFE47B),
            Color(0xFFFFE47B),
            R.mipmap.dialog_img,
            R.mipmap.notice,
            tipTextContent ?: "",
            returnButtonText ?: "",
            continueButtonText ?: ""
        )

        // Because this is a when expression over the enum, adding a NoticeDialogStyle value
        // without a branch here fails to compile.
        NoticeDialogStyle.BLUE -> NoticeStyleConfig(
            listOf(Color(0xFF080229), Color(0xFF080229)),
            listOf(Color(0xFF4A39AD), Color(0xFF251E5E)),
            listOf(Color(0xFFFFF391), Color(0xFFFFDE7B)),
            Color(0x8A00083F),
            Color(0xFFFFE47B),
            Color(0xFFFFFFFF),
            Color(0xFFFFFFFF),
            R.mipmap.dialog_img_blue,
            R.mipmap.notice_blue,
            tipTextContent ?: "",
            returnButtonText ?: "",
            continueButtonText ?: ""
        )
    }

    // Full-screen scrim; the empty click handler swallows taps on the content behind it
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0x99000000))
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null
            ) { },
        contentAlignment = Alignment.Center
    ) {
        // The card consumes its own taps so they never reach the scrim. The scrim does nothing on
        // tap either, so tapping outside never dismisses; only the close icon calls
        // onClose.
        Box(
            modifier = Modifier
                .padding(horizontal = 10.dp)
                .background(Color.Transparent)
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null
                ) { }
        ) {
            // Shadow, gradient fill and border all use the same 15dp rounded shape so their edges
            // line up; modifiers draw in chain order, so the border lands on top of the fill.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .shadow(
                        elevation = 6.dp,
                        spotColor = config.shadowColor,
                        ambientColor = config.shadowColor,
                        shape = RoundedCornerShape(15.dp)
                    )
                    .background(
                        Brush.verticalGradient(config.backgroundColors),
                        RoundedCornerShape(15.dp)
                    )
                    .border(
                        width = 1.dp,
                        brush = Brush.verticalGradient(config.borderColors),
                        shape = RoundedCornerShape(15.dp)
                    )
            ) {

                // End-aligned inside the Column. Its click handler is the value UpdateDialogThunk
                // builds from 4 and onClose, cast to () -> Unit, and indication = null means no
                // ripple is shown.
                Image(
                    painter = painterResource(id = R.mipmap.dialog_close),
                    contentDescription = "Close",
                    modifier = Modifier
                        .padding(top = 20.dp, end = 20.dp)
                        .align(Alignment.End)
                        .size(18.dp)
                        .clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = null,
                            onClick = UpdateDialogThunk(4, onClose) as () -> Unit
                        ),
                )

                // A non-empty messageText wins; otherwise the localized deposit reminder string is
                // shown.
                Text(
                    text = if (config.messageText.isNotEmpty()) config.messageText
                    else stringResource(id = R.string.deposit_reminder_message),
                    color = Color(0xFFFFFFFF),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                    modifier = Modifier
                        .padding(start = 15.dp, top = 20.dp, end = 15.dp)
                        .align(Alignment.CenterHorizontally)
                )
                // Both buttons take weight(1f), so after the 2dp gap they split the row width
                // equally whatever their text length.
                Row(
                    modifier = Modifier
                        .fillMaxWidth(1f)
                        .padding(start = 10.dp, top = 20.dp, end = 10.dp, bottom = 20.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(2.dp)
                ) {
                    // contentPadding is zero and the container transparent, so this button's
                    // visible size and look come only from the Box inside it. Its handler is built
                    // by UpdateDialogThunk from 6 and onReturn.
                    TextButton(
                        onClick = UpdateDialogThunk(6, onReturn) as () -> Unit,
                        shape = RoundedCornerShape(10.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = Color.Transparent
                        ),
                        modifier = Modifier
                            .weight(1f),
                        contentPadding = PaddingValues(0.dp)
                    ) {
                        // The left button is drawn as an outline only, with a border gradient
                        // picked by style.
                        Box(
                            modifier = Modifier.border(
                                width = 1.dp,
                                brush = when (style) {
                                    NoticeDialogStyle.RED -> Brush.verticalGradient(
                                        0f to Color(0xFFFFF391),
                                        1f to Color(0xFFFFC000)
                                    )

                                    NoticeDialogStyle.BLUE -> Brush.verticalGradient(
                                        0f to Color(0xFF0C97F6),
                                        1f to Color(0xFF42339C)
                                    )
                                }, shape = RoundedCornerShape(8.dp)
                            )
                        ) {
                            // Falls back to R.string.return_to_lobby when leftButtonText is empty;
                            // its color is the config's lefttextColor.
                            Text(
                                text = if (config.leftButtonText.isNotEmpty()) config.leftButtonText
                                else stringResource(id = R.string.return_to_lobby),
                                fontSize = 14.sp,
                                fontWeight = FontWeight.Bold,
                                color = config.lefttextColor,
                                modifier = Modifier
                                    .wrapContentSize()
                                    .padding(start = 10.dp, top = 8.dp, end = 10.dp, bottom = 8.dp)
                            )
                        }
                    }
                    // Mirrors the left button, but its handler is built from 5 and onContinue, and
                    // its inner Box is filled instead of outlined.
                    TextButton(
                        onClick = UpdateDialogThunk(5, onContinue) as () -> Unit,
                        shape = RoundedCornerShape(10.dp),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = Color.Transparent
                        ),
                        modifier = Modifier
                            .weight(1f),
                        contentPadding = PaddingValues(0.dp)
                    ) {
                        Box(
                            modifier = Modifier.background(
                                brush = when (style) {
                                    // Five stops at 0, 0.3365, 0.715, 0.835 and 1 of the height
                                    // give a banded vertical fill rather than a plain two-color
                                    // blend.
                                    NoticeDialogStyle.RED -> Brush.verticalGradient(
                                        0f to Color(0xFFFFFFEC),
                                        0.3365f to Color(0xFFFDF09C),
                                        0.715f to Color(0xFFB68030),
                                        0.835f to Color(0xFFB47D2D),
                                        1f to Color(0xFFF1BF45)
                                    )

                                    NoticeDialogStyle.BLUE -> Brush.verticalGradient(
                                        0f to Color(0xF74A39AD),
                                        1f to Color(0xFF251E5E)
                                    )
                                }, shape = RoundedCornerShape(8.dp)
                            )
                        ) {
                            // Falls back to R.string.recharge_now. The color uses if, not when:
                            // any style other than RED gets the second value, so a new enum value
                            // would take it silently instead of failing to compile like the when
                            // blocks above.
                            Text(
                                text = if (config.rightButtonText.isNotEmpty()) config.rightButtonText
                                else stringResource(id = R.string.recharge_now),
                                fontSize = 14.sp,
                                fontWeight = FontWeight.Bold,
                                color = Color(
                                    if (style == NoticeDialogStyle.RED) 0xFF7B1801 else 0xFFFFFFFF
                                ),
                                modifier = Modifier
                                    .wrapContentSize()
                                    .padding(start = 10.dp, top = 8.dp, end = 10.dp, bottom = 8.dp)
                            )
                        }
                    }

                }

            }
        }
    }
}

/**
 * Renders the RED style with no texts, so every label shows its string-resource fallback. The
 * no-op callbacks are remembered, so the same lambda instances are reused across recompositions.
 */
@Preview(showBackground = true)
@Composable
fun KCUpdateDialogPreview() {
    val onDismiss: () -> Unit = remember { { } }
    val onConfirm: () -> Unit = remember { { } }
    val onBack: () -> Unit = remember { { } }
    NoticeDialog(
        onClose = onDismiss,
        onContinue = onConfirm,
        onReturn = onBack,
        style = NoticeDialogStyle.RED
    )
}

/**
 * Passes the same arguments as KCUpdateDialogPreview, so it renders the same card.
 */
@Preview(showBackground = true)
@Composable
fun KCUpdateDialogForceUpdatePreview() {
    val onDismiss: () -> Unit = remember { { } }
    val onConfirm: () -> Unit = remember { { } }
    val onBack: () -> Unit = remember { { } }
    NoticeDialog(
        onClose = onDismiss,
        onContinue = onConfirm,
        onReturn = onBack,
        style = NoticeDialogStyle.RED
    )
}

/**
 * The preview that shows the BLUE style.
 */
@Preview(showBackground = true)
@Composable
fun KCUpdateDialogBluePreview() {
    val onDismiss: () -> Unit = remember { { } }
    val onConfirm: () -> Unit = remember { { } }
    val onBack: () -> Unit = remember { { } }

    NoticeDialog(
        onClose = onDismiss,
        onContinue = onConfirm,
        onReturn = onBack,
        style = NoticeDialogStyle.BLUE
    )
}

/**
 * Does nothing and returns Unit typed as Any.
 */
fun ignoreNoticeDismiss(): Any = Unit

fun noticeDialogNoop(): Any = Unit

/**
 * Runs action and returns its Unit result as Any.
 */
fun invokeDismissAction(action: () -> Unit): Any = action()

@JvmName("invokeConfirmAction")
fun invokeNoticeConfirmAction(action: () -> Unit): Any = action()

fun invokeBackAction(action: () -> Unit): Any = action()

/**
 * Composes KCUpdateDialogPreview whatever flags holds and returns its Unit result as Any.
 */
@Composable
fun previewContent(flags: Int): Any = KCUpdateDialogPreview()

/**
 * Composes KCUpdateDialogForceUpdatePreview whatever flags holds and returns its Unit result as
 * Any.
 */
@Composable
fun forceUpdatePreviewContent(flags: Int): Any = KCUpdateDialogForceUpdatePreview()

/**
 * Composes KCUpdateDialogBluePreview whatever flags holds and returns its Unit result as Any.
 */
@Composable
fun bluePreviewContent(flags: Int): Any = KCUpdateDialogBluePreview()

/**
 * Each of these nine functions does nothing and returns Unit typed as Any.
 */
fun previewDismissAction(): Any = Unit
fun previewConfirmAction(): Any = Unit
fun previewBackAction(): Any = Unit
fun forceUpdatePreviewDismiss(): Any = Unit
fun forceUpdatePreviewConfirmAction(): Any = Unit
fun forceUpdatePreviewBackAction(): Any = Unit
fun bluePreviewDismissAction(): Any = Unit
fun bluePreviewConfirmAction(): Any = Unit
fun bluePreviewBackAction(): Any = Unit
