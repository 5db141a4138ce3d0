/*
 * Mutable record of a websocket link setup: result code and message, channel type, elapsed time
 * kept as text, and user id.
 */
package com.alipay.mobile.artvc.report.params;

/**
 * wss 建链上报
 */

public class WssBuildLinkReportInfo {
    /**
     * 0:缺省
     * WS_OPEN_FAIL : 102
     * WS_OPEN_CLOSE: 104
     * WS_OPEN_COMMON_TIMEOUT: 110
     */
    public int wssLinkResult = -44444;
    public String wssLinkResultMsg = "";
    /**
     * 0:缺省
     * 1:wss阿里协议通道
     * 2:wss拾光firefly协议通道
     */
    public int wssLinkType = -44444;
    //相对当前的时长(ms),即逝去的时间
    public String wssLinkTime = "";
    public String mrtcUid = "";

    /**
     * Wraps the integer fields in quotes as well, so every value prints quoted.
     */
    @Override
    public String toString() {
        return "WssBuildLinkReportInfo{" +
                "wssLinkResult='" + wssLinkResult + '\'' +
                ", wssLinkResultMsg='" + wssLinkResultMsg + '\'' +
                ", wssLinkType='" + wssLinkType + '\'' +
                ", wssLinkTime='" + wssLinkTime + '\'' +
                ", mrtcUid='" + mrtcUid + '\'' +
                '}';
    }
}
