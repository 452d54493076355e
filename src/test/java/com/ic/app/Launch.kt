package com.ic.app

import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.res.Resources
import android.os.Looper
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

/** The intent Android starts the app with. */
fun launcherIntent(): Intent =
    Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName("com.ic.app", MainActivity::class.java.name)

/** Moves the main looper's clock 100 ms at a time, giving the network threads real time, until done() or the timeout. */
fun idleUntil(timeoutMs: Long = 20000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!done() && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS)
        Thread.sleep(20)
    }
}

/** The context with the string resource [name] replaced by [value]; [read] tells whether the code asked for it. */
class ReplacedString(base: Context, private val name: String, private val value: String) : ContextWrapper(base) {
    var read = false
    private val res = object : Resources(base.assets, base.resources.displayMetrics, base.resources.configuration) {
        override fun getString(id: Int): String =
            if (getResourceEntryName(id) == name) value.also { read = true } else super.getString(id)
    }
    override fun getResources(): Resources = res
}
