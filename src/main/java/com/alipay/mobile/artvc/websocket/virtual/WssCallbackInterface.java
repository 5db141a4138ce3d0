/*
 * Callbacks that a websocket channel uses to report connection, close, errors and text or binary
 * messages to its owner. SocketCode pairs status names with integer values. WssCondition tells the
 * owner whether an error allows a retry.
 */
package com.alipay.mobile.artvc.websocket.virtual;

import java.nio.ByteBuffer;

public interface WssCallbackInterface {

    public enum SocketCode {
        SOCKET_CONNECTED(0), SOCKET_CLOSE(-1111), SOCKET_ERROR(-1112);
        SocketCode(int v) {
            this.value = v;
        }
        public int value;
    };

    enum WssCondition { ERROR_NO_RETRY, ERROR_CAN_RETRY, WARNING };



    public void onSocketConnected();

    public void onSocketClose(WssCloseReasonType closeReason, String reason);

    /**
     * The channels in this package call onError with -1004 or -1005 codes. Each code comes with a
     * WssCondition that says whether retrying makes sense.
     */
    public void onError(int code, String description, WssCondition condition);
    public void onSocketError(String msg);

    public void onSocketMessage(String message);
    public void onSocketMessage(ByteBuffer message);
}
