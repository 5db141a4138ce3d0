/*
 * A plain holder for the leave request. Its only field is the session to leave.
 */
package com.alipay.mobile.artvc.params;

/**
 * Leave room request.
 */
public class LeaveRoomReqInfo {
    public String sessionId;

    @Override
    public String toString() {
        return "LeaveRoomReqInfo{" +
                "sessionId='" + sessionId + '\'' +
                '}';
    }
}
