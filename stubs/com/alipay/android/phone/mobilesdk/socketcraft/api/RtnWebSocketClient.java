// Stand-in for the SDK maker's websocket client over QUIC (com.alipay.android.phone.mobilesdk.socketcraft.api.RtnWebSocketClient):
// there is no QUIC here, so it is DefaultWebSocketClient over TCP/TLS that also reports each close's code and reason.
package com.alipay.android.phone.mobilesdk.socketcraft.api;

import java.net.URI;
import java.util.Map;

public class RtnWebSocketClient extends DefaultWebSocketClient {
    private final RtnWebSocketCallback rtnCallback;

    /**
     * quicOptions is not used.
     */
    public RtnWebSocketClient(URI serverUri, Map<String, String> httpHeaders, RtnWebSocketCallback callback, Map<String, String> quicOptions) {
        super(serverUri, httpHeaders, callback);
        rtnCallback = callback;
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        super.onClose(code, reason, remote);
        rtnCallback.onSocketClose(code, reason);
    }
}
