package com.alipay.mobile.artvc.params;

/**
 * Acknowledges the server message whose requestId is ackRequestId.
 */
public class AckReqInfo {
    public String sessionId;
    public long ackRequestId;

    @Override
    public String toString() {
        return "AckReqInfo{" +
                "sessionId='" + sessionId + '\'' +
                ", ackRequestId=" + ackRequestId +
                '}';
    }
}
