// Stand-in for OpenInstall io.openinstall.api.OpError.
package io.openinstall.api;

public class OpError {
    private final int errorCode;
    private final String errorMsg;

    public OpError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
