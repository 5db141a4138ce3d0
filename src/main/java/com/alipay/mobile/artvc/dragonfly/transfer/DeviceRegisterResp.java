package com.alipay.mobile.artvc.dragonfly.transfer;

/**
 * Device registration reply: the token for the device requests, and the device heartbeat interval in seconds.
 */
public class DeviceRegisterResp {
    public int code;
    public String msg;
    public String token;
    public int heartbeatInterval;

    @Override
    public String toString() {
        return "DeviceRegisterResp{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", token='" + token + '\'' +
                ", heartbeatInterval=" + heartbeatInterval +
                '}';
    }
}
