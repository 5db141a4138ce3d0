/*
 * Carries the signaling protocol of a room session over a single virtual WebSocket channel, using
 * a handler thread for almost all of its state. Public request methods turn their request objects
 * into JSON through ProtocolUtils and post sending to that thread. Each sent message that wants a
 * reply is cached by requestId, and messages that cannot go out are queued for resending on the
 * next connect. Replies and server notifications come back through a WssCallbackInterface, are
 * inflated when binary, de-duplicated and dispatched by opcmd to signalReceiver, and notifications
 * are acknowledged. Connection failures trigger timed retries, or a fallback from the gray or QUIC
 * address to the default online address.
 */
package com.alipay.mobile.artvc.websocket;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.artvc.config.ConfigManager;
import com.alipay.mobile.artvc.config.GrayServerConfig;
import com.alipay.mobile.artvc.config.SignalingChannelExperiment;
import com.alipay.mobile.artvc.dragonfly.transfer.DeviceHeartbeatReq;
import com.alipay.mobile.artvc.dragonfly.transfer.DeviceHeartbeatResp;
import com.alipay.mobile.artvc.dragonfly.transfer.DeviceRegisterReq;
import com.alipay.mobile.artvc.dragonfly.transfer.DeviceRegisterResp;
import com.alipay.mobile.artvc.dragonfly.transfer.EventReportResp;
import com.alipay.mobile.artvc.dragonfly.transfer.OnlineDevicesReq;
import com.alipay.mobile.artvc.dragonfly.transfer.OnlineDevicesResp;
import com.alipay.mobile.artvc.dragonfly.transfer.RoomCodeReq;
import com.alipay.mobile.artvc.dragonfly.transfer.RoomCodeResp;
import com.alipay.mobile.artvc.dragonfly.transfer.RoomInfoReq;
import com.alipay.mobile.artvc.dragonfly.transfer.RoomInfoResp;
import com.alipay.mobile.artvc.log.Log;
import com.alipay.mobile.artvc.params.AckReqInfo;
import com.alipay.mobile.artvc.params.BaseResponseInfo;
import com.alipay.mobile.artvc.params.BaseStreamResponseInfo;
import com.alipay.mobile.artvc.params.CreateRoomReqInfo;
import com.alipay.mobile.artvc.params.CreateRoomRespInfo;
import com.alipay.mobile.artvc.params.EventReportReqInfo;
import com.alipay.mobile.artvc.params.FeedInfo;
import com.alipay.mobile.artvc.params.HeartbeatReqInfo;
import com.alipay.mobile.artvc.params.InviteNotifyInfo;
import com.alipay.mobile.artvc.params.InviteReqInfo;
import com.alipay.mobile.artvc.params.JoinRoomReqInfo;
import com.alipay.mobile.artvc.params.JoinRoomRespInfo;
import com.alipay.mobile.artvc.params.LeaveRoomReqInfo;
import com.alipay.mobile.artvc.params.Msg4Receive;
import com.alipay.mobile.artvc.params.Msg4SendReqInfo;
import com.alipay.mobile.artvc.params.P2PInfo;
import com.alipay.mobile.artvc.params.ParticipantInfo;
import com.alipay.mobile.artvc.params.PublishReqInfo;
import com.alipay.mobile.artvc.params.PublishRespInfo;
import com.alipay.mobile.artvc.params.QualityReportReqInfo;
import com.alipay.mobile.artvc.params.ReplyOfInviteNotifyInfo;
import com.alipay.mobile.artvc.params.ReplyOfInviteReqInfo;
import com.alipay.mobile.artvc.params.SubscribeReqInfo;
import com.alipay.mobile.artvc.params.SubscribeRespInfo;
import com.alipay.mobile.artvc.params.TimeReportReqInfo;
import com.alipay.mobile.artvc.params.UnpublishReqInfo;
import com.alipay.mobile.artvc.params.UnsubscribeReqInfo;
import com.alipay.mobile.artvc.params.UserEventReportNotifyInfo;
import com.alipay.mobile.artvc.report.ReportManager;
import com.alipay.mobile.artvc.report.params.WssBuildLinkReportInfo;
import com.alipay.mobile.artvc.statistic.global.SGRoomReporter;
import com.alipay.mobile.artvc.statistic.global.StatsGlobalReportManager;
import com.alipay.mobile.artvc.transfer.OpcmdsUtil;
import com.alipay.mobile.artvc.transfer.SignalSender;
import com.alipay.mobile.artvc.utilities.HandlerWrapper;
import com.alipay.mobile.artvc.utilities.ServerAddressUtility;
import com.alipay.mobile.artvc.utils.InfoManager;
import com.alipay.mobile.artvc.utils.ToolSet;
import com.alipay.mobile.artvc.websocket.virtual.WssCallbackInterface;
import com.alipay.mobile.artvc.websocket.virtual.WssCloseReasonType;
import com.alipay.mobile.artvc.websocket.virtual.WssVirtualChannel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * Every field below is meant to be read and written on the handler thread behind handlerWrapper;
 * public methods reach it by posting Runnables, except the static config helpers, the constructor
 * and the work that subscribe and customRequest do on the caller's thread.
 */
public class WebSocketProcessor extends SignalSender {
    private static final String STATIC_TAG = "WebSocketProcessor";

    /**
     * Shared by all instances and registered with ConfigManager only once, by the first instance
     * that starts on the default online address.
     */
    private static GrayServerConfig grayServerConfig = null;

    /**
     * Set from create-room and join-room replies; notifications whose sessionId differs from it
     * are dropped, and acks and queued heartbeats carry it. Volatile so other threads read the
     * latest value.
     */
    private volatile String currentSessionId = null;
    private String mServerAddr = ServerAddressUtility.SERVER_ONLINE;
    /**
     * The current connection, or null before the first connect and after disconnect; a new
     * instance replaces it whenever startConnectionSocket decides a new link is needed.
     */
    private WssVirtualChannel wssChannelVirtual = null;

    private HandlerWrapper handlerWrapper = null;

    /**
     * Sent messages that expect a reply, keyed by the decimal string of their requestId; reply
     * handlers look up the original request here to check its opcmd or read its msgId, and
     * handleRecvMsg removes the entry after dispatch.
     */
    private LinkedHashMap<String,String> msgMap = new LinkedHashMap<String,String>();
    /**
     * Messages that could not be written to the channel, in send order; resendMsg drains it from
     * the front after a connect, and createRoom and joinRoom empty it before sending.
     */
    private final ArrayList<String> msgRetry = new ArrayList<String>();
    /**
     * Upper bound on msgRetry; once 1024 entries are queued, further unsent messages are only
     * logged and dropped.
     */
    private final int msgRetry_SIZE_MAX = 1024;

    private final int CONNECT_RETRY_TIMES = 3;
    private final int RETRY_INTERVAL = 2000;
    /**
     * Counts down from CONNECT_RETRY_TIMES as tryToReconnect schedules retries and is set back to
     * the full value on every successful connect; sendMessage only starts a connection itself when
     * this is at the full value or at zero.
     */
    private int currentRetryTimes = CONNECT_RETRY_TIMES;
    /**
     * Guards the retry-exhausted error so signalReceiver.onError is called once per failure
     * streak; cleared again on connect.
     */
    private boolean isSocketError = false;
    /**
     * Together with lastRetryAddr, lets sendMessage skip starting a new link if one to the same
     * address was started less than RETRY_INTERVAL ms ago.
     */
    private long lastRetryTime = -1;
    private String lastRetryAddr = "";

    /**
     * Set by startConnectionSocket and reset to -1 once reportWssLink has reported; -1 means no
     * link timing is pending.
     */
    private long wssBuildLinkTimeCostBegin = -1; // wss建链时间统计

    private ReportManager reportManager = null;
    
    private static SignalingChannelExperiment signalingChannelExperiment = null;

    /**
     * Sliding window of the most recent incoming requestIds, capped at 500 by isDuplicate, so a
     * message the server delivers twice is dispatched only once.
     */
    private ArrayList<Long> requestIdQueue = new ArrayList<Long>(501);

    /**
     * Null until changeServerAddr decides; afterwards true means the link runs over QUIC, and it
     * can later turn false when resetToOnline degrades to the online address.
     */
    private Boolean enableQuic = null;

    /**
     * Adds the last four digits of the creation time in ms, so log lines from several instances
     * can be told apart, e.g. a time ending in 123456 gives the suffix 3456.
     */
    private final String TAG = "WebSocketProcessor" + System.currentTimeMillis() % 10000L;

