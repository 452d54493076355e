package com.ic.n999_036.update

import androidx.compose.foundation.layout.c_2

import com.ic.app.R

import d0.r0_2

import g0.q_2

import n4.x_2

import s0.m_2

import s3.g_2

import w.k0_2
import w.n_2

import y.e_2

import z0.p
import z0.u_2

import app.async.b

/**
 * Each lambda is created once, when this object is first loaded, so every use of the dialogs gets
 * the same instance rather than a new one each time.
 */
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
        var lambda_1: a7.c_2 = o0.a_2(
            -1890898001,
            false,
            object : a7.c_2 {
                // Casts the untyped arguments to the typed overload below. A wrong argument type
                // throws ClassCastException, and the third argument must be a Number. This
                // overload always returns Unit.
                override fun invoke(p1: Any, p2: Any, p3: Any): Any {
                    invoke(p1 as k0_2, p2 as g0.l_2, (p3 as Number).toInt())
                    return Unit
                }

                fun invoke(buttonScope: k0_2, composer: g0.l_2, changed: Int) {
                    // The mask 0x11 keeps bits 0x10 and 0x01. The early return is only tried when
                    // 0x10 is set and 0x01 is clear: changed = 0x10 qualifies, while 0x11 or 0x01
                    // do not.
                    if ((changed and 0x11) == 16) {
                        val composer = composer as q_2
                        if (composer.C()) {
                            composer.P()
                            return
                        }
                    }
                    val fillModifier = c_2.c
                    // These two gradient stops match the card border brush in DnsUpdateDialog, so
                    // the button and the border use the same colours. Change both together.
                    val backgroundBrushState = androidx.compose.foundation.a_2
                        .a(
                            fillModifier,
                            g_2.m(
                                listOf(
                                    u_2(p.c(0xFFFFF391L)),
                                    u_2(p.c(0xFFFFDE7BL))
                                )
                            ),
                            e_2.a(25)
                        )
                    val firstBaselinePolicy = n_2.e(s0.a_2.e, false)
                    val composerImpl = composer as q_2
                    val currentCompositeKeyHash = composerImpl.N
                    val persistentCompositionLocalMap = composerImpl.m()
                    val materialized = m_2.b(composer, backgroundBrushState)
                    val setCompositeKeyHash = r1.e_2.b
                    val isCached = composerImpl.a
                    // This W() is matched by the q(true) at the end of this lambda, and the calls
                    // in between must stay inside that pair.
                    composerImpl.W()
                    if (composerImpl.M) {
                        composerImpl.l(setCompositeKeyHash)
                    } else {
                        composerImpl.f0()
                    }
                    g0.d_2.K(composer, firstBaselinePolicy, r1.e_2.e)
                    g0.d_2.K(composer, persistentCompositionLocalMap, r1.e_2.d)
                    val setMeasurePolicy = r1.e_2.f
                    // The hash step runs on the M branch, or when the value read back through L()
                    // differs from the hash taken before W().
                    if (composerImpl.M || composerImpl.L() != currentCompositeKeyHash) {
                        g0.m_2.o(currentCompositeKeyHash, composerImpl, currentCompositeKeyHash, setMeasurePolicy)
                    }
                    g0.d_2.K(composer, materialized, r1.e_2.c)
                    r0_2.b(
                        b.D(composer, R.string.confirm),
                        null,
                        p.c(0xFF4E241DL),
                        x_2.D(16),
                        d2.l_2.e,
                        0L,
                        j2.f_2(3),
                        0L,
                        0,
                        false,
                        0,
                        0,
                        null,
                        composer,
                        200064,
                        130514
                    )
                    // Pairs with the W() above, after the text has been emitted.
                    composerImpl.q(true)
                }
            }
        )

        fun `getLambda_1$app_release`(): a7.c_2 = lambda_1
    }

    /**
     * Both lambdas here have identical bodies and show R.string.update_now. They differ only in
     * the key passed as the first argument.
     */
    object UpdateDialogKt {
        /**
         * Lambda单例-1: 立即更新按钮文字
         */
        @JvmField
        var lambda_1: a7.c_2 = o0.a_2(
            1118728422,
            false,
            object : a7.c_2 {
                override fun invoke(p1: Any, p2: Any, p3: Any): Any {
                    invoke(p1 as k0_2, p2 as g0.l_2, (p3 as Number).toInt())
                    return Unit
                }

                fun invoke(buttonScope: k0_2, composer: g0.l_2, changed: Int) {
                    if ((changed and 0x11) == 16) {
                        val composer = composer as q_2
                        if (composer.C()) {
                            composer.P()
                            return
                        }
                    }
                    // Unlike the confirm button content, this text is not wrapped in W()/q(true),
                    // so no closing call follows it.
                    r0_2.b(
                        b.D(composer, R.string.update_now),
                        null,
                        u_2.b_2,
                        x_2.D(16),
                        d2.l_2.d,
                        0L,
                        null,
                        0L,
                        0,
                        false,
                        0,
                        0,
                        null,
                        composer,
                        200064,
                        131026
                    )
                }
            }
        )

        /**
         * Lambda单例-2: 立即更新按钮文字
         */
        @JvmField
        var lambda_2: a7.c_2 = o0.a_2(
            -434433315,
            false,
            object : a7.c_2 {
                override fun invoke(p1: Any, p2: Any, p3: Any): Any {
                    invoke(p1 as k0_2, p2 as g0.l_2, (p3 as Number).toInt())
                    return Unit
                }

                fun invoke(buttonScope: k0_2, composer: g0.l_2, changed: Int) {
                    if ((changed and 0x11) == 16) {
                        val composer = composer as q_2
                        if (composer.C()) {
                            composer.P()
                            return
                        }
                    }
                    r0_2.b(
                        b.D(composer, R.string.update_now),
                        null,
                        u_2.b_2,
                        x_2.D(16),
                        d2.l_2.d,
                        0L,
                        null,
                        0L,
                        0,
                        false,
                        0,
                        0,
                        null,
                        composer,
                        200064,
                        131026
                    )
                }
            }
        )

        /**
         * Returns the same field every time, so callers share one instance.
         */
        fun `getLambda_1$app_release`(): a7.c_2 = lambda_1

        fun `getLambda_2$app_release`(): a7.c_2 = lambda_2
    }
}
