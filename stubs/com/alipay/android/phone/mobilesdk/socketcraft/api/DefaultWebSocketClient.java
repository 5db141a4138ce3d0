// Stand-in for the SDK maker's websocket client (com.alipay.android.phone.mobilesdk.socketcraft.api.DefaultWebSocketClient):
// a Java-WebSocket client (ws:// and wss://, text and binary frames) that reports to a WebSocketCallback. Like any
// Java-WebSocket client it connects once; a new connection needs a new client.
package com.alipay.android.phone.mobilesdk.socketcraft.api;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.nio.ByteBuffer;
import java.util.Map;

public class DefaultWebSocketClient extends WebSocketClient {
    private final WebSocketCallback callback;

    public DefaultWebSocketClient(URI serverUri, Map<String, String> httpHeaders, WebSocketCallback callback) {
        super(serverUri, httpHeaders);
        this.callback = callback;
    }

    /**
     * Java-WebSocket wraps a wss:// address in TLS by itself.
     */
    public void connectWithSSL() {
        connect();
    }

    @Override
    public void onOpen(ServerHandshake handshake) {
        callback.onSocketOpen();
    }

    @Override
    public void onMessage(String message) {
        callback.onSocketMessage(message);
    }

    @Override
    public void onMessage(ByteBuffer message) {
        callback.onSocketMessage(message);
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        callback.onSocketClose();
    }

    @Override
    public void onError(Exception ex) {
        callback.onSocketError(ex.toString());
    }
}
