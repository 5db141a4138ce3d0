/*
 * Pairs a base response with the stream id and request id it concerns, with a toString for logs.
 */
package com.alipay.mobile.artvc.params;

public class BaseStreamResponseInfo {
    public BaseResponseInfo info;
    public String streamId;
    public String requestId;

    @Override
    public String toString() {
        return "BaseStreamResponseInfo{" +
                "info=" + info + ", streamId='" + streamId + '\'' + ", requestId='" + requestId + '\'' +
                '}';
    }
}
