/*
 * Pairs a numeric request id with a message string in two public, mutable fields.
 */
package com.alipay.mobile.artvc.websocket;

public class ProtocalMessage {
    public long requestId;
    public String msg;

    public ProtocalMessage(long requestId, String msg) {
        this.requestId = requestId;
        this.msg = msg;
    }
}