    /**
     * A null address fails the assertion and the default online address stays in place;
     * changeServerAddr runs before handlerWrapper is stored because it only touches config and
     * address fields.
     */
    public WebSocketProcessor(String inputServerAddr, Boolean enableQuic, HandlerWrapper handlerWrapper) {
        Log.D(TAG, "WebSocketProcessor init,serverAddr=" + inputServerAddr+" ,enableQuic="+enableQuic);
        this.inputServerAddr = inputServerAddr;
        this.enableQuic = enableQuic;
        ToolSet.assertTrue((inputServerAddr != null), "WebSocketProcessor serverAddr!=null");
        if(inputServerAddr != null){
            mServerAddr = inputServerAddr;
        }
        // May replace mServerAddr with the gray or QUIC address and always leaves enableQuic
        // non-null.
        changeServerAddr();//maybe reset to gray addr here

        this.handlerWrapper = handlerWrapper;

        // Fires only when the link has not connected within the experiment's timeout; it drops the
        // QUIC link and falls back to the online address, and does nothing for non-QUIC links or
        // when degradation is off.
        timeoutRunnable = handlerWrapper.createRunnableWrapper(new Runnable() {
            @Override
            public void run() {
                Log.D(TAG, "timeoutRunnable enableQuic=" + WebSocketProcessor.this.enableQuic);
                if (WebSocketProcessor.this.enableQuic != null && WebSocketProcessor.this.enableQuic == true){
                    if (enableQuicDegradation == true){
                        if (wssChannelVirtual != null){
                            wssChannelVirtual.disconnect();
                        }
                        resetToOnline("timeoutRunnable");
                    }
                }
            }
        });
    }

    /**
     * Set only by close; once true, resetToOnline and tryToReconnect no longer start new
     * connections.
     */
    private boolean isClosed = false;
    /**
     * Cached copy of the common-config flag, read lazily by canUseAlipayWss and cleared by
     * cleanWssConfig so the next call rereads ConfigManager.
     */
    private static Boolean isAlipayWssChannelConfigStatic = null;

    public static synchronized void cleanWssConfig(){
        isAlipayWssChannelConfigStatic = null;
    }

    /**
     * Returns the cached config flag, forced to false when ToolSet.isSocketcraftExists() reports
     * false, so a true config alone is not enough. Synchronized because the cache is static and
     * shared between instances.
     */
    public static synchronized boolean canUseAlipayWss(){
        if (isAlipayWssChannelConfigStatic == null){
            isAlipayWssChannelConfigStatic = ConfigManager.getInstance().getCommonConfig().alipayWssChannel;
        }
        boolean alipayWssChannelConfig = isAlipayWssChannelConfigStatic;

        boolean alipayWssEnable = alipayWssChannelConfig;
        if (ToolSet.isSocketcraftExists() == false){
            Log.D(STATIC_TAG, "no socketcraft");
            alipayWssEnable = false;
        }

        return alipayWssEnable;
    }

    /**
     * Work is posted, so it runs after any tasks already queued on the handler thread. It stops
     * retries, degradation and the pending timeout, but leaves the current channel as it is.
     */
    @Override
    public void close() {
        Log.W("event@sig", "close");
        handlerWrapper.post(new Runnable() {
            @Override
            public void run() {
                Log.W("event@sig", "close inner");
                isClosed = true;
                handlerWrapper.removeCallbacks(timeoutRunnable);
                inputServerAddr = "";
            }
        });
            }

    /**
     * Runs on the handler thread: when called from elsewhere it posts itself and returns, so the
     * teardown always happens there. A channel that already reports disconnected is left
     * referenced and is not cleared.
     */
    @Override
    public void disconnect() {
        if(isOnNetworkThread() == false){
        handlerWrapper.post(new Runnable() {
            @Override
            public void run() {
                    disconnect();
            }
        });
            return;
        }

        Log.I(TAG, "disconnect");

        // Cancelled first so the degradation timeout cannot fire for a link that is being torn
        // down.
        handlerWrapper.removeCallbacks(timeoutRunnable);

        if(wssChannelVirtual != null){
            if(wssChannelVirtual.isDisconnected() == false){
                wssChannelVirtual.disconnect();
                wssChannelVirtual.clear();
                wssChannelVirtual = null;
            }
        }
    }

    /**
     * Posted so the connection is started on the handler thread; nothing happens while a channel
     * exists that is connected or still connecting.
     */
    @Override
    public void connect() {
        Log.I(TAG, "connect");
        handlerWrapper.post(new Runnable() {
            @Override
            public void run() {

                if(ToolSet.isStrEmpty(mServerAddr) == true){
                    Log.I(TAG, "connect mServerAddr invalid");
                    return;
                }

                boolean isNeedStart = needStartConnection();
                if(isNeedStart == true){
                    startConnectionSocket();
                }
            }
        });
    }

    private void changeServerAddr(){
        boolean isOnline = ServerAddressUtility.SERVER_ONLINE.equals(mServerAddr);
        // Only the default online address is eligible for the gray switch; a custom address passed
        // to the constructor is kept as is.
        if(isOnline == true){//online
            //gray gateway
            if(grayServerConfig == null){
                Log.I(TAG, "regist GrayServerConfig");
                grayServerConfig = new GrayServerConfig();
                ConfigManager.getInstance().registerSubConfig(grayServerConfig);
            }

            boolean gray = grayServerConfig.enable;
            InfoManager.getInstance().put("grayV",""+gray);
            Log.I(TAG, "gray="+gray);


            // Choosing the gray address also forces QUIC off, so the QUIC branch below is skipped
            // even when enableQuic was null.
            if(gray == true){
                mServerAddr = "wss://artvcroom-gray.alipay.com/ws";
                Log.I(TAG, "mServerAddr reset to Gray="+mServerAddr);
                enableQuic = false;
            }
        }


        // Registered once and shared; its isOverQuic flag and its quicTimeoutDegradeIntervalSec
        // value drive QUIC selection and the degradation timeout.
        if (signalingChannelExperiment == null){
            signalingChannelExperiment = new SignalingChannelExperiment();
            ConfigManager.getInstance().registerSubConfig(signalingChannelExperiment);
        }
        boolean isOverQuic = signalingChannelExperiment.isOverQuic;

        // A null enableQuic means the caller left the choice to config: QUIC is used only if the
        // experiment enables it, the address is still the online one and canUseAlipayWss is true.
        // Example: online address, gray off, isOverQuic true, library present gives true and
        // switches to the fixed QUIC address.
        if (enableQuic == null){
            Log.D(TAG, "isOverQuic=" + isOverQuic+" ServerAddressUtility.SERVER_ONLINE="+ServerAddressUtility.SERVER_ONLINE);
            enableQuic = isOverQuic && ServerAddressUtility.SERVER_ONLINE.equals(mServerAddr);
            enableQuic = enableQuic && canUseAlipayWss();


            if(enableQuic == true){//如果配置了开启quic，则gray寻址失效，quic走线上，暂时写死寻址地址
                mServerAddr = "wss://mrtc-super.alipay.com/ws";
                Log.I(TAG, "mServerAddr reset to quic="+mServerAddr);
            }
        }else{
            // An explicit true from the caller is kept, but asserts when canUseAlipayWss is false.
            if(enableQuic == true){
                boolean canUseAlipayWss = canUseAlipayWss();
                if (canUseAlipayWss == false){
                    ToolSet.assertTrue(false, "cannot use sockcraft, so Cannot use quic");
                }
            }
        }

        Log.I(TAG, "changeServerAddr enableQuic=" + enableQuic+" mServerAddr=" + mServerAddr);
    }

    /**
     * Clearing msgRetry drops any requests still queued from an earlier session, so only the new
     * room request and what follows are resent after a connect.
     */
    @Override
    public void createRoom(final CreateRoomReqInfo reqInfo) {
        handlerWrapper.post(new Runnable() {
            @Override
            public void run() {
                String req = ProtocolUtils.convertCreateRoomReqInfo(reqInfo);
                msgRetry.clear();
                sendMessage(req);
            }
        });
    }

    @Override
    public void joinRoom(final JoinRoomReqInfo info) {
        handlerWrapper.post(new Runnable() {
            @Override
            public void run() {
                String req = ProtocolUtils.convertJoinRoomReqInfo(info);
                msgRetry.clear();
                sendMessage(req);
            }
        });
    }

    @Override
    public void leaveRoom(final LeaveRoomReqInfo info) {
        handlerWrapper.post(new Runnable() {
            @Override
            public void run() {
                Log.W("event@sig", "leaveroom");
                    String req = ProtocolUtils.convertLeaveRoomReqInfo(info);
                    sendMessage(req);
            }
        });
    }

