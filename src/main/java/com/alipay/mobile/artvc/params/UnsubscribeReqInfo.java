package com.alipay.mobile.artvc.params;

/**
 * Stops the subscription whose stream id is streamId.
 */
public class UnsubscribeReqInfo {
    public String sessionId;
    public String streamId;

    @Override
    public String toString() {
        return "UnsubscribeReqInfo{" +
                "sessionId='" + sessionId + '\'' +
                ", streamId='" + streamId + '\'' +
                '}';
    }
}
