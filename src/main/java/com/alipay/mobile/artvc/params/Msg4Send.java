package com.alipay.mobile.artvc.params;

import java.util.List;

/**
 * A message to send to the users listed, matched with its send result by msgId.
 */
public class Msg4Send {
    public List<String> users;
    public String msg;
    public long msgId;

    @Override
    public String toString() {
        return "Msg4Send{" +
                "users=" + users +
                ", msg='" + msg + '\'' +
                ", msgId=" + msgId +
                '}';
    }
}
