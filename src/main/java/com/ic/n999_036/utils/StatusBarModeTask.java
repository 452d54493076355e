/*
 * Runs one StatusBarUtils call that forces the status bar color for an activity. Type 0 uses the
 * post variant and every other value uses the delayed variant.
 */
package com.ic.n999_036.utils;

import android.app.Activity;

/**
 * 按类型调用 StatusBarUtils 设置活动界面的状态栏。
 */
public final class StatusBarModeTask implements Runnable {

    public final int type;
    public final Activity activity;
    public final int level;
    public final boolean enabled;

    /**
     * The constructor takes enabled before level, while run passes level before enabled.
     */
    public StatusBarModeTask(Activity activity, boolean enabled, int level, int type) {
        this.type = type;
        this.activity = activity;
        this.level = level;
        this.enabled = enabled;
    }

    @Override
    public final void run() {
        switch (type) {
            case 0:
                StatusBarUtils.forceStatusBarColorPost(activity, level, enabled);
                break;
            default:
                StatusBarUtils.forceStatusBarColorDelayed(activity, level, enabled);
                break;
        }
    }
    
}
