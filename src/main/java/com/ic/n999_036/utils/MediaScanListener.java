/*
 * Receives media scanner completion callbacks and passes the scanned path and its Uri unchanged to
 * Utils.Companion.onMediaScanned.
 */
package com.ic.n999_036.utils;

import android.media.MediaScannerConnection;
import android.net.Uri;

/**
 * 媒体扫描完成监听器<br>
 *
 * <p>此类作为{@link MediaScannerConnection.OnScanCompletedListener}的实现，
 * 在扫描完成后将路径和Uri交给 Utils 处理。</p>
 */
public final class MediaScanListener implements MediaScannerConnection.OnScanCompletedListener {
    @Override
    public final void onScanCompleted(String path, Uri uri) {
        Utils.Companion.onMediaScanned(path, uri);
    }
}
