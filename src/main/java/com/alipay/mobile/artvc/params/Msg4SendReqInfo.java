/*
 * The request form of Msg4Send: it has the same users, msg and msgId, plus the session and a
 * timestamp.
 */
package com.alipay.mobile.artvc.params;

import java.util.List;

/**
 * Message send request. users must be non-null.
 */
public class Msg4SendReqInfo {
    public String sessionId;
    public List<String> users;
    public String msg;
    /**
     * This is the id that onMsgSend reports back, so a send result can be matched to its request.
     */
    public long msgId;
    public long timestamp;

    @Override
    public String toString() {
        return "Msg4SendReqInfo{" +
                "sessionId='" + sessionId + '\'' +
                ", users=" + users +
                ", msg='" + msg + '\'' +
                ", msgId=" + msgId +
                ", timestamp=" + timestamp +
                '}';
    }
}
