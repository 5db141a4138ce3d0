/*
 * Close reasons that the channels report through WssCallbackInterface; UNKOWN covers codes the
 * channel does not map.
 */
package com.alipay.mobile.artvc.websocket.virtual;

public enum WssCloseReasonType {
    NORMAL,
    CANNOT_CONNECT,
    CONNECTION_LOST,
    PROTOCOL_ERROR,
    INTERNAL_ERROR,
    SERVER_ERROR,
    RECONNECT,
    UNKOWN
};
