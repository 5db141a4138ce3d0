package com.alipay.mobile.artvc.websocket.virtual;

import com.alipay.android.phone.mobilesdk.socketcraft.api.RtnWebSocketCallback;
import com.alipay.android.phone.mobilesdk.socketcraft.api.RtnWebSocketClient;
import com.alipay.mobile.artvc.log.Log;

import java.net.URI;
import java.nio.ByteBuffer;
import java.util.HashMap;

public class WssChannelRtnSocketcraft extends WssChannelSocketcraft {
    private final String TAG = "WssChannelRtnSocketcraft";
    RtnWebSocketCallback rtnWebSocketCallback;

    WssChannelRtnSocketcraft(final WssLogcatInterface inputWssLogcatInterface,
                             final WssCallbackInterface callbackInterface,
                             final String serverAddr){
        super(inputWssLogcatInterface, callbackInterface, serverAddr);

        // Set after the base constructor finishes; the base connect reads it for logging, for the
        // global stats flag and for toString.
        enableQuic = true;
    }

    /**
     * Overrides the base client creation. An Exception reports a retryable -1004 error and an Error
     * a socket error; both return false, so the base connect() stops before connecting.
     */
    protected boolean createSocketcraft(URI serverUri){
        try {
            alipayWebSocketChannel = new RtnWebSocketClient(serverUri, new HashMap<>(1),
                    getRtnCallbackImpl(wssCallbackInterface), null);
        }catch (Exception e) {
            wssCallbackInterface.onError(-1004, "enable quic error："+e.getMessage(), WssCallbackInterface.WssCondition.ERROR_CAN_RETRY);
            e.printStackTrace();
            return false;
        } catch (Throwable e) {
            wssCallbackInterface.onSocketError("enable quic fatal："+e.getMessage());
            e.printStackTrace();
            return false;
        }
        return true;
    }


    @Override
    public void connect() {
        if (mServerAddr.startsWith("ws://")) {
            wssCallbackInterface.onError(-1005, "eanbleQuic is true, trun ws to wss Automatically！",
                    WssCallbackInterface.WssCondition.ERROR_CAN_RETRY);
            mServerAddr = "wss" + mServerAddr.substring(2);
        }

        super.connect();
    }


    private RtnWebSocketCallback getRtnCallbackImpl(final WssCallbackInterface callbackInterface) {
        return new RtnWebSocketCallback() {
            public void onSocketOpen() {
                callbackInterface.onSocketConnected();
            }
            // The close callback without arguments only logs; the owner hears nothing from it.
            public void onSocketClose() {
                Log.W("debug", "quic关闭:");
            }
            public void onSocketError(String error) {
                callbackInterface.onSocketError(error);
                Log.W("debug", "quic断开:"+error);
            }
            public void onSocketMessage(ByteBuffer message) {
                callbackInterface.onSocketMessage(message);
            }
            public void onSocketMessage(String message) {
                callbackInterface.onSocketMessage(message);
            }

            // Every coded close is reported as NORMAL, whatever the code. For example, code 1006
            // with reason "lost" becomes the text "code=1006,msg=lost".
            public void onSocketClose(int code, String reason) {
                callbackInterface.onSocketClose(WssCloseReasonType.NORMAL, "code="+code+",msg="+reason);
            }
        };
    }
}
