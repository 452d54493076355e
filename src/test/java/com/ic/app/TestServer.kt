package com.ic.app

import stubserver.StubServer
import java.net.BindException

/** Starts the stand-in server (https://localhost/) once for the test JVM. */
object TestServer {
    fun start() {
        try {
            StubServer.start()
        } catch (e: BindException) {
            // Already served from another class loader of this JVM (each Robolectric sandbox loads its own copy).
        }
    }
}
