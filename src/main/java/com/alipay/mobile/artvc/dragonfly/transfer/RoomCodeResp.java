package com.alipay.mobile.artvc.dragonfly.transfer;

/**
 * Room code reply. expired is the code's lifetime in seconds.
 */
public class RoomCodeResp {
    public int code;
    public String msg;
    public String roomCode;
    public int expired;

    @Override
    public String toString() {
        return "RoomCodeResp{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", roomCode='" + roomCode + '\'' +
                ", expired=" + expired +
                '}';
    }
}
