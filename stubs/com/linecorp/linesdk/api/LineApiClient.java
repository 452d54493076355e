// Stand-in for LINE SDK com.linecorp.linesdk.api.LineApiClient: verifies the access token stored by the last login of its channel.
package com.linecorp.linesdk.api;

import com.linecorp.linesdk.LineApiResponse;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.auth.LineLoginApi;

public class LineApiClient {
    private final String channelId;

    LineApiClient(String channelId) {
        this.channelId = channelId;
    }

    /**
     * Decides from the stored expiry alone, with no request; the LINE SDK asks LINE's server to
     * verify the token.
     */
    public LineApiResponse<LineCredential> verifyToken() {
        LineCredential credential = LineLoginApi.storedCredential(channelId);
        if (credential == null) {
            return LineApiResponse.createAsError(LineApiResponseCode.INTERNAL_ERROR, "access token is null");
        }
        if (credential.getAccessToken().getEstimatedExpirationTimeMillis() <= System.currentTimeMillis()) {
            return LineApiResponse.createAsError(LineApiResponseCode.SERVER_ERROR, "access token expired");
        }
        return LineApiResponse.createAsSuccess(credential);
    }
}