    @Override
    public void publish(final PublishReqInfo info) {
        handlerWrapper.post(new Runnable() {
            @Override
            public void run() {
                String req = ProtocolUtils.convertPublishReqInfo(info);
                sendMessage(req);
            }
        });
    }

    /**
     * The message is built on the caller's thread so its requestId can be returned at once; the
     * same id later keys the reply in msgMap.
     */
    @Override
    public long subscribe(final SubscribeReqInfo info) {
        final ProtocalMessage protocalMessage = ProtocolUtils.convertSubscribeReqInfo(info);
        handlerWrapper.post(new Runnable() {
            @Override
            public void run() {
                sendMessage(protocalMessage.msg);
            }
        });
        return protocalMessage.requestId;
    }

    @Override
    public void transferP2PInfo(final P2PInfo info) {
        handlerWrapper.post(new Runnable() {
            @Override
            public void run() {
                String req = ProtocolUtils.convertP2PInfo(info);
                sendMessage(req);
            }
        });
    }

    @Override
    public void unpublish(final UnpublishReqInfo reqInfo) {
        handlerWrapper.post(new Runnable() {
            @Override
            public void run() {
                String req = ProtocolUtils.convertUnpublishReqInfo(reqInfo);
                sendMessage(req);
            }
        });
    }

    @Override
    public void unsubscribe(final UnsubscribeReqInfo reqInfo) {
        handlerWrapper.post(new Runnable() {
            @Override
            public void run() {
                String req = ProtocolUtils.convertUnsubscribeReqInfo(reqInfo);
                sendMessage(req);
            }
        });
    }

    /**
     * Heartbeats are cached for their reply but never queued in msgRetry when sending fails.
     */
    @Override
    public void heartbeat(final HeartbeatReqInfo info) {
        handlerWrapper.post(new Runnable() {
            @Override
            public void run() {
                String req = ProtocolUtils.convertHeartbeatReqInfo(info);
                sendMessage(req, true, true);
            }
        });
    }

    @Override
    public void qualityStatistic(final QualityReportReqInfo info) {
        handlerWrapper.post(new Runnable() {
            @Override
            public void run() {
                String req = ProtocolUtils.convertQualityReportReqInfo(info);
                sendMessage(req);
            }
        });
    }

    @Override
    public void timeStatistic(final TimeReportReqInfo info) {
        handlerWrapper.post(new Runnable() {
            @Override
            public void run() {
                String req = ProtocolUtils.convertTimeReportReqInfo(info);
                sendMessage(req);
            }
        });
    }
    
    @Override
    public void invite(final InviteReqInfo info) {
        handlerWrapper.post(new Runnable() {
            @Override
            public void run() {
                String req = ProtocolUtils.convertInviteReqInfo(info);
                sendMessage(req);
            }
        });
    }
    
    @Override
    public void replayOfInvite(final ReplyOfInviteReqInfo info) {
        handlerWrapper.post(new Runnable() {
            @Override
            public void run() {
                String req = ProtocolUtils.convertReplyOfInviteReqInfo(info);
                sendMessage(req);
            }
        });
    }

    @Override
    public void sendMessage(final Msg4SendReqInfo info) {
        handlerWrapper.post(new Runnable() {
            @Override
            public void run() {
                String req = ProtocolUtils.convertMsg4SendReqInfo(info);
                sendMessage(req);
            }
        });
    }

    @Override
    public void eventReport(final EventReportReqInfo info) {
        Log.D(TAG, "eventReport " + info);

        handlerWrapper.post(new Runnable() {
            @Override
            public void run() {
                String req = ProtocolUtils.convertToEventReportReq(info);
                sendMessage(req);
            }
        });
    }

    @Override
    public void setReportManager(ReportManager reportManager) {
        this.reportManager = reportManager;
    }

    @Override
    public void deviceRegister(final DeviceRegisterReq info) {
        handlerWrapper.post(new Runnable() {
            @Override
            public void run() {
                String req = ProtocolUtils.convertDeviceRegisterReq(info);
                sendMessage(req);
            }
        });
    }

    @Override
    public void deviceHeartbeat(final DeviceHeartbeatReq info) {
        handlerWrapper.post(new Runnable() {
            @Override
            public void run() {
                String req = ProtocolUtils.convertDeviceHeartbeatReq(info);
                sendMessage(req);
            }
        });
    }

    @Override
    public void getOnlineDevices(final OnlineDevicesReq info) {
        handlerWrapper.post(new Runnable() {
            @Override
            public void run() {
                String req = ProtocolUtils.convertOnlineDevicesReq(info);
                sendMessage(req);
            }
        });

    }

    @Override
    public void getRoomCode(final RoomCodeReq info) {
        handlerWrapper.post(new Runnable() {
            @Override
            public void run() {
                String req = ProtocolUtils.convertRoomCodeReq(info);
                sendMessage(req);
            }
        });

    }

    @Override
    public void getRoomInfo(final RoomInfoReq info) {
        handlerWrapper.post(new Runnable() {
            @Override
            public void run() {
                String req = ProtocolUtils.convertRoomInfoReq(info);
                sendMessage(req);
            }
        });

    }

    /**
     * Like subscribe, builds the message synchronously and returns its requestId, read back by
     * parsing the JSON; a reply for it arrives through recvCustomRawResp with the same id.
     */
    @Override
    public long customRequest(int opcmd, String v, JSONObject extInfo) {
        final String msg = ProtocolUtils.convertCustomReq(opcmd,v,extInfo);
        handlerWrapper.post(new Runnable() {
            @Override
            public void run() {
                sendMessage(msg);
            }
        });

        return getRequestId(msg);
    }

    /**
     * Returns 0 when the message does not parse to an object or has no requestId field, because
     * getLongValue yields 0 for a missing key.
     */
    private long getRequestId(String msg){
        JSONObject object = JSON.parseObject(msg);
        if(object == null){
            return 0;
        }
        long requestId = object.getLongValue("requestId");
        return requestId;
    }

    /**
     * Static, so it applies to every instance; when false, a QUIC link is never degraded by
     * timeout or by close/error.
     */
    private static boolean enableQuicDegradation = true;
    /**
     * Returns true only when it has started a new connection to the online address, so its callers
     * can skip their own retry. The gray case is checked first; the QUIC case also sets enableQuic
     * to false, so a second call finds neither case and returns false. Nothing happens after
     * close.
     */
    private boolean resetToOnline(String description){

        boolean isDegraded = false;

        Log.I(TAG, "resetToOnline description="+description);
        //gray to online
        if("wss://artvcroom-gray.alipay.com/ws".equals(mServerAddr) == true && isClosed == false){
            Log.I(TAG, "use grayAddr,reset to online");
            mServerAddr = ServerAddressUtility.SERVER_ONLINE;
            startConnectionSocket();
            isDegraded = true;
            Log.D(TAG,"isDegraded:2");
            return isDegraded;
        }

        //quic to online
        if(enableQuic == true && "wss://mrtc-super.alipay.com/ws".equals(mServerAddr) == true && isClosed == false){
            if (enableQuicDegradation == false){
                return false;
            }
            mServerAddr = ServerAddressUtility.SERVER_ONLINE;
            enableQuic =false;
            startConnectionSocket();
            isDegraded = true;
            Log.D(TAG,"isDegraded:1");

            // Only the first degradation is recorded, so the reason in the global room reporter
            // stays the one that triggered the fallback.
            if (StatsGlobalReportManager.getInstance().roomReporter.isDegraded == null || StatsGlobalReportManager.getInstance().roomReporter.isDegraded == false){
                StatsGlobalReportManager.getInstance().roomReporter.isDegraded = true;
                StatsGlobalReportManager.getInstance().roomReporter.quicDegradedReason = description;
            }
            return isDegraded;
        }

        return isDegraded;
    }


    /**
     * Returns true for an id already in the window; otherwise records it, evicting the oldest when
     * more than 500 are held, e.g. the 501st new id pushes out the first.
     */
    private boolean isDuplicate(long requestId){
        if (requestIdQueue.contains(requestId)){
            Log.I(TAG, "isDuplicate requestId="+requestId);
            return true;
        } else {
            Log.I(TAG, "is not isDuplicate requestId="+requestId);
        }
        requestIdQueue.add(requestId);
        if (requestIdQueue.size() > 500) {
            requestIdQueue.remove(0);
        }
        return false;
    }
    
