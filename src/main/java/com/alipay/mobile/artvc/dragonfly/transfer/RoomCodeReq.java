/*
 * Adds the roomId whose code is requested to the common bizName, subBiz, uid and token fields. All
 * are public, unchecked strings, and toString quotes each in declaration order.
 */
package com.alipay.mobile.artvc.dragonfly.transfer;

/**
 * Room code request for a room (opcmd 1207).
 */
public class RoomCodeReq {
    public String bizName;
    public String subBiz;
    public String uid;
    public String token;
    public String roomId;

    @Override
    public String toString() {
        return "RoomCodeReq{" +
                "bizName='" + bizName + '\'' +
                ", subBiz='" + subBiz + '\'' +
                ", uid='" + uid + '\'' +
                ", token='" + token + '\'' +
                ", roomId='" + roomId + '\'' +
                '}';
    }
}
