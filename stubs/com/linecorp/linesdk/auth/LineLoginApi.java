// Stand-in for LINE SDK com.linecorp.linesdk.auth.LineLoginApi: the login intent opens nothing real; the result is read from the extras of the intent the activity gets back.
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineProfile;
import com.linecorp.linesdk.Scope;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class LineLoginApi {
    public static final String ACTION_LOGIN = "com.linecorp.linesdk.LOGIN";
    /** Login intent extras; a result intent built from the login intent keeps them. */
    public static final String EXTRA_CHANNEL_ID = "channelId";
    public static final String EXTRA_SCOPES = "scopes";
    /** Result extras: responseCode (a LineApiResponseCode name; default SUCCESS when accessToken is given, else CANCEL), and the login data. */
    public static final String EXTRA_RESPONSE_CODE = "responseCode";
    public static final String EXTRA_ERROR_MESSAGE = "errorMessage";
    public static final String EXTRA_ACCESS_TOKEN = "accessToken";
    public static final String EXTRA_EXPIRES_IN = "expiresIn";
    public static final String EXTRA_ID_TOKEN = "idToken";
    public static final String EXTRA_NONCE = "nonce";
    public static final String EXTRA_USER_ID = "userId";
    public static final String EXTRA_DISPLAY_NAME = "displayName";
    public static final String EXTRA_PICTURE_URL = "pictureUrl";
    public static final String EXTRA_STATUS_MESSAGE = "statusMessage";

    /** The credential of the last successful login, per channel id (the SDK keeps it in its token store). */
    private static final Map<String, LineCredential> credentials = new HashMap<>();

    private LineLoginApi() {
    }

    public static Intent getLoginIntent(Context context, String channelId, LineAuthenticationParams params) {
        ArrayList<String> scopes = new ArrayList<>();
        for (Scope scope : params.getScopes()) scopes.add(scope.getCode());
        return new Intent(ACTION_LOGIN).setPackage(context.getPackageName())
                .putExtra(EXTRA_CHANNEL_ID, channelId)
                .putStringArrayListExtra(EXTRA_SCOPES, scopes);
    }

    public static LineLoginResult getLoginResultFromIntent(Intent intent) {
        if (intent == null) {
            return new LineLoginResult(LineApiResponseCode.INTERNAL_ERROR, null, null, null, null, "Callback intent is null");
        }
        String token = intent.getStringExtra(EXTRA_ACCESS_TOKEN);
        String codeName = intent.getStringExtra(EXTRA_RESPONSE_CODE);
        LineApiResponseCode code;
        try {
            code = codeName != null ? LineApiResponseCode.valueOf(codeName)
                    : token != null && !token.isEmpty() ? LineApiResponseCode.SUCCESS : LineApiResponseCode.CANCEL;
        } catch (IllegalArgumentException e) {
            return new LineLoginResult(LineApiResponseCode.INTERNAL_ERROR, null, null, null, null, "Unknown response code " + codeName);
        }
        if (code != LineApiResponseCode.SUCCESS) {
            return new LineLoginResult(code, null, null, null, null, intent.getStringExtra(EXTRA_ERROR_MESSAGE));
        }
        if (token == null || token.isEmpty()) {
            return new LineLoginResult(LineApiResponseCode.INTERNAL_ERROR, null, null, null, null, "Access token is missing");
        }
        List<Scope> scopes = new ArrayList<>();
        ArrayList<String> codes = intent.getStringArrayListExtra(EXTRA_SCOPES);
        if (codes != null) {
            for (String scope : codes) {
                if (scope.equals(Scope.PROFILE.getCode())) scopes.add(Scope.PROFILE);
                if (scope.equals(Scope.OPENID_CONNECT.getCode())) scopes.add(Scope.OPENID_CONNECT);
            }
        }
        // Without an expiresIn extra, the token lasts 30 days from now; the LINE SDK takes the
        // lifetime from the server's token response.
        LineCredential credential = new LineCredential(new LineAccessToken(token,
                intent.getLongExtra(EXTRA_EXPIRES_IN, 30L * 24 * 3600 * 1000), System.currentTimeMillis()), scopes);
        String channelId = intent.getStringExtra(EXTRA_CHANNEL_ID);
        // The credential is stored only when a result is read here, so verifyToken for this
        // channel fails until then; the LINE SDK stores it during the login itself.
        synchronized (credentials) {
            credentials.put(channelId != null ? channelId : "", credential);
        }
        LineProfile profile = intent.hasExtra(EXTRA_USER_ID) ? new LineProfile(intent.getStringExtra(EXTRA_USER_ID),
                intent.getStringExtra(EXTRA_DISPLAY_NAME), intent.getStringExtra(EXTRA_PICTURE_URL),
                intent.getStringExtra(EXTRA_STATUS_MESSAGE)) : null;
        return new LineLoginResult(LineApiResponseCode.SUCCESS, intent.getStringExtra(EXTRA_NONCE), profile,
                intent.getStringExtra(EXTRA_ID_TOKEN), credential, null);
    }

    /** The stored credential of a channel, or null when it never logged in. */
    public static LineCredential storedCredential(String channelId) {
        synchronized (credentials) {
            return credentials.get(channelId);
        }
    }
}
