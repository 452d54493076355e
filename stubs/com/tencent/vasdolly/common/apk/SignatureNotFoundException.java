// Stand-in for VasDolly com.tencent.vasdolly.common.apk.SignatureNotFoundException: the APK has no APK Signing Block.
package com.tencent.vasdolly.common.apk;

public class SignatureNotFoundException extends Exception {
    public SignatureNotFoundException(String message) {
        super(message);
    }

    public SignatureNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }
}
