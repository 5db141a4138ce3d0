/*
 * Carries a notice that a user in a session reported an event, with the event's type, description
 * and extension text.
 */
package com.alipay.mobile.artvc.params;

public class UserEventReportNotifyInfo {
    /**
     * 会话id
     */
    public String sessionId;

    /**
     * 用户ID
     */
    public String uid;

    /**
     * 事件类型
     */
    public int eventType;

    /**
     * 事件描述
     */
    public String eventDesc;

    /**
     * 扩展信息
     */
    public String eventExtra;

    @Override
    public String toString() {
        // eventType is printed inside quotes, like the string fields.
        return "UserEventReportNotifyInfo{" +
                ", sessionId='" + sessionId + '\'' +
                ", uid='" + uid + '\'' +
                ", eventType='" + eventType + '\'' +
                ", eventDesc='" + eventDesc + '\'' +
                ", eventExtra='" + eventExtra + '\'' +
                '}';
    }
}
