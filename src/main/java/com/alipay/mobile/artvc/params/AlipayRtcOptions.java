/*
 * Options for starting the SDK: a business name and optional sub-name, a Logger to receive SDK
 * logs, a server address with a flag marking it as a QUIC address, and a switch to turn off
 * pre-connecting. Every field defaults to null or false.
 */
package com.alipay.mobile.artvc.params;

import com.alipay.mobile.artvc.log.Logger;

public class AlipayRtcOptions {
    /**
     * 接入sdk的业务名
     */
    public String bizName = null;
    /**
     * 接入sdk的业务名细分（可选）
     */
    public String subBiz=null;
    /**
     * sdk日志接口
     */
    public Logger logger = null;

    /**
     * Left null unless the caller sets it; isQuicAddr describes this address.
     */
    public String serverAddr = null;
    public boolean isQuicAddr = false;
    public boolean disablePreConnect = false;

    @Override
    public String toString() {
        return "AlipayRtcOptions{" +
                "bizName='" + bizName + '\'' +
                ", subBiz='" + subBiz + '\'' +
                ", logger='" + logger + '\'' +
                ", serverAddr='" + serverAddr + '\'' +
                ", isQuicAddr='" + isQuicAddr + '\'' +
                ", disablePreConnect='" + disablePreConnect + '\'' +
                '}';
    }
}
