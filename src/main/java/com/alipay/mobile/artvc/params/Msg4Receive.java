/*
 * A plain holder for one received instant message, as handed to
 * AlipayRtcEngineIMListener.onMsgReceive. toString prints all four fields.
 */
package com.alipay.mobile.artvc.params;

/**
 * A message received from user.
 */
public class Msg4Receive {
    public String msg;
    public String user;
    public long msgId;
    public long timestamp;

    @Override
    public String toString() {
        return "Msg4Receive{" +
                "msg='" + msg + '\'' +
                ", user='" + user + '\'' +
                ", msgId=" + msgId +
                ", timestamp=" + timestamp +
                '}';
    }
}
