// CombinedContext 为标准库内部类
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.ic.app.web

import com.tencent.smtt.sdk.WebView
import kotlin.coroutines.CombinedContext
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.ThreadContextElement

/**
 * Bundles several two-argument callbacks into one Function2, with opKind choosing which one runs.
 * Kinds 0 and 1 pass a WebView and an optional URL on to X5WebViewClient. The other kinds have the
 * (acc, element) shape of a CoroutineContext fold step: acc is the running result and element is
 * the current context element. Any opKind outside 0..9 takes the context-merging branch. Arguments
 * of the wrong runtime type throw ClassCastException.
 */
class ContextOperator(@JvmField val opKind: Int) : Function2<Any?, Any?, Any?> {
    override fun invoke(acc: Any?, element: Any?): Any? {
        when (opKind) {
            // Kinds 0 and 1 return whatever the matching X5WebViewClient function returns, with
            // element cast to a nullable String.
            0 -> return X5WebViewClient.invokeUrlCallback(acc as WebView, element as String?)
            1 -> return X5WebViewClient.invokeUrlHandler(acc as WebView, element as String?)
            2 -> {
                val acc = acc as Boolean
                val element = element as CoroutineContext.Element
                return acc
            }
            3 -> {
                val acc = acc as CoroutineContext
                val element = element as CoroutineContext.Element
                // Kinds 3 and 4 rebuild a context with plus, so an element whose key is already in
                // acc replaces the earlier one.
                return acc.plus(element)
            }
            4 -> {
                val acc = acc as CoroutineContext
                val element = element as CoroutineContext.Element
                return acc.plus(element)
            }
            5 -> {
                val count = acc as Int
                val element = element as CoroutineContext.Element
                // Folding a three-element context from 0 gives 3.
                return count + 1
            }
            6 -> {
                val element = element as CoroutineContext.Element
                // Only ThreadContextElements change acc. Starting from 0, the first such element
                // is returned as-is. At the next one acc is no longer an Int, so count falls back
                // to 1 and the result is 2, then 3, and so on.
                return if (element is ThreadContextElement<*>) {
                    val count = (acc as? Int) ?: 1
                    if (count == 0) element else count + 1
                } else {
                    acc
                }
            }
            // Keeps the first ThreadContextElement met; once acc is non-null, later ones are ignored.
            7 -> {
                val element = element as CoroutineContext.Element
                return acc as ThreadContextElement<*>?
                    ?: when (element) {
                        is ThreadContextElement<*> -> element
                        else -> null
                    }
            }
            8 -> {
                val state = acc as ThreadState?
                val element = element as CoroutineContext.Element
                return state
            }
            9 -> {
                val acc = acc as String
                val element = element as CoroutineContext.Element
                // Folding elements A and B from an empty string gives "A" and then "A, B".
                return if (acc.isEmpty()) element.toString() else "$acc, $element"
            }
            else -> {
                val acc = acc as CoroutineContext
                val element = element as CoroutineContext.Element

                // 将元素合并到累积的上下文中，拦截器始终放在最后
                val removed = acc.minusKey(element.key)
                // Removing element.key first means an element with a key already in acc replaces
                // the old one rather than sitting beside it.
                return when {
                    removed === EmptyCoroutineContext -> element

                    else -> {
                        val interceptor = removed[ContinuationInterceptor]
                        when {
                            interceptor == null -> CombinedContext(removed, element)
                            else -> {
                                // For example, with acc = Job + Dispatcher and element = Name,
                                // interceptor is Dispatcher, left is Job and the result is ((Job,
                                // Name), Dispatcher). If element is itself the interceptor,
                                // removed holds none, so the null branch already puts it last.
                                val left = removed.minusKey(ContinuationInterceptor)

                                when {
                                    left === EmptyCoroutineContext -> CombinedContext(element, interceptor)
                                    else -> CombinedContext(CombinedContext(left, element), interceptor)
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
