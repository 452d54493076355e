// Stand-in for OpenInstall io.openinstall.api.OpData: the install parameters (channel code).
package io.openinstall.api;

public class OpData {
    private final String channelCode;

    public OpData(String channelCode) {
        this.channelCode = channelCode;
    }

    public String getChannelCode() {
        return channelCode;
    }

    @Override
    public String toString() {
        return "OpData{channelCode='" + channelCode + "'}";
    }
}
