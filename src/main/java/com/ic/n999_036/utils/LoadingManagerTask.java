/*
 * Runs a LoadingManager action as a Runnable: type 0 calls hideLoadingAction and any other type
 * calls showLoadingAction.
 */
package com.ic.n999_036.utils;

/**
 * 按类型执行 LoadingManager 的加载显示或隐藏操作。
 */
public final class LoadingManagerTask implements Runnable {
    /**
     * Passed to the static action methods instead of being called directly.
     */
    public final LoadingManager manager;
    public final int type;

    public LoadingManagerTask(LoadingManager manager, int type) {
        this.type = type;
        this.manager = manager;
    }

    @Override
    public final void run() {
        switch (type) {
            case 0:
                LoadingManager.hideLoadingAction(manager);
                break;
            default:
                LoadingManager.showLoadingAction(manager);
                break;
        }
    }
}
