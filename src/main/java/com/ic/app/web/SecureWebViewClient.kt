package com.ic.app.web

/**
 * Threads for the web clients' background work (SecureThreadFactory): named daemon threads, so a
 * pending report never keeps the process alive.
 */
object SecureWebViewClient {

    @JvmStatic
    fun createThread(runnable: Runnable): Thread {
        return Thread(runnable, "SecureWebViewClient").apply { isDaemon = true }
    }
}