    /**
     * Parsing and dispatch are posted to the handler thread so they share state with the senders.
     * Any exception, such as a message without opcmd failing on unboxing, is caught and logged,
     * and that message is then neither removed from msgMap nor acknowledged.
     */
    public void handleRecvMsg(final String message) {
        handlerWrapper.post(new Runnable(){
            @Override
            public void run() {
                Log.D(TAG, "handleRecvMsg message="+message);
                try {
                    // Without a receiver the message is dropped before de-duplication, so its
                    // requestId is not recorded.
                    if (signalReceiver == null) {
                        Log.D(TAG, "handleRecvMsg signalReceiver is null");
                        return;
                    }

                    JSONObject object = JSON.parseObject(message);
                    int opcmd = object.getInteger("opcmd");

                    boolean needAck = false;
                    long requestId = object.getLongValue("requestId");
                    // The duplicate check comes before dispatch and before the ack, so a repeated
                    // delivery is neither handled nor acknowledged again.
                    if (isDuplicate(requestId)){
                        Log.I(TAG, "isDuplicate msg="+message);
                        return;
                    }

                    // Reply opcodes go to handlers that confirm the cached request; notification
                    // opcodes set needAck and go to handlers that check the session.
                    if (1070 == opcmd) {// EventReportResp
                        handlerEventReportReply(message);
                    } else if(1258 == opcmd){//UserEventReportNotifyInfo
                        handleUserEventReportNotify(message);
                    } else if (1002 == opcmd) {// 创建房间
                        handleCreateRoomReply(message);
                    }else if (1004 == opcmd) {// 加入房间
                        handleJoinRoomReply(message);
                    }else if (1006 == opcmd) {// 离开房间
                        handleLeaveRoomReply(message);
                    }else if (1008 == opcmd) {// 上行流
                        handlePublishReply(message);
                    }else if (1010 == opcmd) {// 下行流
                        handleSubscribeReply(message);
                    }else if (1012 == opcmd) {// 发送P2P
                        handleTransferP2PInfoReply(message);
                    }else if (1014 == opcmd) {// 删除上行流
                        handleUnpublishReply(message);
                    }else if (1016 == opcmd) {// 删除下行流
                        handleUnsubscribeReply(message);
                    }else if (1018 == opcmd) {// 心跳
                        handleHeartbeatReply(message);
                    }else if (1022 == opcmd) {// 质量统计
                        handleQualityStatisticReply(message);
                    }else if (1024 == opcmd) {// 结点联通性统计
                        handleTimeStatisticReply(message);
                    }else if (1026 == opcmd) {// invite
                        handleInviteReply(message);
                    }else if (1028 == opcmd) {// 对invite回复
                        handleReplyOfInviteReply(message);
                    }else if (1238 == opcmd) {// inviteNotify
                        handleInviteNotify(message);
                    }else if (1222 == opcmd) {// 已在房间的流
                        needAck = true;
                        handleOtherUsers(message);
                    }else if (1224 == opcmd) {// newUser
                        needAck = true;
                        handleNewUser(message);
                    }else if (1226 == opcmd) {// new publisher
                        needAck = true;
                        handleNewPublisher(message);
                    }else if (1228 == opcmd) {// P2P信息
                        needAck = true;
                        handleP2PInfo(message);
                    }else if (1230 == opcmd) {// 取消发布流
                        needAck = true;
                        handleCancelPublish(message);
                    }else if (1232 == opcmd) {// 新的订阅流
                        needAck = true;
                        handleNewSubscribe(message);
                    }else if (1234 == opcmd) {// 用户离开
                        needAck = true;
                        handleUserLeaves(message);
                    }else if (1236 == opcmd) {// 取消订阅流
                        needAck = true;
                        handleCancelSubscribe(message);
                    }else if (1240 == opcmd) {// reply of inviteNotify
                        needAck = true;
                        handleReplyOfInviteNotify(message);
                    }else if (1202 == opcmd) {
                        handleDeviceRegisterResponse(message);
                    }else if (1204 == opcmd) {
                        handleDeviceHeartbeatResponse(message);
                    }else if (1206 == opcmd) {
                        handleOnlineDevideResponse(message);
                    }else if (1208 == opcmd) {
                        handleRoomCodeResponse(message);
                    }else if (1210 == opcmd) {
                        handleRoomInfoResponse(message);
                    }else if (1242 == opcmd) {
                        needAck = true;
                        handleMsgNotify(message);
                    }else if (1030 == opcmd) {
                        handleMsgResponse(message);
                    }else if (1244 == opcmd) {// 录制完成上报
                        needAck = true;
                        handleRecordFinish(message);
                    }else if(OpcmdsUtil.isOpcmdExist(opcmd) == false){
                        handleCustomRawResp(message);
                    }

                    // Removal happens after dispatch because the reply handlers read the original
                    // request from msgMap through getReqMsgOpcmd; removing first would make them
                    // all see -1 and drop the reply.
                    removeMsg(requestId);

                    // Only the notification types flagged above are acknowledged, using the
                    // requestId the server sent.
                    if (needAck){
                        ack(requestId);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.E(TAG, "handleRecvMsg msg = " + message);
                    Log.E(TAG, "handleRecvMsg exp=" + e.toString());
                }
            }
        });
    }

    /**
     * 上报事件
     */
    private void handlerEventReportReply(String message) {
        // Like the other reply handlers, it forwards only when the request cached under this
        // requestId had the matching opcmd, so a reply whose request is no longer in msgMap is
        // dropped.
        int opcmd = getReqMsgOpcmd(message);
        if (1070 == opcmd) {// EventReport

            EventReportResp info = ProtocolUtils.convertToEventReportResp(message);
            signalReceiver.recvEventReoprtReply(info);
        }
    }

    /**
     * A notification with an empty sessionId, or one for another session, is dropped.
     */
    private void handleUserEventReportNotify(String message){
        UserEventReportNotifyInfo info = ProtocolUtils.convertToUserEventReportNotifyInfo(message);

        if (!ToolSet.isStrEmpty(info.sessionId)) {
            if (info.sessionId.equals(currentSessionId)) {
                signalReceiver.recvUserEventReportNotify(info);
            }
        }
    }

    /**
     * Besides forwarding, the reply sets currentSessionId, which later notifications and acks
     * depend on; the join reply below does the same.
     */
    private void handleCreateRoomReply(String message) {
        int opcmd = getReqMsgOpcmd(message);
        if (1001 == opcmd) {// CreateRoomByPublish

            CreateRoomRespInfo info = ProtocolUtils.convertToCreateRoomRespInfo(message);
            currentSessionId = info.sessionId;

            signalReceiver.recvCreateRoomReply(info);
        }
    }
    private void handleJoinRoomReply(String message) {
        int opcmd = getReqMsgOpcmd(message);
        if (1003 == opcmd) { //JoinRoom
            JoinRoomRespInfo info = ProtocolUtils.convertToJoinRoomRespInfo(message);
            currentSessionId = info.sessionId;
            signalReceiver.recvJoinRoomReply(info);
        }
    }
    private void handleLeaveRoomReply(String message) {
        int opcmd = getReqMsgOpcmd(message);
        if (1005 == opcmd) {// LeaveRoom
            BaseResponseInfo info = ProtocolUtils.convertToBaseResponseInfo(message);
            signalReceiver.recvLeaveRoomReply(info);
        }
    }
    private void handlePublishReply(String message) {
        int opcmd = getReqMsgOpcmd(message);
        if (1007 == opcmd) {// Publish
            PublishRespInfo info = ProtocolUtils.convertToPublishRespInfo(message);
            signalReceiver.recvPublishReply(info);
        }
    }
    private void handleSubscribeReply(String message) {
        int opcmd = getReqMsgOpcmd(message);
        if (1009 == opcmd) {// subscribe
            SubscribeRespInfo info = ProtocolUtils.convertToSubscribeRespInfo(message);
            signalReceiver.recvSubscribeReply(info);
        }
    }
    private void handleTransferP2PInfoReply(String message) {
        int opcmd = getReqMsgOpcmd(message);
        if (1011 == opcmd) {// transferP2PInfo
            BaseStreamResponseInfo info = ProtocolUtils.convertToBaseStreamResponseInfo(message);
            signalReceiver.recvTransferP2PInfoReply(info);
        }
    }
    private void handleUnpublishReply(String message) {
        int opcmd = getReqMsgOpcmd(message);
        if (1013 == opcmd) {// unpublish
            BaseStreamResponseInfo info = ProtocolUtils.convertToBaseStreamResponseInfo(message);
            signalReceiver.recvUnpublishReply(info);
        }
    }
    private void handleUnsubscribeReply(String message) {
        int opcmd = getReqMsgOpcmd(message);
        if (1015 == opcmd) {// unsubscribe
            BaseStreamResponseInfo info = ProtocolUtils.convertToBaseStreamResponseInfo(message);
            signalReceiver.recvUnsubscribeReply(info);
        }
    }
    private void handleHeartbeatReply(String message) {
        int opcmd = getReqMsgOpcmd(message);
        if (1017 == opcmd) {// heartbeat
            BaseResponseInfo info = ProtocolUtils.convertToBaseResponseInfo(message);
            signalReceiver.recvHeartbeatReply(info);
        }
    }
    private void handleQualityStatisticReply(String message) {
        int opcmd = getReqMsgOpcmd(message);
        if (1021 == opcmd) {// qualityStatistic
            BaseStreamResponseInfo info = ProtocolUtils.convertToBaseStreamResponseInfo(message);
            signalReceiver.recvQualityStatisticReply(info);
        }
    }
    private void handleTimeStatisticReply(String message) {
        int opcmd = getReqMsgOpcmd(message);
        if (1023 == opcmd) {// timeStatistic
            BaseStreamResponseInfo info = ProtocolUtils.convertToBaseStreamResponseInfo(message);
            signalReceiver.recvTimeStatisticReply(info);
        }
    }
    /**
     * Reply 1026 is accepted only for a cached request with opcmd 1025; inviteId is parsed from
     * the reply only when the base info converted to non-null, otherwise null is passed on.
     */
    private void handleInviteReply(String message) {
        int opcmd = getReqMsgOpcmd(message);
        if (1025 == opcmd) {
            String inviteId = null;
            BaseResponseInfo info = ProtocolUtils.convertToBaseResponseInfo(message);
            if(info != null){
                JSONObject object = JSON.parseObject(message);
                inviteId = object.getString("inviteId");
            }
            signalReceiver.recvInviteReply(info, inviteId);
        }
    }
    private void handleReplyOfInviteReply(String message) {
        int opcmd = getReqMsgOpcmd(message);
        if (1027 == opcmd) {
            String inviteId = null;
            BaseResponseInfo info = ProtocolUtils.convertToBaseResponseInfo(message);
            if(info != null){
                JSONObject object = JSON.parseObject(message);
                inviteId = object.getString("inviteId");
            }
            signalReceiver.recvReplyOfInviteReply(info, inviteId);
        }
    }

    /**
     * Posted again so the ack is sent after the current dispatch finishes. It is sent with
     * needRetry false, so it is neither cached in msgMap nor queued in msgRetry if the channel is
     * down.
     */
    private void ack(final long requestId){
        handlerWrapper.post(new Runnable() {
            @Override
            public void run() {
                AckReqInfo info = new AckReqInfo();
                info.ackRequestId = requestId;
                info.sessionId = currentSessionId;
                String ack = ProtocolUtils.convertAckReqInfo(info);
                sendMessage(ack,false);
            }
        });
    }

    /**
     * Builds one ParticipantInfo per entry of participants, each with its published feeds and the
     * feeds it subscribes to; the participants, publish and subscribe arrays are all read without
     * null checks.
     */
    private void handleOtherUsers(String message){
        JSONObject object = JSON.parseObject(message);
        List<ParticipantInfo> participantInfoList = new ArrayList<>();
        if (isMessageValid(object)) {
            JSONArray arrays = object.getJSONArray("participants");
            for (int i = 0; i < arrays.size(); i++) {
                ParticipantInfo participantInfo = new ParticipantInfo();
                participantInfo.uid = arrays.getJSONObject(i).getString("uid");
                participantInfo.userType = arrays.getJSONObject(i).getIntValue("userType");
                JSONArray publishArrays = arrays.getJSONObject(i).getJSONArray("publish");
                // Published feeds take their uid from the participant itself, while subscribed
                // feeds below take theirs from feedUid, the owner of the feed.
                for (int j = 0; j < publishArrays.size(); j++) {
                    JSONObject element = publishArrays.getJSONObject(j);
                    FeedInfo feedInfo = new FeedInfo(participantInfo.uid, element.getString("feedId"), element.getString("tag"), ToolSet.StringToVideoSource(element.getString("mediaSource")));
                    participantInfo.feedList.add(feedInfo);
                }

                JSONArray subscribeArrays = arrays.getJSONObject(i).getJSONArray("subscribe");
                for (int j = 0; j < subscribeArrays.size(); j++) {
                    JSONObject element = subscribeArrays.getJSONObject(j);
                    FeedInfo feedInfo = new FeedInfo(element.getString("feedUid"), element.getString("feedId"), element.getString("tag"), ToolSet.StringToVideoSource(element.getString("mediaSource")));
                    participantInfo.subscribeIdList.add(feedInfo);
                }
                participantInfoList.add(participantInfo);
            }
            signalReceiver.recvParticipantsInfoNotify(participantInfoList);
        }
    }
    /**
     * Forwards the joining participant's uid, userType and extra string as read from the message,
     * only for the current session.
     */
    private void handleNewUser(String message) {
        JSONObject object = JSON.parseObject(message);
        if (isMessageValid(object)) {
            String participant = object.getString("participant");
            int userType =object.getIntValue("userType");
            String extra = object.getString("extra");
            signalReceiver.recvNewParticipantNotify(participant, userType, extra);
        }
    }
    /**
     * If the feed object cannot be read, the error is logged and the receiver still gets a call,
     * with null.
     */
    private void handleNewPublisher(String message) {
        JSONObject object = JSON.parseObject(message);
        if (isMessageValid(object)) {
            FeedInfo info = null;
            try {
                JSONObject feed = object.getJSONObject("feed");
                info = new FeedInfo(feed);
            } catch (Exception e) {
                Log.E(TAG, "handleNewPublisher, " + e.getMessage());
            }
            signalReceiver.recvNewPublisherNotify(info);
        }
    }
    private void handleP2PInfo(String message) {
        JSONObject object = JSON.parseObject(message);
        if (isMessageValid(object)) {
            P2PInfo info = ProtocolUtils.convertToP2PInfo(object);
            signalReceiver.recvP2PInfoNotify(info);
        }
    }
    /**
     * On any read error the FeedInfo is replaced with null before it is forwarded, so the receiver
     * must accept a null feed.
     */
    private void handleCancelPublish(String message) {
        JSONObject object = JSON.parseObject(message);
        if (isMessageValid(object)) {
            FeedInfo info = new FeedInfo();
            try {
                JSONObject feed = object.getJSONObject("feed");
                info.uid = feed.getString("uid");
                info.feedId = feed.getString("feedId");
                info.userType = feed.getIntValue("userType");
            } catch (Exception e) {
                Log.E(TAG, "handleCancelPublish, " + e.getMessage());
                info = null;
            }
            signalReceiver.recvCancelPublisherNotify(info);
        }
    }

    /**
     * Any read failure resets all three values, so the receiver gets null, 0 and null rather than
     * a partly filled result.
     */
    private void handleNewSubscribe(String message) {
        JSONObject object = JSON.parseObject(message);
        if (isMessageValid(object)) {
            String subscriber = null;
            int userType = 0;
            FeedInfo feedInfo = new FeedInfo();
            try {
                 subscriber = object.getString("subscriber");
                 userType = object.getIntValue("userType");
                 JSONObject feed = object.getJSONObject("feed");
                 feedInfo.uid = feed.getString("uid");
                 feedInfo.feedId = feed.getString("feedId");
            } catch (Exception e) {
                subscriber = null;
                userType = 0;
                feedInfo = null;
                Log.E(TAG, "handleNewSubscribe, " + e.getMessage());
            }
            signalReceiver.recvNewSubscriberNotify(subscriber, userType, feedInfo);
        }
    }
    /**
     * A read failure is logged and the receiver still gets null, 0 and 0.
     */
    private void handleUserLeaves(String message) {
        JSONObject object = JSON.parseObject(message);
        if (isMessageValid(object)) {
            String participant=null;
            int exitType = 0;
            int userType = 0;
            try {
                participant = object.getString("participant");
                exitType = object.getIntValue("exitType");
                userType = object.getIntValue("userType");
            } catch (Exception e) {
                Log.E(TAG, "handleUserLeaves, " + e.getMessage());
                participant = null;
                exitType = 0;
                userType = 0;
            }
            signalReceiver.recvLeaveRoomParticipantNotify(participant, exitType, userType);
        }
    }
    /**
     * Unlike the handlers above, a read failure here is ignored, so the receiver gets whatever
     * fields were set before the exception.
     */
    private void handleCancelSubscribe(String message) {
        JSONObject object = JSON.parseObject(message);
        if (isMessageValid(object)) {
            String unsubscriber = null;
            int userType = 0;
            FeedInfo feedInfo = new FeedInfo();
            try {
                 unsubscriber = object.getString("unsubscriber");
                 userType = object.getIntValue("userType");
                 JSONObject feed = object.getJSONObject("feed");
                 feedInfo.uid = feed.getString("uid");
                 feedInfo.feedId = feed.getString("feedId");
            } catch (Exception e) {

            }
            signalReceiver.recvCancelSubscribeNotify(unsubscriber, userType, feedInfo);
        }
    }
    /**
     * Forwarded without the session check, since an invitation can arrive before any room is
     * joined.
     */
    private void handleInviteNotify(String message) {
        InviteNotifyInfo info = ProtocolUtils.convertToInviteNotifyInfo(message);
        signalReceiver.recvInviteNotify(info);
    }

    /**
     * The inviteInfo block is optional; when it is absent, audioEnable and videoEnable keep the
     * defaults of ReplyOfInviteNotifyInfo.
     */
    private void handleReplyOfInviteNotify(String message) {
        JSONObject object = JSON.parseObject(message);
        if (isMessageValid(object)) {
            ReplyOfInviteNotifyInfo info = new ReplyOfInviteNotifyInfo();
            info.roomId = object.getString("roomId");
            info.invitee = object.getString("invitee");
            info.reply = object.getIntValue("reply");
            info.inviteTaskId = object.getString("inviteId");
            JSONObject inviteInfoJson = object.getJSONObject("inviteInfo");
            if(inviteInfoJson != null){
                // Only the value 1 counts as enabled; 0, any other number or a missing key gives
                // false.
                info.audioEnable = inviteInfoJson.getIntValue("audioEnable") == 1;
                info.videoEnable = inviteInfoJson.getIntValue("videoEnable") == 1;
            }
            signalReceiver.recvReplyOfInviteNotify(info);
        }
    }

    /**
     * A missing msgId or timestamp reads as 0 through getLongValue.
     */
    private void handleMsgNotify(String message) {
        JSONObject object = JSON.parseObject(message);
        if (isMessageValid(object)) {
            Msg4Receive info = new Msg4Receive();
            info.msg = object.getString("msg");
            info.user = object.getString("uid");
            info.msgId = object.getLongValue("msgId");
            info.timestamp = object.getLongValue("timestamp");

            signalReceiver.recvMsgNotify(info);
        }
    }

    /**
     * The msgId comes from the cached outgoing request, not the reply, and is -1 when that request
     * is not in msgMap.
     */
    private void handleMsgResponse(String message) {
        int opcmd = getReqMsgOpcmd(message);
        if (1029 == opcmd) {// sendMsg(上行)response
            BaseResponseInfo info = ProtocolUtils.convertToBaseResponseInfo(message);
            long msgId = getMsgId(message);
            signalReceiver.recvMsgSendReply(info, msgId);
        }
    }

    private void handleRecordFinish(String message) {
        JSONObject object = JSON.parseObject(message);
        if (isMessageValid(object)) {
            String recordId = object.getString("recordId");
            signalReceiver.recvRecordFinishNotify(recordId);
        }
    }

    /**
     * An opcmd of -1 means no request with this requestId is cached in msgMap, so the message was
     * not one of our own requests and is dropped.
     */
    private void handleCustomRawResp(String message){
        JSONObject object = JSON.parseObject(message);
        int opcmd = getReqMsgOpcmd(message);
        if(opcmd != -1){//这个是我们发出去，并且需要服务端应答的消息
            long requestId = object.getLongValue("requestId");
            signalReceiver.recvCustomRawResp(requestId, opcmd, object);
        }else{
            Log.W(TAG, "handleCustomRawResp drop=" + message);
            //丢弃，此opcmd并不是我们发出去要求服务端回复的
        }
    }

    private void handleDeviceRegisterResponse(String message) {
        int opcmd = getReqMsgOpcmd(message);
        if (1201 == opcmd) {// DeviceRegisterResp
            DeviceRegisterResp resp = ProtocolUtils.convertToDeviceRegisterResp(message);
            signalReceiver.recvDeviceRegisterReply(resp);
        }
    }

    private void handleDeviceHeartbeatResponse(String message) {
        int opcmd = getReqMsgOpcmd(message);
        if (1203 == opcmd) {// DeviceHeartbeatResp
            DeviceHeartbeatResp resp = ProtocolUtils.convertToDeviceHeartbeatResp(message);
            signalReceiver.recvDeviceHeartbeatReply(resp);
        }
    }

    private void handleOnlineDevideResponse(String message) {
        int opcmd = getReqMsgOpcmd(message);
        if (1205 == opcmd) {// OnlineDevicesResp
            OnlineDevicesResp resp = ProtocolUtils.convertToOnlineDevicesResp(message);
            signalReceiver.recvOnlineDevices(resp);
        }
    }

    private void handleRoomCodeResponse(String message) {
        int opcmd = getReqMsgOpcmd(message);
        if (1207 == opcmd) {// Room code response
            RoomCodeResp resp = ProtocolUtils.convertToRoomCodeResp(message);
            signalReceiver.recvRoomCode(resp);
        }
    }

    private void handleRoomInfoResponse(String message) {
        int opcmd = getReqMsgOpcmd(message);
        if (1209 == opcmd) {// Room info response
            RoomInfoResp resp = ProtocolUtils.convertToRoomInfoResp(message);
            signalReceiver.recvRoomInfo(resp);
        }
    }

    /**
     * True only when the message carries a sessionId equal to currentSessionId; before any create
     * or join reply, currentSessionId is null and every notification fails this check. Any
     * exception counts as invalid.
     */
    private boolean isMessageValid(JSONObject object) {
        boolean result = false;
        try {
            String sessionId = object.getString("sessionId");
            if (sessionId != null) {
                result = sessionId.equals(currentSessionId);
            }
        } catch (Exception e) {
        }
        return  result;
    }

    /**
     * A second message with the same requestId overwrites the first.
     */
    private void addMsgToQueue(long requestId,String msg){
        msgMap.put(String.valueOf(requestId),msg);
    }

    private void removeMsg(long requestId) {
        if (msgMap.containsKey(String.valueOf(requestId))) {
            msgMap.remove(String.valueOf(requestId));
        }
    }

    private String getMsg(long requestId){
        if (msgMap.containsKey(String.valueOf(requestId))) {
            return msgMap.get(String.valueOf(requestId));
        }
        return null;
    }

    /**
     * Sends queued messages in order and stops at the first failure, leaving it and everything
     * after it queued, so order is kept for the next connect.
     */
    private void resendMsg() {
        Iterator<String> iterator = msgRetry.iterator();
        while (iterator.hasNext()) {
            String msg = iterator.next();
            Log.I(TAG, "resendMsg:" + msg);
            if(sendMessageOverConnectionInner(msg) == true){
                iterator.remove();
            } else {
                Log.W(TAG, "resend fail");
                break;
            }
        }
    }

    /**
     * Sends with caching and queueing on failure, the path used by ordinary requests.
     */
    private void sendMessage(String msg){
        sendMessage(msg, true);
    }

    private void sendMessage(String msg,boolean needRetry) {
        sendMessage(msg, needRetry, false);
    }

    /**
     * Order: cache the request, maybe start a connection, try to write, and on failure queue it.
     * When the queue was empty and the session is in a room, a fresh heartbeat is queued first so
     * it is resent ahead of the message after reconnecting.
     */
    private void sendMessage(String msg,boolean needRetry, boolean isHeartBeat) {
        Log.D(TAG , "sendMessage msg="+msg+" needCache="+needRetry+" heart="+isHeartBeat);
        if (msg != null) {

            // Caches by requestId so the reply can be matched; acks skip this by passing needRetry
            // false.
            if (needRetry) {
                long requestId = JSON.parseObject(msg).getLongValue("requestId");
                addMsgToQueue(requestId, msg);
            }

            boolean isNeedStart = needStartConnection();
            if (isNeedStart == true) {
                // While a retry scheduled by tryToReconnect is pending (count between 1 and 2),
                // the send does not start its own connection. Example: count 2 skips, count 3 or 0
                // may start.
                if (currentRetryTimes <= 0 || currentRetryTimes == CONNECT_RETRY_TIMES) {
                    // Throttles repeated starts: same address and less than 2000 ms since the last
                    // start means none is made.
                    if (lastRetryAddr.equals(mServerAddr) &&
                            lastRetryTime != -1 && System.currentTimeMillis() - lastRetryTime < RETRY_INTERVAL) {
                        Log.D(TAG , "RETRY_INTERVAL limit");
                    } else {
                        startConnectionSocket();
                    }
                } else {
                    Log.D(TAG , "in retry or isfirst " + currentRetryTimes);
                }
            }
            // A link that is still connecting cannot take the message, so it goes to msgRetry and
            // goes out through resendMsg on connect.
            boolean canSend = canSendMessage();
            boolean isSendMsgOK = false;

            if(canSend == true){
                Log.D(TAG , "canSendMessage");
                isSendMsgOK = sendMessageOverConnection(msg);
            }

            if (isSendMsgOK == false) {
                Log.I(TAG, "sendMessage cannot");
                if (msgRetry.size() == 0) {
                    if (isInRoom) {
                        final HeartbeatReqInfo info = new HeartbeatReqInfo();
                        info.sessionId = currentSessionId;

                        String heartbeatMsg = ProtocolUtils.convertHeartbeatReqInfo(info);

                        if(msgRetry.size()<msgRetry_SIZE_MAX){
                            msgRetry.add(heartbeatMsg);
                        }else{
                            Log.W(TAG, "msgRetry_SIZE_MAX limit!");
                        }
                    }
                }
                // A failed heartbeat is not queued, as the block above already queues a heartbeat
                // when needed.
                if (!isHeartBeat) {
                    if(msgRetry.size()<msgRetry_SIZE_MAX){
                        msgRetry.add(msg);
                    }else{
                        Log.W(TAG, "msgRetry_SIZE_MAX limit!");
                    }
                }
            }
        }else{
            Log.D(TAG , "sendMessage failed with msg == null");
        }
    }

    @Override
    public boolean canSendMessage(){
        boolean isNeedStart = wssChannelVirtual != null && wssChannelVirtual.isConnected();
        return isNeedStart;
    }

    /**
     * A link is needed when there is no channel, or when it is disconnected and not already
     * connecting; a channel in progress is left alone to avoid parallel connects.
     */
    private boolean needStartConnection(){
        boolean isNeedStart = wssChannelVirtual == null ||(wssChannelVirtual.isDisconnected() == true && wssChannelVirtual.isConnecting() == false);
        Log.I(TAG, "needStartConnection "+isNeedStart+" wssChannelVirtual="+wssChannelVirtual);
        return isNeedStart;
    }

    /**
     * Records the attempt for the throttle in sendMessage, marks the first connect start in the
     * global room reporter, then creates the channel and schedules the degradation timeout.
     */
    private void startConnectionSocket(){
        Log.I(TAG, "startConnectionSocket mServerAddr="+mServerAddr);

        lastRetryTime = System.currentTimeMillis();
        lastRetryAddr = mServerAddr;

        if (StatsGlobalReportManager.isInvalid(StatsGlobalReportManager.getInstance().roomReporter.fstWssSucBT) ){
            StatsGlobalReportManager.getInstance().roomReporter.fstWssSucBT = System.currentTimeMillis();
        }

        // A live link already on the wanted address is kept and no timeout is scheduled; one on
        // another address is replaced.
        if(wssChannelVirtual != null  && wssChannelVirtual.isConnected() == true){
            if(wssChannelVirtual.getServerAddr().equals(mServerAddr)){
                Log.W(TAG, "no need to create startConnectionSocket wss="+wssChannelVirtual);
                return;
            }
        }

        wssBuildLinkTimeCostBegin = System.currentTimeMillis();
        ToolSet.assertTrue(enableQuic != null, "enableQuic != null");
        // Relies on changeServerAddr having set enableQuic, and passes the current library check
        // so the channel can choose its transport.
        wssChannelVirtual = new WssVirtualChannel(mServerAddr, handlerWrapper,getWssCallbackInterface(), enableQuic, canUseAlipayWss());

        // The delay is the experiment's value in seconds times 1000, e.g. 5 gives 5000 ms;
        // connect, close, error and disconnect all remove it.
        handlerWrapper.postDelayed(timeoutRunnable, signalingChannelExperiment.quicTimeoutDegradeIntervalSec * 1000);
    }

    /**
     * Created in the constructor and reused, so each removeCallbacks call cancels every pending
     * run of it.
     */
    private HandlerWrapper.HandlerWrapperRunnable timeoutRunnable = null;

    private boolean sendMessageOverConnection(String msg){
        Log.I(TAG, "sendMessageOverConnection msg="+msg);
        boolean result = sendMessageOverConnectionInner(msg);
        return result;
    }

    /**
     * Returns false instead of throwing when there is no channel, which makes the caller queue the
     * message.
     */
    private boolean sendMessageOverConnectionInner(String msg){
        ToolSet.assertTrue(wssChannelVirtual != null, "wssChannelVirtual != null");
        return wssChannelVirtual != null ? wssChannelVirtual.sendMessage(msg):false;
    }

    /**
     * Inflates a zlib stream in 1024-byte chunks. Errors are logged and rethrown as IOException.
     */
    public byte[] decompress(byte[] dataByte) throws IOException {
        // Reads 1024 bytes at a time until the stream ends; a zero count means the inflater needs
        // more input or a dictionary, so the loop stops instead of spinning and returns what it
        // has.
        Inflater inflater = new Inflater();
        inflater.setInput(dataByte);
        //声明一个OutputStream对象
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        try{
            while (!inflater.finished()){
                int count = inflater.inflate(buffer);
                //输出到byteoutputStream
                if (count == 0){
                    // Without this break, truncated input would keep inflate returning 0 and the
                    // loop would never end.
                    break;
                }
                out.write(buffer, 0, count);
            }
            inflater.end();
        } catch (Exception e) {
            Log.E(TAG, "decompress:" + e.getMessage());
            e.printStackTrace();
            throw new IOException(e);
        } finally {
            out.close();
        }
        return out.toByteArray();
    }

    /**
     * Deflates the whole input in one pass and returns the zlib bytes, the counterpart to
     * decompress.
     */
    public byte[] compress(byte[] dataByte) throws IOException {
        Deflater compresser = new Deflater();
        compresser.setInput(dataByte);
        // finish() must come before the loop, otherwise deflate keeps buffering and finished()
        // never turns true.
        compresser.finish();

        ByteArrayOutputStream out = new ByteArrayOutputStream();

        byte[] buffer = new byte[1024];
        try{
            while (!compresser.finished()) {
                int length = compresser.deflate(buffer);
                out.write(buffer, 0, length);
            }
            compresser.end();
        } finally {
            out.close();
        }
        return out.toByteArray();
    }

    /**
     * 发送的请求包可以从msgMap里找到对应的原样包
     * -1为找不到，可能被删除了包
     */
    private int getReqMsgOpcmd(String message){
        // The reply carries the requestId of our request; the opcmd is read from the cached copy
        // of that request, not from the reply.
        long requestId = JSON.parseObject(message).getLongValue("requestId");
        String msg = getMsg(requestId);
        int opcmd = -1;
        if (msg != null) {
            try {
                opcmd = JSON.parseObject(msg).getInteger("opcmd");
            } catch (Exception e) {

            }
        }
        return opcmd;
    }

    /**
     * Returns -1 when the request is not cached or cannot be parsed; a cached request without
     * msgId gives 0.
     */
    private long getMsgId(String message){
        long requestId = JSON.parseObject(message).getLongValue("requestId");
        String msg = getMsg(requestId);
        long msgId = -1;
        if (msg != null) {
            try {
                msgId = JSON.parseObject(msg).getLongValue("msgId");
            } catch (Exception e) {

            }
        }
        return msgId;
    }

    /**
     * Makes reportWssLink report only once per instance, whatever happens to later links.
     */
    private boolean isWssLinkReported = false;

    /**
     * Each new channel gets its own callback object, but all of them act on this processor's
     * shared fields.
     */
    private WssCallbackInterface getWssCallbackInterface(){
    	return new WssCallbackInterface() {
			
			@Override
			public void onSocketConnected() {
				
				Log.D(TAG, "onWebSocketConnected");

                // Moves the global establish status forward only from its initial state, so a
                // reconnect does not overwrite a later status.
                if(StatsGlobalReportManager.getInstance().roomReporter.mrtcCallEstablishStatus == SGRoomReporter.MRTCCallEstablishStatus.MRTCCallEstablishStatusInit){
                    StatsGlobalReportManager.getInstance().roomReporter.mrtcCallEstablishStatus = SGRoomReporter.MRTCCallEstablishStatus.MRTCCallEstablishStatusWSSConnected;
                }

                // Cancels the degradation timeout before the receiver check, so a link that has
                // connected never falls back on timeout.
                handlerWrapper.removeCallbacks(timeoutRunnable);
                isSocketError = false;

                if(signalReceiver == null){
					Log.I(TAG, "onSocketConnected wss已经过期");
					return;
				}
				
				if(StatsGlobalReportManager.isInvalid(StatsGlobalReportManager.getInstance().roomReporter.fstWssSucT)){
					StatsGlobalReportManager.getInstance().roomReporter.fstWssSucT =  System.currentTimeMillis();
				}


                Log.I("stats|wssConnected", System.currentTimeMillis() + "");
                
                isSocketError = false;
                
                // The link time is reported only while no retry is pending and a timing is still
                // open; reportWssLink itself reports only once.
                if (currentRetryTimes == CONNECT_RETRY_TIMES) {
                    if (wssBuildLinkTimeCostBegin != -1) {
                        reportWssLink(SocketCode.SOCKET_CONNECTED.value, "");
                    }
                }
                
                // Resetting before resendMsg means a send failure during resend uses the full
                // retry budget.
                currentRetryTimes = CONNECT_RETRY_TIMES;
                resendMsg();
            }
			
			@Override
			public void onSocketClose(WssCloseReasonType type, String msg) {
				Log.D(TAG, "onWebSocketClose, " + type + ", " + msg);
				// Removes the timeout and reports the link result first; then an available
				// fallback to the online address takes the place of a normal retry.
				handlerWrapper.removeCallbacks(timeoutRunnable);
                reportWssLink(SocketCode.SOCKET_CLOSE.value, msg+";"+"code="+type);

                if(signalReceiver == null){
					Log.I(TAG, "onSocketClose wss已经过期");
					return;
				}

                if(resetToOnline("onSocketClose")){
                    return;
                }


				tryToReconnect(WssCallbackInterface.SocketCode.SOCKET_CLOSE.value, msg+";"+"code="+type);
			}
			
			@Override
			public void onSocketMessage(ByteBuffer message) {
				
				if(signalReceiver == null){
					Log.I(TAG, "onSocketMessage wss已经过期");
					return;
				}

                if(message == null){
                    return;
                }
                // Copies the buffer's backing array from its offset over its full capacity, so
                // this expects a heap buffer whose content fills the whole capacity.
                byte[] messageByte = Arrays.copyOfRange(message.array(), message.arrayOffset(), message.capacity() + message.arrayOffset());
                try {
                    messageByte = decompress(messageByte);
                } catch (Exception e) {
                    Log.E(TAG, "onSocketMessage:"+e.getMessage());
                    e.printStackTrace();
                }

                // When decompress throws, messageByte still holds the raw bytes, so they are
                // decoded as UTF-8 text unchanged.
                String resp = new String(messageByte, Charset.forName("UTF-8"));
                Log.D(TAG, "form byte:");
                onSocketMessage(resp);
            }

			@Override
			public void onSocketMessage(String message) {
				
				if(signalReceiver == null){
					Log.I(TAG, "onSocketMessage wss已经过期");
					return;
				}
				
				// Text and inflated binary frames meet here and are handled the same way, on the
				// handler thread.
				handleRecvMsg(message);
			}
			
			@Override
			public void onSocketError(String msg) {
				Log.D(TAG, "onWebSocketError message="+msg);
				handlerWrapper.removeCallbacks(timeoutRunnable);
                reportWssLink(SocketCode.SOCKET_ERROR.value, msg);

                if(signalReceiver == null){
					Log.I(TAG, "onSocketError wss已经过期");
					return;
				}
				
                // The error message is passed as the degradation reason, so it can end up as the
                // recorded QUIC fallback reason.
                if(resetToOnline(msg)){
                    return;
                }
                
				tryToReconnect(WssCallbackInterface.SocketCode.SOCKET_ERROR.value, msg);
			}

            @Override
            public void onError(int errorCode, String errMsg, WssCondition condition) {
                if (signalReceiver == null) {
                    Log.I(TAG, "onError wss已经过期");
                    return;
                }

                reportWssLink(errorCode, errMsg);
				// Errors reach the receiver when QUIC is off, or when the condition is neither
				// retryable nor a warning; retryable errors and warnings on a QUIC link are only
				// logged, since a fallback or retry may follow.
				if ((enableQuic != null && enableQuic == false) ||
                    (condition != WssCallbackInterface.WssCondition.ERROR_CAN_RETRY && 
                            condition != WssCallbackInterface.WssCondition.WARNING)) {
					signalReceiver.onError(-1004, "errorCode=" + errorCode + " errMsg=" + errMsg);
				} else {
					Log.W(TAG, "do not report onerror. errorCode=" + errorCode + " errMsg=" + errMsg);
					if (signalReceiver != null) {
						Log.W("debug", "wss连接失败，可能重试，不回调,"+ errMsg);
					}
                }
            }
		};
    }
    
    /**
     * Schedules up to CONNECT_RETRY_TIMES retries, each RETRY_INTERVAL ms after a failure, then
     * reports -1004 once. Example: starting at 3, three failures schedule retries and leave 0, and
     * the fourth reports the error.
     */
    private void tryToReconnect(int code, String msg) {
        Log.D(TAG, "currentRetryTimes=" + currentRetryTimes);
        if(isClosed == false){
            boolean isNeedStart = needStartConnection();
            if(isNeedStart == false){
                Log.D(TAG , "no need reTry/callback");
                return;
            }
            // The count drops when the retry is scheduled, not when it runs, so sendMessage sees a
            // pending retry right away.
            if (currentRetryTimes > 0) {
                handlerWrapper.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.D(TAG, "retry wss link " + wssChannelVirtual);
                        boolean isNeedStart = needStartConnection();
                        if (isNeedStart == false) {
                            Log.D(TAG, "retry wss link:do not need restart " + wssChannelVirtual);
                            return;
                        }
                        // A missing channel or an address changed by a fallback needs a new
                        // channel; otherwise the existing one reconnects in place.
                        if(wssChannelVirtual == null || wssChannelVirtual.getServerAddr().equals(mServerAddr) == false){
                            startConnectionSocket();
                        }else{
                            wssChannelVirtual.connect();
                        }
                    }
                }, RETRY_INTERVAL);
                currentRetryTimes --;
            } else {
                // After the retries run out the error goes to the receiver only once, until the
                // next connect clears isSocketError.
                if (signalReceiver != null) {
                    if (isSocketError == false) {
                        isSocketError = true;
                        signalReceiver.onError(-1004, "onSocketError:msg=" + msg + " from=" + code);
                    }
                }
            }
        }
    }
    
    /**
     * Sends one link report per instance, with the time since the last startConnectionSocket, the
     * result code, the message and the link type: -1 undecided, 0 plain, 1 QUIC.
     */
    private void reportWssLink(int wssLinkResult, String wssLinkResultMsg) {
        if (isWssLinkReported) {
            Log.D(TAG, "reportWssLink return");
            return;
        }

        Log.D(TAG, "reportWssLink");
        
        isWssLinkReported = true;
        
        // If wssBuildLinkTimeCostBegin is already -1, this difference is the current time plus one
        // rather than a duration.
        long wssConnTime = System.currentTimeMillis() - wssBuildLinkTimeCostBegin;

        StatsGlobalReportManager.getInstance().roomReporter.wssConnTime = wssConnTime;
        
        WssBuildLinkReportInfo info = new WssBuildLinkReportInfo();
        info.wssLinkResult = wssLinkResult;
        info.wssLinkTime = wssConnTime + "";
        info.wssLinkResultMsg = wssLinkResultMsg;
        int wssLinkType = -1;
        if (enableQuic == null) {
            wssLinkType = -1;
        } else if (enableQuic == false) {
            wssLinkType = 0;
        } else {
            wssLinkType = 1;
        }
        info.wssLinkType = wssLinkType;
        info.mrtcUid = InfoManager.getInstance().getString("uid");

        reportManager.reportData(2, info);
        // Set back to -1 so onSocketConnected no longer treats a link timing as pending.
        wssBuildLinkTimeCostBegin = -1;
        Log.D(TAG, "wssConnTime:" + wssConnTime);
    }

    private void checkOnNetworkThread(){
        ToolSet.checkOnHandlerThread(handlerWrapper);
    }

    /**
     * Used by disconnect to decide whether to run now or re-post itself onto the handler thread.
     */
    private boolean isOnNetworkThread(){
        return ToolSet.isOnHandlerThread(handlerWrapper);
    }
}
