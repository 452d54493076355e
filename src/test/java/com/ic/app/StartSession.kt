/*
 * Drives the app from a terminal. main runs the one Robolectric test below through JUnit, which
 * launches MainActivity, waits for its web view to request a URL and fires the page-finished
 * callback by hand. It then reads standard input line by line: call resolves each line to an
 * AndroidJS bridge method by reflection. After each step, report prints the loaded URL, the last
 * evaluated script, any newly started activity, any showing dialog and, when they changed, the
 * window's texts.
 */
package com.ic.app

import android.content.Context
import android.webkit.WebView
import com.ic.app.web.JSInterfaceManager
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog

/**
 * The start command (README): the stand-in server, then the app as Android starts it (App, then
 * MainActivity from the launcher intent). Standard input plays the lobby page: one AndroidJS call
 * a line, e.g. `getDeviceId()` or `toGameWebview(https://localhost/game/1,landscape,P1)`.
 */
fun main() {
    val result = JUnitCore().run(StartSession::class.java)
    result.failures.forEach { println(it.trace) }
    System.exit(if (result.wasSuccessful()) 0 else 1)
}

@RunWith(RobolectricTestRunner::class)
class StartSession {
    /**
     * Texts printed by the last report, so an unchanged window is not printed again.
     */
    private var shown = emptyList<String>()

    @Test fun run() {
        TestServer.start()
        ShadowChoreographer.setPaused(true)
        val activity = Robolectric.buildActivity(MainActivity::class.java, launcherIntent()).setup().get()
        val webView = activity.agentWeb!!.webCreator.webView
        idleUntil(20000) { shadowOf(webView).lastLoadedUrl != null }
        // The shadow WebView only records the requested URL and loads nothing, so the client's
        // page-finished handler is invoked here by hand.
        webView.webViewClient.onPageFinished(webView, webView.url)
        idleUntil(1000) { false }
        report(activity, webView)
        val bridge = shadowOf(webView).getJavascriptInterface("AndroidJS") as JSInterfaceManager.JSInterface
        generateSequence(::readLine).filter { it.isNotBlank() }.forEach { line ->
            println("> $line")
            try {
                println("  result: ${call(bridge, activity, line.trim())}")
            } catch (e: Exception) {
                // Method.invoke wraps an exception thrown by the bridge method in
                // InvocationTargetException, so its cause is printed when there is one.
                println("  error: ${e.cause ?: e}")
            }
            idleUntil(1500) { false }
            report(activity, webView)
        }
    }

    private fun call(bridge: Any, context: Context, line: String): Any? {
        val name = line.substringBefore('(').trim()
        val args = splitArgs(line.substringAfter('(', "").substringBeforeLast(')'))
        val method = bridge.javaClass.methods.firstOrNull { it.name == name && it.parameterCount == args.size }
            ?: throw IllegalArgumentException("no AndroidJS call $name with ${args.size} arguments")
        // A Context parameter receives the activity but still uses up one argument slot, so the
        // line must put a placeholder there. Every other parameter gets the raw text, so a
        // non-String parameter makes invoke throw.
        val values = method.parameterTypes.zip(args).map { (type, arg) -> if (type == Context::class.java) context else arg }
        return method.invoke(bridge, *values.toTypedArray())
    }

    /** Splits on the commas that stand outside braces, brackets and quotes. */
    private fun splitArgs(text: String): List<String> {
        if (text.isBlank()) return emptyList()
        val args = mutableListOf<String>()
        var depth = 0
        var quoted = false
        val current = StringBuilder()
        for (c in text) {
            when {
                // Quote characters stay in the argument and only stop the commas and brackets
                // inside them from counting. For example, {"a":1,"b":2},"c,d" splits into
                // {"a":1,"b":2} and "c,d".
                c == '"' -> quoted = !quoted
                !quoted && (c == '{' || c == '[') -> depth++
                !quoted && (c == '}' || c == ']') -> depth--
                !quoted && depth == 0 && c == ',' -> { args += current.toString().trim(); current.clear(); continue }
            }
            current.append(c)
        }
        args += current.toString().trim()
        return args
    }

    private fun report(activity: MainActivity, webView: WebView) {
        println("  screen: web view at ${shadowOf(webView).lastLoadedUrl}")
        shadowOf(webView).lastEvaluatedJavascript?.let { println("  page js: $it") }
        // Robolectric's nextStartedActivity removes the intent it returns, so each started
        // activity is reported only once.
        shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.let { intent ->
            println("  activity on top: ${intent.component?.className ?: intent.action} ${intent.extras?.let { e -> e.keySet().associateWith { e.get(it) } } ?: ""} ${intent.data ?: ""}")
        }
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { println("  dialog: ${screenTexts(it.window!!.decorView)}") }
        val texts = screenTexts(activity.window.decorView)
        if (texts != shown) println("  shows: $texts")
        shown = texts
    }
}
