/*
 * Holds a registration request's four string fields, with sign where the other requests carry
 * token. toString quotes each field, so a null prints as 'null'.
 */
package com.alipay.mobile.artvc.dragonfly.transfer;

/**
 * Device registration request (opcmd 1201).
 */
public class DeviceRegisterReq {
    public String bizName;
    public String subBiz;
    public String uid;
    public String sign;

    @Override
    public String toString() {
        return "DeviceRegisterReq{" +
                "bizName='" + bizName + '\'' +
                ", subBiz='" + subBiz + '\'' +
                ", uid='" + uid + '\'' +
                ", sign='" + sign + '\'' +
                '}';
    }
}
