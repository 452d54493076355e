// Stand-in for OpenInstall io.openinstall.api.ResultCallBack.
package io.openinstall.api;

public interface ResultCallBack<T> {
    void onResult(T result);

    void onError(OpError error);
}
