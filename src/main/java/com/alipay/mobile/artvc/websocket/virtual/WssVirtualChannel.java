/*
 * Presents one or more inner WebSocket channels from WssChannelFactory as a single channel: the
 * first inner channel to connect is kept, and its events are relayed to an outer callback. Each
 * inner event is posted to handlerWrapper, so wsIndex, wssChannel, wsConnList and mState change
 * only on that handler's thread; connect, the two send methods and disconnect check that they run
 * there. While connecting (state NEW), each inner callback is bound to a slot in wsConnList. A
 * close or error in that phase is forwarded only once every slot has failed. After a slot is
 * chosen, only that slot's events pass, each gated by checkState.
 */
package com.alipay.mobile.artvc.websocket.virtual;

import com.alipay.mobile.artvc.log.Log;
import com.alipay.mobile.artvc.utilities.HandlerWrapper;
import com.alipay.mobile.artvc.utils.ToolSet;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class WssVirtualChannel implements IWebSocketChannelInterface {

    private static final String TAG = "WssVirtualChannel";
    /**
     * LogI, LogD and LogV print only when this is true; LogW always prints.
     */
    private static final boolean debugLog = false;

    /**
     * Outer listener; inner callbacks read this field when each posted task runs, not when the
     * event arrives.
     */
    private WssCallbackInterface callback;

    private WssChannelFactory factory;

    /**
     * -1 means no slot is chosen yet; otherwise it is the slot index of the chosen inner channel.
     */
    private Integer wsIndex = -1; // 此属性只能运行于指定线程，否则多线程不安全。
    /**
     * Chosen inner channel, null until a slot reports connected.
     */
    private IWebSocketChannelInterface wssChannel = null;
    /**
     * Pending attempts while connecting; a failed slot is set to null rather than removed, so
     * indexes stay stable, and the list is emptied once a slot is chosen.
     */
    private List<IWebSocketChannelInterface> wsConnList;
    /**
     * Number of parallel attempts built by createWssChannel; with 1 there is a single slot, index
     * 0.
     */
    private int firstConnectingNum = 1;

    private String mServerAddr = "";
    private WebSocketConnectionState mState;
    private HandlerWrapper handlerWrapper;
    private boolean enableQuic;
    private boolean isAlipayWss;
    private static final int STEP_CONNECT = 1;
    private static final int STEP_SEND = 2;
    private static final int STEP_MSG = 3;
    private static final int STEP_DISCONNECT = 4;
    private static final int STEP_ERROR = 5;
    private static final int STEP_CLOSE = 6;

    /**
     * The factory and flags are assigned before createWssChannel because it reads them to build
     * the first attempt.
     */
    public WssVirtualChannel(String serverAddr, HandlerWrapper handlerWrapper, WssCallbackInterface callback, boolean enableQuic, boolean isAlipayWss) {
        this.enableQuic = enableQuic;
        this.handlerWrapper = handlerWrapper;
        this.factory = new WssChannelFactory();
        this.isAlipayWss = isAlipayWss;
        this.callback = callback;
        createWssChannel(callback, serverAddr);
    }

    public void clear(){
        LogD("WssVirtualChannel","clear");
        // The inner callbacks read this field on each event, so this no-op silences current
        // channels as well as those built later by the reconnect path in connect().
        callback=new WssCallbackInterface() {
            public void onSocketConnected() {
            }
            public void onSocketMessage(ByteBuffer byteBuffer) {
            }
            public void onSocketMessage(String message) {
            }
            public void onSocketClose(WssCloseReasonType code, String msg) {
            }
            public void onSocketError(String message) {
            }
            public void onError(int errorCode, String errMsg, WssCondition con) {
            }
        };
    }

    /**
     * Resets the chosen index and sets state NEW, then builds a fresh list and hands one new
     * callback per slot to factory.createAndConnect; delivery to the outer listener still goes
     * through the callback field.
     */
    private void createWssChannel(WssCallbackInterface callback, String serverAddr) {
        LogD("WssVirtualChannel","createWssChannel addr="+serverAddr);
        mServerAddr = serverAddr;
        wsIndex = -1;
        mState = WebSocketConnectionState.NEW;
        wsConnList = new ArrayList<>();
        wsConnList.clear();
        for (int i = 0; i < firstConnectingNum; ++i) {
            // Copied into a local so the anonymous callback captures this slot's own position.
            int index = i;
            // Each callback keeps the list it was built with, so late events from an earlier
            // attempt set touch that old list, not one created by a later reconnect.
            wsConnList.add(factory.createAndConnect(getWsCallback(index, callback, wsConnList), mServerAddr, enableQuic, isAlipayWss));
            LogD("WssVirtualChannel","wsConnList.add "+wsConnList.get(index));
        }
    }

    public String getServerAddr() {
        return mServerAddr;
    }

    /**
     * Every method posts its work to handlerWrapper, so state is changed on one thread, in the
     * order events were posted.
     */
    private WssCallbackInterface getWsCallback(int index, WssCallbackInterface callback, List<IWebSocketChannelInterface> wsConnList) {
        return new WssCallbackInterface() {
            @Override
            public void onSocketConnected() {
                handlerWrapper.post(new Runnable() {
                    @Override
                    public void run() {
                        LogV(TAG, "onSocketConnected " + index);
                        // The first slot to connect wins; for any later slot chooseThisConnection
                        // changes nothing, and the index check below drops the event.
                        chooseThisConnection(index, wsConnList);
                        if (wsIndex != index) {
                            return;
                        }
                        LogV(TAG, "onSocketOpen USE " + index);
                        // STEP_CONNECT passes in any state except CONNECTED.
                        ToolSet.assertTrue(checkState(STEP_CONNECT), "onSocketConnected");//检查onSocketOpen的时候当前状态必须在STEP_CONNECTING过程中，否则就是异常
                        mState = WebSocketConnectionState.CONNECTED;
                        WssVirtualChannel.this.callback.onSocketConnected();
                    }
                });
            }

            @Override
            public void onSocketMessage(ByteBuffer byteBuffer) {
                handlerWrapper.post(new Runnable() {
                    @Override
                    public void run() {
                        if (byteBuffer == null) {
                            return;
                        }
                        // This also drops messages that arrive before any slot is chosen, while
                        // wsIndex is still -1.
                        if (wsIndex != index) {
                            return;
                        }
                        // Messages are forwarded only while CONNECTED; otherwise the task asserts
                        // and drops the message.
                        boolean checkOK = checkState(STEP_MSG);
                        ToolSet.assertTrue(checkOK, "onSocketMessage binary");
                        if (!checkOK) return;
                        LogI(TAG, "onSocketMessage byteBuffer");
                        WssVirtualChannel.this.callback.onSocketMessage(byteBuffer);
                    }
                });
            }

            @Override
            public void onSocketMessage(String message) {
                handlerWrapper.post(new Runnable() {
                    @Override
                    public void run() {
                        if (wsIndex != index) {
                            return;
                        }
                        LogV(TAG, "onSocketMessage, " + message);
                        boolean checkOK = checkState(STEP_MSG);
                        ToolSet.assertTrue(checkOK, "onSocketMessage");
                        if (!checkOK) return;
                        WssVirtualChannel.this.callback.onSocketMessage(message);
                    }
                });
            }

            @Override
            public void onSocketClose(WssCloseReasonType code, String msg) {
                handlerWrapper.post(new Runnable() {
                    @Override
                    public void run() {
                        // While NEW, the failing slot is nulled and the close is forwarded only
                        // when no slot remains; e.g. with two slots, slot 0 closing returns early
                        // and slot 1 closing then forwards. After a choice the list is empty, so
                        // the set is skipped and isConnectingFail reports failure at once.
                        if (isConnecting()) {
                            if (!wsConnList.isEmpty()) wsConnList.set(index, null);
                            if (!isConnectingFail(wsConnList)) {
                                return;
                            }
                        } else {
                            // Outside the connecting phase, only the chosen slot's close counts.
                            if (wsIndex != index) {
                                return;
                            }
                        }
                        LogV(TAG, "onSocketClose code=" + code + " msg=" + msg);
                        // Fails only when already CLOSED, so a second close is not forwarded;
                        // checkState skips its assertion for that case.
                        boolean checkOK = checkState(STEP_CLOSE);
                        if (!checkOK) return;
                        mState = WebSocketConnectionState.CLOSED;
                        WssVirtualChannel.this.callback.onSocketClose(code, msg);
                    }
                });
            }

            @Override
            public void onSocketError(String message) {
                handlerWrapper.post(new Runnable() {
                    @Override
                    public void run() {
                        // Same connecting-phase rule as onSocketClose, applied to errors.
                        if (isConnecting()) {
                            if (!wsConnList.isEmpty()) wsConnList.set(index, null);
                            if (!isConnectingFail(wsConnList)) {
                                return;
                            }
                        } else {
                            if (wsIndex != index) {
                                return;
                            }
                        }
                        LogV(TAG, "onSocketError " + message);
                        // Fails only when already ERROR, so repeated errors are not forwarded
                        // twice.
                        boolean checkOK = checkState(STEP_ERROR);
                        if (!checkOK) return;
                        mState = WebSocketConnectionState.ERROR;
                        WssVirtualChannel.this.callback.onSocketError(message);
                    }
                });
            }

            @Override
            public void onError(int errorCode, String errMsg, WssCondition condition) {
                handlerWrapper.post(new Runnable() {
                    @Override
                    public void run() {
                        // Passes for the chosen slot, or for slot 0 before any choice; with
                        // several attempts, pre-choice errors from other slots are not passed on.
                        if ((wsIndex == -1 && index == 0) || wsIndex == index) {
                            LogV(TAG, "onError");
                            // Forwarded for every condition, before the state is updated.
                            WssVirtualChannel.this.callback.onError(errorCode, errMsg, condition); // 直接传递
                            switch (condition) {
                                case ERROR_NO_RETRY:
                                    // The state becomes ERROR directly, so the outer listener gets
                                    // no onSocketError for this condition.
                                    mState = WebSocketConnectionState.ERROR;
                                    break;
                                case ERROR_CAN_RETRY:
                                    String msg = "onError:" + "errCode=" + errorCode + ",errMsg=" + errMsg
                                            + ",con=" + condition;
                                    // Calls this listener's own onSocketError, which posts another
                                    // task; that task applies the connecting and chosen-slot
                                    // rules, then sets ERROR.
                                    onSocketError(msg);
                                    break;
                            }
                        }
                    }
                });
            }
            public @Override
            String toString() {
                // Appends the slot index so log lines identify the attempt.
                return super.toString() + ",index=" + index;
            }
        };
    }

    /**
     * Returns true when no slot is still non-null, an empty list included; asserts that the state
     * is NEW.
     */
    private boolean isConnectingFail(final List<IWebSocketChannelInterface> wsConnList) {
        boolean ret = true;
        LogD(TAG,"isConnectingFail");
        ToolSet.assertTrue(isConnecting(), "isConnectingFail:isConnecting");
        for (IWebSocketChannelInterface i : wsConnList) {
            if (i != null) ret = false;
        }
        LogD(TAG,"isConnectingFail "+ret);
        return ret;
    }

    /**
     * Works only while wsIndex is -1: it keeps this slot's channel, disconnects every other
     * pending slot and empties the list, so later calls return without changes.
     */
    private void chooseThisConnection(int index, final List<IWebSocketChannelInterface> wsConnList) {
        if (wsIndex != -1) {
            LogD(TAG,"chooseThisConnection:drop "+index);
            return;
        }
        LogI(TAG,"chooseThisConnection idx=" +index);
        wsIndex = index;
        wssChannel = wsConnList.get(index);
        for (IWebSocketChannelInterface i : wsConnList) {
            if (i != wssChannel && i != null) {
                i.disconnect();
            }
        }
        wsConnList.clear();
    }

    @Override
    public void connect() {
        LogI(TAG, "connect wss");
        ToolSet.checkOnHandlerThread(handlerWrapper);
        if (!checkState(STEP_CONNECT)) {
            LogD(TAG, "Connect error:WebSocket is already connected.");
            return;
        }
        if (wssChannel == null && mState != WebSocketConnectionState.NEW) { // 重连的情况
            createWssChannel(callback, mServerAddr);
        } else if (wssChannel == null) {
            LogD(TAG, "connect:wssChannel == null");
        } else {
            // wsIndex is kept, so the chosen slot's next connected event passes the index check; a
            // close during this phase meets an empty list and is forwarded at once.
            mState = WebSocketConnectionState.NEW;
            wssChannel.connect();
        }
    }

    @Override
    public boolean sendMessage(String msg) {
        ToolSet.assertTrue(msg != null, "sendMessage");
        LogI(TAG, "sendMessage " + msg + " mState=" + mState);
        ToolSet.checkOnHandlerThread(handlerWrapper);
        boolean ret = false;
        if (wssChannel == null) {
            LogW(TAG, "wssChannel == null");
        } else {
            ret = wssChannel.sendMessage(msg);
            // 状态检查
            ToolSet.assertTrue(checkState(STEP_SEND), "sendMessage error in state=" + mState + ";msg=" + msg);
            LogI(TAG, "sendMessage ret=" + ret);
        }
        return ret;
    }

    @Override
    public boolean sendByteMessage(byte[] data) {
        ToolSet.assertTrue(data != null, "sendByteMessage");
        LogI(TAG, "sendByteMessage data.len=" + (data == null ? null : data.length));
        ToolSet.checkOnHandlerThread(handlerWrapper);
        boolean ret = true;
        if (wssChannel == null) {
            LogW(TAG, "wssChannel == null");
            ret = false;
        } else {
            ret = wssChannel.sendByteMessage(data);
            ToolSet.assertTrue(checkState(STEP_SEND), "sendMessage error in state=" + mState);
        }
        return ret;
    }
    @Override
    public void disconnect() {
        LogI(TAG, "disconnect");
        ToolSet.checkOnHandlerThread(handlerWrapper);
        if (wsConnList != null) {
            for (IWebSocketChannelInterface conn : wsConnList) {
                if (conn != null) conn.disconnect();
            }
        }
        mState = WebSocketConnectionState.CLOSED;
        if (wssChannel == null) {
            LogI(TAG, "wssChannel == null");
        } else {
            wssChannel.disconnect();
        }
    }

    public boolean isDisconnected() {
        return mState == WebSocketConnectionState.ERROR || mState == WebSocketConnectionState.CLOSED;
    }

    public boolean isConnected() {
        return mState == WebSocketConnectionState.CONNECTED;
    }

    /**
     * NEW covers both a fresh attempt set and a chosen channel that is reconnecting.
     */
    public boolean isConnecting() {
        return mState == WebSocketConnectionState.NEW;
    }

    /**
     * Maps each step to the states where it is allowed. It asserts on failure, except for a close
     * while already CLOSED or an error while already ERROR, which return false without asserting.
     * An unknown step returns false and asserts.
     */
    private boolean checkState(int step) {
        boolean ok = false;
        LogD(TAG, "checkState step=" + step + " mState=" + mState);
        switch (step) {
            case STEP_CONNECT: // 重连或不是CONNECTED状态
                ok = (mState != WebSocketConnectionState.CONNECTED);
                break;
            case STEP_SEND:
                ok = (mState == WebSocketConnectionState.CONNECTED); // 只要STEP_CONNECTED就可以send
                break;
            case STEP_MSG:
                ok = (mState == WebSocketConnectionState.CONNECTED);
                break;
            case STEP_DISCONNECT:
                ok = (mState == WebSocketConnectionState.CONNECTED || mState == WebSocketConnectionState.ERROR);
                break;
            case STEP_ERROR:
                ok = mState != WebSocketConnectionState.ERROR; // 已Error就不Error了
                break;
            case STEP_CLOSE:
                ok = mState != WebSocketConnectionState.CLOSED; // 已Close就不Close了
                break;
        }
        if (!((step == STEP_CLOSE && mState == WebSocketConnectionState.CLOSED) ||
                step == STEP_ERROR && mState == WebSocketConnectionState.ERROR)) {
            ToolSet.assertTrue(ok, "checkState ret=" + ok + ";mState=" + mState + ";step=" + step);
        }
        LogD(TAG, "checkState ret=" + ok + ";mState=" + mState + ";step=" + step);
        return ok;
    }

    /**
     * Logging wrappers; only LogW ignores debugLog.
     */
    private void LogI(String tag, String msg) {
        if(debugLog)Log.I(tag, msg);
    }
    private void LogW(String tag, String msg) {
        Log.W(tag, msg);
    }
    private void LogD(String tag, String msg) {
        if(debugLog) Log.D(tag, msg);
    }
    private void LogV(String tag, String msg) {
        if(debugLog)Log.V(tag, msg);
    }

    @Override
    public String toString() {
        // Diagnostic dump of the state, address, attempt count, chosen index and chosen channel.
        return "this={" + super.toString() + "}" + "," +
                "mState=" + mState + " serverAddr=" + mServerAddr + " firstConnectingNum=" + firstConnectingNum +
                " wsIndex=" + wsIndex + " wssChannel={" + wssChannel + "}";
    }

    /**
     * NEW stands for both "not started" and "connecting"; isConnecting() tests for it.
     */
    private enum WebSocketConnectionState {
        NEW,
        CONNECTED,
        CLOSED,
        ERROR,
    }
}
