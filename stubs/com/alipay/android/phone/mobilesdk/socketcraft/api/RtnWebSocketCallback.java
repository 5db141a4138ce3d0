// Stand-in for the SDK maker's websocket client (com.alipay.android.phone.mobilesdk.socketcraft.api.RtnWebSocketCallback):
// the callback of RtnWebSocketClient, which also hears each close with its code and reason.
package com.alipay.android.phone.mobilesdk.socketcraft.api;

public interface RtnWebSocketCallback extends WebSocketCallback {
    void onSocketClose(int code, String reason);
}
