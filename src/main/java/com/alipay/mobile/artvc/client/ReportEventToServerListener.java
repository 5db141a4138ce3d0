/*
 * Defines the callback for sending an event to the server. It can send an enum with a success flag
 * and parameters, or, in the deprecated forms, a numeric code and message.
 */
package com.alipay.mobile.artvc.client;

import com.alipay.mobile.artvc.constants.ReportEventEnum;

import java.util.Map;

public interface ReportEventToServerListener {

    void reportEventToServer(ReportEventEnum eventEnum, boolean success,Map params);


    /**
     * 上报Engine with code
     */
    @Deprecated
    void reportEventToServer(int errorCode, String errorMessage);

    /**
     * 上报Engine with code and params
     */
    @Deprecated
    void reportEventToServer(int errorCode, String errorMessage, Map params);

}
