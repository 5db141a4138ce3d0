package com.alipay.mobile.artvc.dragonfly.transfer;

/**
 * Response of an event report, carrying a code and a message.
 */

public class EventReportResp {
    /**
     * The error code
     */
    public int code;

    /**
     * The error msg
     */
    public String msg;

    /**
     * Leaves code at 0 and msg null until the fields are assigned.
     */
    public EventReportResp() {
    }

    @Override
    public String toString() {
        return "EventReportResp{" +
                ", code='" + code + '\'' +
                ", msg='" + msg + '\'' +
                '}';
    }
}
