/*
 * Shared contract for websocket channels: connect, send text or bytes, then disconnect.
 */
package com.alipay.mobile.artvc.websocket.virtual;

public interface IWebSocketChannelInterface {
    void connect();
    boolean sendMessage(String message);
    boolean sendByteMessage(byte[] arr);
    void disconnect();
}
