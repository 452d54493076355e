/*
 * Runs one status bar action on an activity, or recreates it. Types 0 to 3 choose a hide or show
 * call, in its post or delayed variant. Any other value restarts the activity: directly on API 28
 * and later, and below that through reflection handles held by RecreateHelper. The code falls back
 * to a plain recreate whenever a handle, the token or the main thread is missing, or whenever the
 * reflective path throws.
 */
package com.ic.n999_036.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Handler;

import java.lang.reflect.Method;

import recreation.RecreateCallback;
import recreation.RecreateHelper;
import app.async.DispatchTask;

/**
 * 按类型执行状态栏显示或隐藏操作，或重建活动界面。
 */
public final class StatusBarTask implements Runnable {
    public final int type;
    public final Activity activity;

    public StatusBarTask(Activity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final void run() {
        final Activity act = activity;
        switch (type) {
            case 0:
                StatusBarUtils.forceHideStatusBarDelayed(act);
                break;
            case 1:
                StatusBarUtils.forceHideStatusBarPost(act);
                break;
            case 2:
                StatusBarUtils.forceShowStatusBarPost(act);
                break;
            case 3:
                StatusBarUtils.forceShowStatusBarDelayed(act);
                break;
            default:
                // A finishing activity is left alone, so nothing is recreated while it is being
                // torn down.
                if (!act.isFinishing()) {
                    final int api = Build.VERSION.SDK_INT;
                    if (api >= 28) act.recreate();
                    else {
                        // Android 8.0/8.1 需要通过反射请求重新启动活动
                        boolean needsRelaunch = api == 26 || api == 27;
                        Method requestRelaunch = RecreateHelper.requestRelaunchActivityMethod;
                        // Falls back when API 26 or 27 lacks the relaunch method, or when neither
                        // performStopActivity variant was found.
                        if ((needsRelaunch && requestRelaunch == null) || (RecreateHelper.performStopActivity2ParamsMethod == null && RecreateHelper.performStopActivity3ParamsMethod == null)) {
                            act.recreate();
                        } else {
                            try {
                                Object token = RecreateHelper.tokenField.get(act);
                                if (token == null) act.recreate();
                                else {
                                    Object mainThread = RecreateHelper.mainThreadField.get(act);
                                    if (mainThread == null) act.recreate();
                                    else {
                                        Application application = act.getApplication();
                                        RecreateCallback recreater = new RecreateCallback(act);
                                        // The callback is registered before any relaunch starts,
                                        // so lifecycle events that the relaunch raises reach it.
                                        application.registerActivityLifecycleCallbacks(recreater);
                                        Handler handler = RecreateHelper.mainHandler;
                                        // Posting to the main handler means this task runs later
                                        // in the queue, not inline before the relaunch.
                                        handler.post(new DispatchTask(7, recreater, token));
                                        try {
                                            if (needsRelaunch) requestRelaunch.invoke(mainThread, token, null, null, 0, Boolean.FALSE, null, null, Boolean.FALSE, Boolean.FALSE);
                                            else act.recreate();
                                        } finally {
                                            // The finally block posts the second task even if the
                                            // relaunch call throws, so it is queued on every path
                                            // after registration; the outer catch then still
                                            // recreates the activity.
                                            handler.post(new DispatchTask(8, application, recreater));
                                        }
                                    }
                                }
                            } catch (Throwable ignored) {
                                act.recreate();
                            }
                        }
                    }
                }
                break;
        }
    }
}
