/*
 * Holds the same four string fields as the heartbeat request, publicly writable and unchecked.
 * toString lists them in declaration order, quoting each and printing nulls as 'null'.
 */
package com.alipay.mobile.artvc.dragonfly.transfer;

/**
 * Online devices request (opcmd 1205).
 */
public class OnlineDevicesReq {
    public String bizName;
    public String subBiz;
    public String uid;
    public String token;

    @Override
    public String toString() {
        return "OnlineDevicesReq{" +
                "bizName='" + bizName + '\'' +
                ", subBiz='" + subBiz + '\'' +
                ", uid='" + uid + '\'' +
                ", token='" + token + '\'' +
                '}';
    }
}
