/*
 * A plain request holder whose single field toString spells out.
 */
package com.alipay.mobile.artvc.params;

/**
 * Room heartbeat request.
 */
public class HeartbeatReqInfo {
    public String sessionId;

    @Override
    public String toString() {
        return "HeartbeatReqInfo{" +
                "sessionId='" + sessionId + '\'' +
                '}';
    }
}
