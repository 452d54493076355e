// Stand-in for LINE SDK com.linecorp.linesdk.auth.LineLoginResult (ID token kept as its raw text here).
package com.linecorp.linesdk.auth;

import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineProfile;

public class LineLoginResult {
    private final LineApiResponseCode responseCode;
    private final String nonce;
    private final LineProfile lineProfile;
    private final String lineIdToken;
    private final LineCredential lineCredential;
    private final String errorMessage;

    LineLoginResult(LineApiResponseCode responseCode, String nonce, LineProfile lineProfile, String lineIdToken,
                    LineCredential lineCredential, String errorMessage) {
        this.responseCode = responseCode;
        this.nonce = nonce;
        this.lineProfile = lineProfile;
        this.lineIdToken = lineIdToken;
        this.lineCredential = lineCredential;
        this.errorMessage = errorMessage;
    }

    public LineApiResponseCode getResponseCode() {
        return responseCode;
    }

    public String getNonce() {
        return nonce;
    }

    public LineProfile getLineProfile() {
        return lineProfile;
    }

    public String getLineIdToken() {
        return lineIdToken;
    }

    public LineCredential getLineCredential() {
        return lineCredential;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
