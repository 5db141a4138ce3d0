// Stand-in for the SDK maker's websocket client (com.alipay.android.phone.mobilesdk.socketcraft.api.WebSocketCallback):
// what DefaultWebSocketClient reports, on its own reading thread.
package com.alipay.android.phone.mobilesdk.socketcraft.api;

import java.nio.ByteBuffer;

public interface WebSocketCallback {
    void onSocketOpen();

    void onSocketClose();

    void onSocketError(String error);

    void onSocketMessage(ByteBuffer message);

    void onSocketMessage(String message);
}
