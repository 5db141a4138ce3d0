/*
 * Fields for reporting one client event in a session: outcome, type, description, extra text,
 * client time and a map of log parameters.
 */
package com.alipay.mobile.artvc.params;

import java.util.Map;

public class EventReportReqInfo {
    public String sessionId;
    public int success;
    public int eventType;
    public String eventDesc;
    public String eventExtra;
    public long clientTime;
    public Map<String, String> eventLogParams;

    @Override
    public String toString() {
        // eventLogParams is left out, so its entries never appear in this string.
        return "EventReportReqInfo{" +
                "sessionId=" + sessionId +
                ",success=" + success +
                ",eventType=" + eventType +
                ",eventDesc=" + eventDesc +
                ",eventExtra=" + eventExtra +
                ",clientTime=" + clientTime +
                "}";
    }
}
