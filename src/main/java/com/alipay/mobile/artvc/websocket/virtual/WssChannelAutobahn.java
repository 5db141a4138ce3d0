/*
 * Carries a websocket connection over the Autobahn client and relays its events to a
 * WssCallbackInterface. connect creates the connection object, and the outcome arrives later
 * through onOpen or onClose. The send methods and disconnect use that object, so connect must run
 * first. disconnect and onClose share closeEventLock and the closeEvent flag, so that disconnect
 * can wait briefly for the close notice. Only a normal close is reported as onSocketClose; every
 * other close code reaches the owner as onSocketError.
 */
package com.alipay.mobile.artvc.websocket.virtual;

import com.alipay.mobile.artvc.log.Log;

import de.tavendo.autobahn.WebSocket;
import de.tavendo.autobahn.WebSocketConnection;

import java.net.URI;
import java.nio.ByteBuffer;

class WssChannelAutobahn implements IWebSocketChannelInterface, WebSocket.WebSocketConnectionObserver {
    private static final String TAG = "WebSocketChannel";

    /**
     * Null until connect runs; sendMessage, sendByteMessage and disconnect dereference it without
     * a check.
     */
    private WebSocketConnection mWSocket = null;
    private WssCallbackInterface mEvents = null;
    /**
     * Set to true by onClose while holding closeEventLock; disconnect reads it to decide whether
     * to wait.
     */
    private boolean closeEvent=false;
    private final Object closeEventLock =new Object();
    private String mWSServerUrl = null;

    WssChannelAutobahn(WssCallbackInterface events, String wsServerUrl) {
        mEvents = events;
        mWSServerUrl = wsServerUrl;
    }

    /**
     * Both a malformed URL and a failure inside the library's connect land in the catch. They are
     * reported once as a retryable -1004 error through notifyError.
     */
    public void connect(){
        try {
            mWSocket = new WebSocketConnection();
            mWSocket.connect(new URI(mWSServerUrl),this);
        } catch (Exception e){
            Log.E(TAG, "connect exp:"+e.getMessage());
            notifyError("WebSocket connection error: " + e.toString());
        }
    };

    public boolean sendMessage(String message) {
        Log.D(TAG, "sendMessage msg=" + message);
        // Returns false without sending while the library reports no open connection.
        if(!mWSocket.isConnected()){
            return false;
        }
        mWSocket.sendTextMessage(message);
        return true;
    };

    public boolean sendByteMessage(byte[] arr) {
        Log.D(TAG, "sendByteMessage");
        if(!mWSocket.isConnected()){
            return false;
        }
        mWSocket.sendBinaryMessage(arr);
        return true;
    };

    /**
     * Any exception from the library's disconnect is logged and ignored, so the wait below still
     * runs.
     */
    public void disconnect(){
        try{
            mWSocket.disconnect();
        }catch(Exception e){
            Log.E(TAG, "sendMessage exp:"+e.getMessage());
        }

        synchronized (closeEventLock) {

            while (!closeEvent) {
                try {
                    // The break ends the loop after the first wait, whether or not onClose sent a
                    // notify, so disconnect blocks for about one second at most. An interrupt is
                    // logged and the loop waits again, unless closeEvent is already set.
                    closeEventLock.wait(1000);
                    break;
                } catch (InterruptedException e) {
                    Log.D(TAG, "disconnect Wait error: " + e.toString());
                }
            }
        }

        Log.D(TAG,"Disconnecting WebSocket done.");
    };

    // WebSocketObserver interface implementation
    @Override
    public void onOpen() {
        Log.D(TAG, "WebSocket onOpen connection opened to: " + mWSServerUrl);
        mEvents.onSocketConnected();
    }

    /**
     * The waiter in disconnect is released before the close is mapped and dispatched, so it does
     * not depend on the owner's callback.
     */
    @Override
    public void onClose(WebSocketCloseNotification code, String reason) {
        Log.D(TAG, "WebSocket onClose Code=" + code + ";Reason=" +reason);

        synchronized (closeEventLock) {
            closeEvent =true;
            closeEventLock.notify();
        }

        // Each library close code maps to the WssCloseReasonType of the same name; any code not
        // listed becomes UNKOWN.
        WssCloseReasonType closeReason = WssCloseReasonType.UNKOWN;
        switch (code){
            case NORMAL:
                closeReason = WssCloseReasonType.NORMAL;
                break;
            case CANNOT_CONNECT:
                closeReason = WssCloseReasonType.CANNOT_CONNECT;
                break;
            case CONNECTION_LOST:
                closeReason = WssCloseReasonType.CONNECTION_LOST;
                break;
            case PROTOCOL_ERROR:
                closeReason = WssCloseReasonType.PROTOCOL_ERROR;
                break;
            case INTERNAL_ERROR:
                closeReason = WssCloseReasonType.INTERNAL_ERROR;
                break;
            case SERVER_ERROR:
                closeReason = WssCloseReasonType.SERVER_ERROR;
                break;
            case RECONNECT:
                closeReason = WssCloseReasonType.RECONNECT;
                break;
            default:
                closeReason = WssCloseReasonType.UNKOWN;
                break;
        }

        // Example: a CONNECTION_LOST close with reason "timeout" reaches the owner as
        // onSocketError("closeReason=CONNECTION_LOST ,reaso=timeout").
        if(code == WebSocketCloseNotification.NORMAL){
            mEvents.onSocketClose(closeReason, reason);
        }else{
            mEvents.onSocketError("closeReason="+closeReason+" ,reaso="+reason);
        }

    }

    @Override
    public void onTextMessage(String payload) {
        Log.D(TAG, "onTextMessage WSS->C: " + payload);
        mEvents.onSocketMessage(payload);
    }

    /**
     * Raw text payloads are only logged and are not forwarded to the owner.
     */
    @Override
    public void onRawTextMessage(byte[] payload) {
        Log.D(TAG, "onRawTextMessage WSS->C: " + payload);
    }

    @Override
    public void onBinaryMessage(byte[] payload) {
        // ByteBuffer.wrap shares the payload array instead of copying it.
        ByteBuffer byteBuffer=ByteBuffer.wrap(payload);
        mEvents.onSocketMessage(byteBuffer);
        Log.D(TAG, "onBinaryMessage WSS->C: " + payload);
    }

    /**
     * Every error raised here uses code -1004 and is marked retryable.
     */
    private void notifyError(String msg){
        Log.D(TAG, msg);
        mEvents.onError(-1004, msg, WssCallbackInterface.WssCondition.ERROR_CAN_RETRY);
    }
}
