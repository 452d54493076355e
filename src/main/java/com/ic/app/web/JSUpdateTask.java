/*
 * Shows an update dialog for the given info, using the JSInterface fetched from the manager when
 * the task runs.
 */
package com.ic.app.web;

import com.ic.n999_036.update.UpdateInfo;

/**
 * 按类型显示更新对话框的任务。
 */
public final class JSUpdateTask implements Runnable {

    public final int type;
    public final JSInterfaceManager manager;
    public final UpdateInfo info;

    public JSUpdateTask(JSInterfaceManager manager, UpdateInfo info, int type) {
        this.type = type;
        this.manager = manager;
        this.info = info;
    }

    @Override
    public final void run() {
        // Type 0 calls showIcUpdateDialog; every other value calls showKcUpdateDialog.
        switch (type) {
            case 0:
                manager.getJSInterface().showIcUpdateDialog(info);
                break;
            default:
                manager.getJSInterface().showKcUpdateDialog(info);
                break;
        }
    }
}
