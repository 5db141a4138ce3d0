/*
 * Carries a websocket connection over the socketcraft DefaultWebSocketClient and relays its events
 * to a WssCallbackInterface. connect parses the address, records the QUIC flag in global room
 * statistics and builds the client through the overridable createSocketcraft hook. It then picks a
 * plain or SSL connect from the URL prefix. Failures become retryable -1005 errors. Subclasses
 * change the client type through createSocketcraft and change enableQuic, which this class only
 * logs, reports and prints.
 */
package com.alipay.mobile.artvc.websocket.virtual;

import com.alipay.android.phone.mobilesdk.socketcraft.api.DefaultWebSocketClient;
import com.alipay.android.phone.mobilesdk.socketcraft.api.WebSocketCallback;
import com.alipay.android.phone.mobilesdk.socketcraft.platform.logcat.SCLogCatInterface;
import com.alipay.mobile.artvc.log.Log;
import com.alipay.mobile.artvc.statistic.global.StatsGlobalReportManager;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.util.HashMap;

// websocket channel backed by the socketcraft client
class WssChannelSocketcraft implements IWebSocketChannelInterface {
    private final String TAG = "WssChannelSocketcraft";

    /**
     * Null until createSocketcraft succeeds. disconnect checks for null, but the send methods do
     * not, so they need a connect that got this far.
     */
    protected DefaultWebSocketClient alipayWebSocketChannel=null;

    protected WssCallbackInterface wssCallbackInterface;
    protected String mServerAddr;

    /**
     * Adapter that forwards socketcraft log calls to the WssLogcatInterface passed to the
     * constructor.
     */
    private SCLogCatInterface logcatImpl;

    /**
     * False in this class; the QUIC subclass sets it to true after construction.
     */
    protected boolean enableQuic = false;

    WssChannelSocketcraft(final WssLogcatInterface inputWssLogcatInterface,
                                 final WssCallbackInterface callbackInterface,
                                 final String serverAddr){

        logcatImpl = getLogcatImpl(inputWssLogcatInterface);
        wssCallbackInterface = callbackInterface;
        mServerAddr = serverAddr;
        Log.I(TAG,"alipayWebSocketChannel new");
    }

    /**
     * A hook that lets connect stop early: returning false ends connect without an error report
     * from the base class. This version always returns true.
     */
    protected boolean createSocketcraft(URI serverUri){
        alipayWebSocketChannel = new DefaultWebSocketClient(serverUri, new HashMap(1), getCallbackImpl(wssCallbackInterface));
        return true;
    }

    @Override
    public void connect(){
        Log.D(TAG,"connect");
        Log.I(TAG,"isOverQuic:"+ (enableQuic ? 1 : 0));

        // new URI rejects only syntax errors. A parsable address with the wrong scheme gets
        // through here and is caught later by the prefix check.
        URI serverUri=null;
        try {
            serverUri = new URI(mServerAddr);
        } catch (URISyntaxException e) {
            Log.E(TAG,"serverUri invalid, "+e.getMessage());
        }
        // A bad address is reported once as a retryable -1005 error, and connect returns before
        // the stats flag is set or a client is built.
        if (serverUri == null) {
            if (wssCallbackInterface != null) {
                wssCallbackInterface.onError(-1005, "server addr invalid, "+ mServerAddr, WssCallbackInterface.WssCondition.ERROR_CAN_RETRY);
            }
            return;
        }

        // Recorded before the client is built, so the flag is set even when creation or connection
        // fails later.
        StatsGlobalReportManager.getInstance().roomReporter.isOverQuic = enableQuic;

        try {
            if(!createSocketcraft(serverUri)){
                return;
            }
            if (mServerAddr.startsWith("ws://")) {
                alipayWebSocketChannel.connect();
            } else if (mServerAddr.startsWith("wss://")) {
                alipayWebSocketChannel.connectWithSSL();
            } else {
                if (wssCallbackInterface != null) {
                    wssCallbackInterface.onError(-1005, "url error, not ws::// or wss://, url = " + mServerAddr, WssCallbackInterface.WssCondition.ERROR_CAN_RETRY);
                }
            }
        } catch (Exception e) {
            if (wssCallbackInterface != null) {
                wssCallbackInterface.onError(-1005, "connect error, " + e.getMessage(), WssCallbackInterface.WssCondition.ERROR_CAN_RETRY);
            }
        }

        // These logs run on every path past the address check, including failed creation or
        // connection.
        String value = enableQuic + "";
        Log.W("stats|Quic", value);
        Log.W("debug", "enableQuic:" + enableQuic);

    }

