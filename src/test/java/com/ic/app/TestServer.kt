package com.ic.app

import stubserver.StubServer

/** Starts the stand-in server (https://localhost/) once for the test JVM. */
object TestServer {
    fun start() {
        StubServer.start()
    }
}
