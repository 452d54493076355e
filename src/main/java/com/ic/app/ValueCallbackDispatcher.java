/*
 * Routes a received callback value, cast to String, to one of two handlers chosen by selector.
 */
package com.ic.app;

public final class ValueCallbackDispatcher implements android.webkit.ValueCallback {
    public final int selector;

    public ValueCallbackDispatcher(int selector) {
        this.selector = selector;
    }

    @Override
    public final void onReceiveValue(Object result) {
        switch (this.selector) {
            case 0:
                // The String cast lets null through but throws ClassCastException for any other
                // non-String value.
                com.ic.app.MainActivity.ignoreJsResult((String) result);
                return;
            default:
                com.ic.app.web.AgentWebManager.onJsResult((String) result);
                return;
        }
    }
}