    /**
     * Returns false while the client is not open. Send exceptions are logged and also turned into
     * false.
     */
    @Override
    public boolean sendMessage(String message) {
        if(!alipayWebSocketChannel.isOpen()){
            Log.W(TAG, "aWss isOpen == false");
            return false;
        }
        try {
            alipayWebSocketChannel.send(message);
            return true;
        }catch (Exception e){
            Log.W(TAG, e.getMessage());
            return false;
        }
    }

    /**
     * Follows the same rules as sendMessage: false when the client is not open or when the send
     * throws.
     */
    @Override
    public boolean sendByteMessage(byte[] arr) {
        if(!alipayWebSocketChannel.isOpen()){
            Log.W(TAG, "aWss isOpen == false");
            return false;
        }
        try {
            alipayWebSocketChannel.send(arr);
            return true;
        }catch (Exception e){
            Log.W(TAG, e.getMessage());
            return false;
        }
    }

    /**
     * Does nothing before a client exists; otherwise it only asks the client to close.
     */
    @Override
    public void disconnect(){
        if (alipayWebSocketChannel == null) {
            return;
        }
        alipayWebSocketChannel.close();
    }

    /**
     * Forwards each client event one-to-one, and every close is reported as NORMAL with the text
     * "socket close".
     */
    private WebSocketCallback getCallbackImpl(final WssCallbackInterface finalWssCallback) {

        WebSocketCallback callback = new WebSocketCallback() {
            @Override
            public void onSocketOpen() {
                finalWssCallback.onSocketConnected();
            }

            @Override
            public void onSocketClose() {
                finalWssCallback.onSocketClose(WssCloseReasonType.NORMAL, "socket close");

            }

            @Override
            public void onSocketError(String error) {
                finalWssCallback.onSocketError(error);

            }

            @Override
            public void onSocketMessage(ByteBuffer message) {
                finalWssCallback.onSocketMessage(message);
            }
            @Override
            public void onSocketMessage(String message) {
                finalWssCallback.onSocketMessage(message);
            }
        };
        return callback;
    }

    /**
     * Every socketcraft log call goes to the method of the same name on the given interface, with
     * the same arguments.
     */
    private SCLogCatInterface getLogcatImpl(final WssLogcatInterface finalLogcatImpl) {

        SCLogCatInterface logCatInterface = new SCLogCatInterface() {

            @Override
            public void info(String tag, String content) {
                finalLogcatImpl.info(tag,content);
            }

            @Override
            public void verbose(String tag, String content) {
                finalLogcatImpl.verbose(tag,content);
            }

            @Override
            public void debug(String tag, String content) {
                finalLogcatImpl.debug(tag,content);
            }

            @Override
            public void warn(String tag, String content) {
                finalLogcatImpl.warn(tag,content);
            }

            @Override
            public void warn(String tag, Throwable tr) {
                finalLogcatImpl.warn(tag,tr);
            }

            @Override
            public void warn(String tag, String content, Throwable tr) {
                finalLogcatImpl.warn(tag,content,tr);
            }

            @Override
            public void error(String tag, String content) {
                finalLogcatImpl.error(tag,content);
            }

            @Override
            public void error(String tag, Throwable tr) {
                finalLogcatImpl.error(tag,tr);
            }

            @Override
            public void error(String tag, String content, Throwable tr) {
                finalLogcatImpl.error(tag,content,tr);
            }

            @Override
            public void printInfo(String tag, String info) {
                finalLogcatImpl.printInfo(tag,info);
            }

            @Override
            public void printError(String tag, Throwable e) {
                finalLogcatImpl.printError(tag,e);
            }
        };
        return logCatInterface;
    }

    /**
     * Object's default text followed by "/enableQuic=true" or "/enableQuic=false".
     */
    @Override
    public String toString() {
        return super.toString()+"/"+"enableQuic="+enableQuic;
    }
}
