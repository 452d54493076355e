/*
 * Holds prebuilt composable lambdas that draw the contents of dialog buttons. Each lambda is
 * created once, when its nested object initializes, under a fixed integer key, and is exposed both
 * as a @JvmField property and through a getter. Every lambda is an adapter object: its generic
 * three-argument invoke casts the arguments to RowScope, Composer and an int, then forwards them
 * to a typed invoke. The typed invoke either skips, when the change bits and the composer allow
 * it, or emits the content through invokeComposable. DnsUpdateDialog hands the confirm content to
 * its Button.
 */
package com.ic.n999_036.update

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ic.app.R

object ComposableSingletons {
    /**
     * 组件对象单例
     *
     * 用于Compose Runtime缓存，减少重组开销
     */
    object DnsUpdateDialogKt {
        /**
         * Lambda单例-1: 确认按钮内容
         *
         * 渐变背景上居中显示确认文字
         */
        @JvmField
        var confirmButtonContent: ComposableLambda = composableLambdaInstance(
            -1890898001,
            false,
            object : Function3<Any, Any, Any, Any> {
                // A wrong argument type fails here with ClassCastException, and so does a third
                // argument that is not a Number; returning Unit satisfies the Any return type.
                override fun invoke(p1: Any, p2: Any, p3: Any): Any {
                    invoke(p1 as RowScope, p2 as Composer, (p3 as Number).toInt())
                    return Unit
                }

                fun invoke(buttonScope: RowScope, composer: Composer, changed: Int) {
                    // Only bit 0x10 set with bit 0x01 clear reaches the skip check: changed 0x10
                    // gives 16 and may skip, while 0x11 gives 17 and 0 gives 0, and both of those
                    // always draw.
                    if ((changed and 0x11) == 16) {
                        if (composer.skipping) {
                            composer.skipToGroupEnd()
                            return
                        }
                    }
                    // The order of the chain matters: fillMaxSize comes first, so the rounded 25dp
                    // gradient covers all the space the button gives its content.
                    val fillModifier = Modifier.fillMaxSize()
                    val buttonModifier = fillModifier
                        .background(
                            Brush.verticalGradient(
                                listOf(
                                    Color(0xFFFFF391L),
                                    Color(0xFFFFDE7BL)
                                )
                            ),
                            RoundedCornerShape(25.dp)
                        )
                    // Centering both ways keeps the text in the middle of the full-size gradient
                    // box.
                    val contentAlignment = Alignment.Center
                    // This Box holds the text; the calls in between must stay inside it.
                    composer.invokeComposable { Box(buttonModifier, contentAlignment) {
                    Text(
                        stringResource(R.string.confirm),
                        color = Color(0xFF4E241DL),
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center
                    )
                    // Closes the Box above, after the text has been emitted.
                    } }
                }
            }
        )

        /**
         * Returns whatever the field holds at call time, so a later reassignment of the var is
         * what callers receive.
         */
        fun getConfirmButtonContent(): ComposableLambda = confirmButtonContent
    }

    /**
     * Both lambdas here emit the same text in the same style and differ only in their key.
     */
    object UpdateDialogKt {
        /**
         * Lambda单例-1: 立即更新按钮文字
         */
        @JvmField
        var updateNowButtonContent: ComposableLambda = composableLambdaInstance(
            1118728422,
            false,
            object : Function3<Any, Any, Any, Any> {
                override fun invoke(p1: Any, p2: Any, p3: Any): Any {
                    invoke(p1 as RowScope, p2 as Composer, (p3 as Number).toInt())
                    return Unit
                }

                fun invoke(buttonScope: RowScope, composer: Composer, changed: Int) {
                    // The same skip rule as in the confirm content applies: only the value 16
                    // under mask 0x11 may skip.
                    if ((changed and 0x11) == 16) {
                        if (composer.skipping) {
                            composer.skipToGroupEnd()
                            return
                        }
                    }
                    // Unlike the confirm button content, this text is not wrapped in a Box,
                    // so no closing call follows it.
                    composer.invokeComposable { Text(
                        stringResource(R.string.update_now),
                        color = Color.White,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Medium
                    ) }
                }
            }
        )

        /**
         * Lambda单例-2: 立即更新按钮文字
         */
        @JvmField
        var spareUpdateNowButtonContent: ComposableLambda = composableLambdaInstance(
            -434433315,
            false,
            object : Function3<Any, Any, Any, Any> {
                override fun invoke(p1: Any, p2: Any, p3: Any): Any {
                    invoke(p1 as RowScope, p2 as Composer, (p3 as Number).toInt())
                    return Unit
                }

                fun invoke(buttonScope: RowScope, composer: Composer, changed: Int) {
                    if ((changed and 0x11) == 16) {
                        if (composer.skipping) {
                            composer.skipToGroupEnd()
                            return
                        }
                    }
                    composer.invokeComposable { Text(
                        stringResource(R.string.update_now),
                        color = Color.White,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Medium
                    ) }
                }
            }
        )

        /**
         * Returns the current field value, not a copy taken at initialization.
         */
        fun getUpdateNowButtonContent(): ComposableLambda = updateNowButtonContent

        fun getSpareUpdateNowButtonContent(): ComposableLambda = spareUpdateNowButtonContent
    }
}
