/*
 * Runs one WhiteFlashOverlayManager overlay step on an image view with a bitmap, and only the
 * order of the constructor arguments selects the step.
 */
package com.ic.n999_036.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * 按类型执行 WhiteFlashOverlayManager 的覆盖层操作。
 */
public final class WhiteFlashTask implements Runnable {

    public final int type;
    public final ImageView imageView;
    public final Bitmap bitmap;
    public final WhiteFlashOverlayManager overlayManager;

    /**
     * Manager-first order sets type 0, which calls fadeOutOverlay.
     */
    public WhiteFlashTask(WhiteFlashOverlayManager overlayManager, ImageView imageView, Bitmap bitmap) {
        this.type = 0;
        this.overlayManager = overlayManager;
        this.imageView = imageView;
        this.bitmap = bitmap;
    }

    /**
     * Image-view-first order sets type 1, which calls resetOverlay; run passes the same three
     * arguments in the same order to either method.
     */
    public WhiteFlashTask(ImageView imageView, Bitmap bitmap, WhiteFlashOverlayManager overlayManager) {
        this.type = 1;
        this.imageView = imageView;
        this.bitmap = bitmap;
        this.overlayManager = overlayManager;
    }

    @Override
    public final void run() {
        switch (type) {
            case 0:
            WhiteFlashOverlayManager.fadeOutOverlay(imageView, bitmap, overlayManager);
            break;
        
            default:
            WhiteFlashOverlayManager.resetOverlay(imageView, bitmap, overlayManager);
            break;
        }
    }
    
}
