package com.alipay.mobile.artvc.params;

/**
 * Reply to create room. config and extraInfo (the reply's "extra") are kept as raw JSON text.
 */
public class CreateRoomRespInfo {
    public BaseResponseInfo baseResponseInfo;
    public String roomId;
    public String sessionId;
    public String rtoken;
    public String config;
    public String extraInfo;

    @Override
    public String toString() {
        return "CreateRoomRespInfo{" +
                "baseResponseInfo=" + baseResponseInfo +
                ", roomId='" + roomId + '\'' +
                ", sessionId='" + sessionId + '\'' +
                ", rtoken='" + rtoken + '\'' +
                ", config='" + config + '\'' +
                ", extraInfo='" + extraInfo + '\'' +
                '}';
    }
}
