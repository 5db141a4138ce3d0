package com.alipay.mobile.artvc.params;

/**
 * Reply to join room. It names no room: the caller already knows it. config and extraInfo are raw JSON text.
 */
public class JoinRoomRespInfo {
    public BaseResponseInfo baseResponseInfo;
    public String sessionId;
    public String config;
    public String extraInfo;

    @Override
    public String toString() {
        return "JoinRoomRespInfo{" +
                "baseResponseInfo=" + baseResponseInfo +
                ", sessionId='" + sessionId + '\'' +
                ", config='" + config + '\'' +
                ", extraInfo='" + extraInfo + '\'' +
                '}';
    }
}
