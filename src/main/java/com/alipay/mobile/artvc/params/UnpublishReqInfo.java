/*
 * A plain holder that names both the session and the published stream to stop. toString prints the
 * two.
 */
package com.alipay.mobile.artvc.params;

/**
 * Stops publishing the stream streamId.
 */
public class UnpublishReqInfo {
    public String sessionId;
    public String streamId;

    @Override
    public String toString() {
        return "UnpublishReqInfo{" +
                "sessionId='" + sessionId + '\'' +
                ", streamId='" + streamId + '\'' +
                '}';
    }
}
