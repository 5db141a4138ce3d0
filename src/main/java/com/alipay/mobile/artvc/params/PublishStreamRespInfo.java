package com.alipay.mobile.artvc.params;

/**
 * Publish reply with the stream id and the raw iceServers text.
 */
public class PublishStreamRespInfo {
    public BaseResponseInfo baseResponseInfo;
    public String streamId;
    public String iceServers;

    @Override
    public String toString() {
        return "PublishStreamRespInfo{" +
                "baseResponseInfo=" + baseResponseInfo +
                ", streamId='" + streamId + '\'' +
                ", iceServers='" + iceServers + '\'' +
                '}';
    }
}
