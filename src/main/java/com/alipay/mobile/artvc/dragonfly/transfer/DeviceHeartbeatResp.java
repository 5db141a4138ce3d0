/*
 * Carries a reply's int code and message; code stays 0 and msg null until they are assigned.
 */
package com.alipay.mobile.artvc.dragonfly.transfer;

/**
 * Device heartbeat reply.
 */
public class DeviceHeartbeatResp {
    public int code;
    public String msg;

    @Override
    public String toString() {
        return "DeviceHeartbeatResp{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                '}';
    }
}
