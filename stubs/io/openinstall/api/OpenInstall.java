// Stand-in for OpenInstall (io.openinstall.api.OpenInstall): install attribution answering the channel code set in CHANNEL_CODE.
package io.openinstall.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class OpenInstall {
    /** Channel code this stand-in reports for the install; empty (no attribution) unless set here or by -Dopeninstall.channelCode. */
    public static volatile String CHANNEL_CODE = System.getProperty("openinstall.channelCode", "");
    private static OpenInstall instance;

    private OpenInstall() {
    }

    public static synchronized void initialize(Context context) {
        if (instance == null) instance = new OpenInstall();
    }

    public static synchronized OpenInstall getInstance() {
        if (instance == null) throw new IllegalStateException("OpenInstall.initialize() has not been called");
        return instance;
    }

    /** Answers on the main thread, as the SDK does. */
    public void getInstallParam(ResultCallBack<OpData> callback) {
        OpData data = new OpData(CHANNEL_CODE);
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(data));
    }
}
