/*
 * Mirrors the room code request but carries a roomCode instead of a roomId, making it the reverse
 * lookup. Fields are public, unchecked strings, and toString prints each quoted, with nulls as
 * 'null'.
 */
package com.alipay.mobile.artvc.dragonfly.transfer;

/**
 * Request for the room behind a room code (opcmd 1209).
 */
public class RoomInfoReq {
    public String bizName;
    public String subBiz;
    public String uid;
    public String token;
    public String roomCode;

    @Override
    public String toString() {
        return "RoomInfoReq{" +
                "bizName='" + bizName + '\'' +
                ", subBiz='" + subBiz + '\'' +
                ", uid='" + uid + '\'' +
                ", token='" + token + '\'' +
                ", roomCode='" + roomCode + '\'' +
                '}';
    }
}
