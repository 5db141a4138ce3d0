package com.alipay.mobile.artvc.params;

/**
 * Publish request carrying only the session id.
 */
public class PublishStreamReqInfo {
    public String sessionId;

    @Override
    public String toString() {
        return "PublishStreamReqInfo{" +
                "sessionId='" + sessionId + '\'' +
                '}';
    }
}
