// Stand-in for AgentWeb's com.just.agentweb.AgentWebConfig (its web cache path).
package com.just.agentweb;

import android.content.Context;

import java.io.File;

public final class AgentWebConfig {
    private AgentWebConfig() {
    }

    public static String getCachePath(Context context) {
        if (context == null) return "";
        File dir = new File(context.getCacheDir(), "agentweb-cache");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
