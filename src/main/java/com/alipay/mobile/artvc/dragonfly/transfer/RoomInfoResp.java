/*
 * Carries the reply code and message plus the roomId and rtoken strings. All fields are public;
 * code defaults to 0 and the strings to null.
 */
package com.alipay.mobile.artvc.dragonfly.transfer;

/**
 * Reply naming the room behind a room code.
 */
public class RoomInfoResp {
    public int code;
    public String msg;
    public String roomId;
    public String rtoken;

    @Override
    public String toString() {
        return "RoomInfoResp{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", roomId='" + roomId + '\'' +
                ", rtoken='" + rtoken + '\'' +
                '}';
    }
}
