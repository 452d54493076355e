/*
 * Carries everything UpdateManager.handleDownloadComplete needs, namely the DownloadManager, the
 * download id and a one-argument listener, so that the completion handling can run later as a
 * Runnable.
 */
package com.ic.n999_036.update;

public final class DownloadMonitorRunnable implements java.lang.Runnable {
    public final int selector;
    /**
     * Identifier of the DownloadManager entry to handle; it is kept as given and passed on
     * unchanged.
     */
    public final long downloadId;
    public final android.app.DownloadManager downloadManager;
    public final kotlin.jvm.functions.Function1 listener;
    public final com.ic.n999_036.update.UpdateManager manager;

    public DownloadMonitorRunnable(com.ic.n999_036.update.UpdateManager manager, android.app.DownloadManager downloadManager, long downloadId, kotlin.jvm.functions.Function1 listener, int selector) {
        this.selector = selector;
        this.manager = manager;
        this.downloadManager = downloadManager;
        this.downloadId = downloadId;
        this.listener = listener;
    }

    @Override
    public final void run() {
        // Every selector value ends in the same call with the same captured arguments.
        switch (this.selector) {
            case 0:
                this.manager.handleDownloadComplete(this.downloadManager, this.downloadId, this.listener);
                break;
            default:
                this.manager.handleDownloadComplete(this.downloadManager, this.downloadId, this.listener);
                break;
        }
    }
}
