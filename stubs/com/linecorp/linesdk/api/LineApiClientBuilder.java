// Stand-in for LINE SDK com.linecorp.linesdk.api.LineApiClientBuilder.
package com.linecorp.linesdk.api;

import android.content.Context;

public class LineApiClientBuilder {
    private final String channelId;

    /**
     * Context is unused here, unlike the SDK's builder.
     */
    public LineApiClientBuilder(Context context, String channelId) {
        if (channelId == null || channelId.isEmpty()) throw new IllegalArgumentException("channel id is empty");
        this.channelId = channelId;
    }

    public LineApiClient build() {
        return new LineApiClient(channelId);
    }
}
