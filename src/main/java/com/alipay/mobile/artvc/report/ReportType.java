/*
 * Integer codes 0 to 3 naming the report kinds: publish, subscribe, wss link setup and call
 * status.
 */
package com.alipay.mobile.artvc.report;

public class ReportType {
    /**
     * 上行
     */
    public static final int TYPE_PUBLISH = 0;
    /**
     * 下行
     */
    public static final int TYPE_SUBSCRIBE = 1;
    /**
     * 建立wss连接
     */
    public static final int TYPE_WSS_BUILD_LINK = 2;
    /**
     * Mrtc建链状态
     */
    public static final int TYPE_MRTC_CALL_STATUS = 3;
}
