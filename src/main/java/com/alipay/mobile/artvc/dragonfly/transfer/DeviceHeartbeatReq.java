/*
 * Holds the four string fields of a heartbeat request as public, unchecked fields. toString
 * renders each one quoted, so a null field prints as 'null'.
 */
package com.alipay.mobile.artvc.dragonfly.transfer;

/**
 * Device heartbeat request (opcmd 1203).
 */
public class DeviceHeartbeatReq {
    public String bizName;
    public String subBiz;
    public String uid;
    public String token;

    @Override
    public String toString() {
        return "DeviceHeartbeatReq{" +
                "bizName='" + bizName + '\'' +
                ", subBiz='" + subBiz + '\'' +
                ", uid='" + uid + '\'' +
                ", token='" + token + '\'' +
                '}';
    }
}
