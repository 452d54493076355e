/*
 * Supplies executor threads by delegating each one to SecureWebViewClient.createThread.
 */
package com.ic.app.web;

import java.util.concurrent.ThreadFactory;

public final class SecureThreadFactory implements ThreadFactory {
    @Override
    public final Thread newThread(Runnable r) {
        return SecureWebViewClient.createThread(r);
    }
}
