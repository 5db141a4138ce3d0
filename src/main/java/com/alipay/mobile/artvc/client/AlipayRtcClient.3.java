/*
 * Runs one RTC client session on a caller-supplied handler thread. It connects a signal sender to
 * this client's receiver, holds the room, stream-task and auto publish/subscribe state, and sends
 * event reports to the server. Reports come in through the public reportEventToServer overloads or
 * the cross-platform remote-log callbacks and reach one of two reportEventToServerInner variants.
 * These send through signalSender at once or, when event delay is configured, queue into
 * reportEventList until reReportEventToServer flushes it. Messages on taskHandler dispatch
 * statistics reports and timeouts, and clean resets per-session state so the instance can be
 * reused.
 */
package com.alipay.mobile.artvc.client;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alipay.mobile.artvc.config.CodecExperiments;
import com.alipay.mobile.artvc.config.ConfigManager;
import com.alipay.mobile.artvc.constants.ReportEventEnum;
import com.alipay.mobile.artvc.crossplatform.api.RTCCSRemoteLoggerAdapter;
import com.alipay.mobile.artvc.crossplatform.spi.RTCCSLogCommonParams;
import com.alipay.mobile.artvc.crossplatform.spi.RTCCSSignalCircleRemoteLogSPIProviderImpl;
import com.alipay.mobile.artvc.crossplatform.spi.RTCCSSignalRemoteLogSPIProviderImpl;
import com.alipay.mobile.artvc.log.Log;
import com.alipay.mobile.artvc.manager.ARTVCManagerFunctionCallback;
import com.alipay.mobile.artvc.monitor.CpuMonitor;
import com.alipay.mobile.artvc.monitor.UserLeaveConditionEnum;
import com.alipay.mobile.artvc.params.EventReportReqInfo;
import com.alipay.mobile.artvc.params.PublishConfig;
import com.alipay.mobile.artvc.params.ReportEventMsg;
import com.alipay.mobile.artvc.params.SubscribeConfig;
import com.alipay.mobile.artvc.report.ReportManager;
import com.alipay.mobile.artvc.statistic.StatisticsManager;
import com.alipay.mobile.artvc.statistic.global.StatsGlobalReportManager;
import com.alipay.mobile.artvc.transfer.SignalSender;
import com.alipay.mobile.artvc.utilities.HandlerWrapper;
import com.alipay.mobile.artvc.utilities.ListenerManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import org.elsavia.PeerConnectionFactory;
import org.elsavia.VideoCodecInfo;

public class AlipayRtcClient {
    private RoomParameters roomParameters = new RoomParameters();
    /**
     * Volatile so a write on one thread, such as clean setting it to null, is seen without locking
     * by the report methods and the log-parameter delegate reading it on other threads. It is null
     * outside a session.
     */
    private volatile String currentSessionId;
    /**
     * Both handler and taskHandler wrap the same looper, so their runnables and messages run one
     * at a time, in order, on handlerThread.
     */
    private HandlerWrapper handler;
    private HandlerWrapper taskHandler;
    /**
     * The auto publish/subscribe flags and configs start enabled and default, and clean restores
     * exactly these defaults.
     */
    private boolean autoPublish = true;
    private boolean autoSubscribe = true;
    private PublishConfig autoPublishConfig = new PublishConfig();
    private SubscribeConfig autoSubscribeConfig = new SubscribeConfig();
    private ReportManager reportManager = null;
    private AppRTCAudioManager audioManager = null;
    private ARTVCViewHandler artvcViewHandler;
    private HandlerThread handlerThread;
    private SignalSender signalSender;
    private final RoomManager roomManager = new RoomManager();
    /**
     * Only cleared through a runnable posted to handler, so clean empties it on the handler thread
     * after any work already queued there, not immediately.
     */
    private final HashMap<String, Runnable> participantOnEnterTasks = new HashMap<>();
    private PeerConnectionFactory.AudioDataObserver audioDataObserver;
    private CpuMonitor cpuMonitor;
    private EncoderNegotiator encoderNegotiator;

    private ARTVCManagerFunctionCallback managerFunctionCallback;
    private Runnable createOrJoinRoomRunnable;
    private AlipayRtcClientEventListener eventListener = null;

    private AlipayRtcClientEventExtendListener eventExtendListener = null;

    private RemoteUserEventListener remoteUserEventListener = null;
    private CodecExperiments codecExperiments = new CodecExperiments();
    // 前后台配置
    private UserLeaveConditionEnum userFgbgCondition = null;
    private StatisticsManager fstPublishStatisticsManager = null;
    private StatisticsManager fstSubscribeStatisticsManager = null;

    /**
     * Guarded by synchronizing on the list itself, together with reportEventEnable, so queuing and
     * flushing cannot interleave. The initial capacity of 16 only presizes the list.
     */
    private final ArrayList<EventReportReqInfo> reportEventList = new ArrayList<EventReportReqInfo>(16);
    /**
     * Starts false, so with event delay on every report is queued until reReportEventToServer sets
     * it true. clean does not reset it.
     */
    private boolean reportEventEnable = false;

    private Runnable disconnected = new Runnable() {
        @Override
        public void run() {
        }
    };

    /**
     * handlerThread must already be started, since its looper is taken here to build both
     * handlers. signalSender may be null and can be supplied later through updateSignalSender.
     */
    public AlipayRtcClient(SignalSender signalSender, AppRTCAudioManager audioManager, HandlerThread handlerThread) {
        Log.I("AlipayRtcClient", "AlipayRtcClient");

        // Signal init
        if (signalSender != null) {
            this.signalSender = signalSender;
            signalSender.setSignalReceiver(this.signalReceiver);
        }
        this.audioManager = audioManager;

        // Registered by the listener class's name; clean registers the same listener again under
        // that name.
        ListenerManager.registListenerByName(ReportEventToServerListener.class.getName(), this.reportEventToServerListener);


        ConfigManager.getInstance().registerSubConfig(codecExperiments);

        // HandlerThread init
        this.handlerThread = handlerThread;
        // No handleMessage override, so this wrapper is used only for posted runnables.
        handler = new HandlerWrapper(new Handler(handlerThread.getLooper()), null);
        handler.setHandlerName(handlerThread.getName());
        taskHandler = new HandlerWrapper(new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Log.I("AlipayRtcClient", "handleMessage msg=" + msg.what);

                // Codes 1024 and 1025 carry a StatisticsManager.ReportInfo in msg.obj; any other
                // object type would fail the cast.
                switch (msg.what) {
                    case 1024:
                        sendCallTimeCostInfo((StatisticsManager.ReportInfo<StreamHandlerInfo>) msg.obj);
                        break;
                    case 1025:
                        sendCallQualityStatsticsInfo((StatisticsManager.ReportInfo<StreamHandlerInfo>) msg.obj);
                        break;
                    case 1026:
                        onTimeout(msg.what, msg.obj);
                        break;
                    default:
                        break;
                }

                // Codes 0 to 665 are treated as timeouts. Since 1024 to 1026 lie outside that
                // range, a 1026 message reaches onTimeout once, through the switch, and a message
                // with what=5 reaches it only through this check.
                if (msg.what >= 0 && msg.what <= 665) {
                    onTimeout(msg.what, msg.obj);
                }
            }
        }, null);

        taskHandler.setHandlerName(handlerThread.getName() + "_task");
        initRunnables();
        artvcViewHandler = new ARTVCViewHandler();
        initPeerconnectionParams();

        // A second thread with its own looper, so work posted to handlerCostly does not hold up
        // handlerThread.
        handlerThreadCostly = new HandlerThread("alipay_rtc_client_thread_costly");
        handlerThreadCostly.start();
        handlerCostly = new HandlerWrapper(new Handler(handlerThreadCostly.getLooper()), null);

        // remote logger
        RTCCSSignalRemoteLogSPIProviderImpl.sharedInstance().setDelegateRemoteLog(new RTCCSSignalRemoteLogSPIProviderImpl.RemoteLogCallback() {
            @Override
            public void remoteLog(int eventType, Map<String, String> bizParams, Map<String, String> excludeFields) {
                // excludeFields is merged after bizParams, so on a duplicate key its value wins.
                // These reports use the map variant, which skips the in-room check.
                Map<String, String> params = new HashMap<>();
                params.putAll(bizParams);
                params.putAll(excludeFields);
                reportEventToServerInner(eventType, params);
            }
        });

        RTCCSLogCommonParams.setRoomEnvDelegate(new RTCCSLogCommonParams.RoomEnv() {
            @Override
            public String getRoomId() {
                // Outside a room both ids are reported as empty strings rather than stale values.
                if (isInRoom()) {
                    return roomParameters.roomId;
                } else {
                    return "";
                }

            }

            @Override
            public String getSessionId() {
                if (isInRoom()) {
                    return currentSessionId;
                } else {
                    return "";
                }
            }
        });

        RTCCSSignalCircleRemoteLogSPIProviderImpl.sharedInstance()
                .setDelegateRemoteLog(new RTCCSSignalCircleRemoteLogSPIProviderImpl.RemoteLogInterface() {
                    @Override
                    public void remoteLog(String streamId, JSONArray jsonArray) {
                        // Subscribe streams are searched first, then publish streams. A stream id
                        // that matches neither is dropped silently.
                        StreamHandlerInfo taskInfo = findSubscribeStreamInfoForStreamId(streamId);
                        if (taskInfo == null) {
                            taskInfo = findPublishStreamHandlerInfoFromStreamId(streamId);
                        }

                        if (taskInfo != null) {
                            taskInfo.statisticsManager.remoteLog(jsonArray);
                        }
                    }

                    @Override
                    public void generateLogCommonParams(String streamId, RTCCSSignalCircleRemoteLogSPIProviderImpl.RTCCSCircleEventCommonParams params) {
                        StreamHandlerInfo taskInfo = findSubscribeStreamInfoForStreamId(streamId);
                        if (taskInfo == null) {
                            taskInfo = findPublishStreamHandlerInfoFromStreamId(streamId);
                        }

                        if (taskInfo != null) {
                            taskInfo.statisticsManager.generateLogCommonParams(params);
                        }
                    }
                });
    }

    public HandlerThread getHandlerThread() {
        return this.handlerThread;
    }

    /**
     * Closes the signal sender and clears timeouts first, so no pending timeout or incoming signal
     * acts on the state being reset below.
     */
    public void clean() {
        if (signalSender != null) {
            signalSender.close();
        }

        clearAllTimeoutActions();
        currentSessionId = null;
        autoPublish = true;
        autoSubscribe = true;
        autoPublishConfig = new PublishConfig();
        autoSubscribeConfig = new SubscribeConfig();
        roomManager.clean();
        createOrJoinRoomRunnable = null;
        handler.post(new Runnable() {
            @Override
            public void run() {
                participantOnEnterTasks.clear();
            }
        });
        audioDataObserver = null;
        ListenerManager.registListenerByName(ReportEventToServerListener.class.getName(), reportEventToServerListener);
        fstPublishStatisticsManager = null;
        fstSubscribeStatisticsManager = null;
    }

    public void setRemoteUserEventListener(RemoteUserEventListener listener) {
        Log.I("AlipayRtcClient", "setRemoteUserEventListener listener=" + listener);
        this.remoteUserEventListener = listener;
    }

    public void setManagerFunctionCallback(ARTVCManagerFunctionCallback managerFunctionCallback) {
        this.managerFunctionCallback = managerFunctionCallback;
    }

    public void updateMonitor(AppRTCAudioManager audioManager, CpuMonitor cpuMonitor) {
        Log.I("AlipayRtcClient", "updateMonitor");
        this.audioManager = audioManager;
        this.cpuMonitor = cpuMonitor;
    }

    public void updateSignalSender(SignalSender signalSender) {
        Log.I("AlipayRtcClient", "updateSignalSender");
        this.signalSender = signalSender;
        if (signalSender != null) {
            this.signalSender.setSignalReceiver(this.signalReceiver);
        }
    }

    public void setReportManager(ReportManager reportManager) {
        Log.I("AlipayRtcClient", "setReportManager");
        this.reportManager = reportManager;
    }

    public void setEventListener(AlipayRtcClientEventListener listener) {
        Log.I("AlipayRtcClient", "setEventListener");
        this.eventListener = listener;
    }

    public void setEventExtendListener(AlipayRtcClientEventExtendListener listener) {
        Log.I("AlipayRtcClient", "setEventExtendListener");
        this.eventExtendListener = listener;
    }


    /**
     * Both flags are replaced together; there is no setter for just one.
     */
    public void setAutoPubSub(boolean autoPublish, boolean autoSubscribe) {
        Log.I("AlipayRtcClient", "setAutoPubSub");
        this.autoPublish = autoPublish;
        this.autoSubscribe = autoSubscribe;
    }

    public boolean isAutoPublish() {
        Log.I("AlipayRtcClient", "isAutoPublish " + autoPublish);
        return autoPublish;
    }

    public boolean isAutoSubscribe() {
        Log.I("AlipayRtcClient", "isAutoSubscribe " + autoSubscribe);
        return autoSubscribe;
    }

    /**
     * The event description is the enum's string form. A null map gives an empty extra string, not
     * "{}", because the inner method only replaces null.
     */
    public void reportEventToServer(ReportEventEnum eventEnum, boolean isSuccess, Map extraMap) {
        String eventExtraMsg = "";
        if (extraMap != null) {
            eventExtraMsg = JSON.toJSONString(extraMap);
        }
        reportEventToServerInner(eventEnum.eventType, isSuccess, "" + eventEnum, eventExtraMsg);
    }

    public void setUserLeaveReturnCondition(UserLeaveConditionEnum userfgbg) {
        Log.V("AlipayRtcClient", "userFgbg=" + userfgbg);
        this.userFgbgCondition = userfgbg;
    }

    /**
     * Always reported as successful, with "{}" as the extra payload.
     */
    @Deprecated
    public void reportEventToServer(int eventType, String msg) {
        reportEventToServerInner(eventType, true, msg, "{}");
    }

    @Deprecated
    public void reportEventToServer(int eventType, String msg, Map extraMap) {
        String eventExtraMsg = "";
        if (extraMap != null) {
            eventExtraMsg = JSON.toJSONString(extraMap);
        }
        reportEventToServerInner(eventType, true, msg, eventExtraMsg);
    }

    /**
     * Unlike the other variant, this one skips the local listener, the in-room gate and the logger
     * switches. The session id is captured now, so a queued request keeps the session it was
     * created in.
     */
    private void reportEventToServerInner(int eventType, Map<String, String> bizParams) {
        EventReportReqInfo request = new EventReportReqInfo();
        request.eventType = eventType;
        request.sessionId = currentSessionId;
        request.eventLogParams = bizParams;
        if (ConfigManager.getInstance().getSigOptimizationConfig().eventDelay) {
            synchronized (reportEventList) {
                if (!reportEventEnable) {
                    reportEventList.add(request);
                    return;
                }
            }
        }

        signalSender.eventReport(request);
    }

    /**
     * Steps run in a set order. The extend listener is told about every event, even outside a
     * room. Only in-room events go further, to the cross-platform logger and then, if enabled, the
     * native path; both can run for one event.
     */
    private void reportEventToServerInner(int eventType, boolean isSuccess, String msg, String extra) {
        Log.I("AlipayRtcClient", "reportEventToServer: eventType=" + eventType + " success=" + isSuccess + " msg=" + msg + " isCreateOrJoin=" + this.isInRoom() + " extra=" + extra);
        // Nulls are normalised here so the listener and both loggers never see a null description
        // or extra.
        if (msg == null) {
            msg = "";
        }
        if (extra == null) {
            extra = "{}";
        }

        if (eventExtendListener != null) {
            ReportEventMsg reportEventMsg = new ReportEventMsg();
            reportEventMsg.reportEventType = eventType;
            reportEventMsg.msg = msg;
            reportEventMsg.extra = extra;
            eventExtendListener.onLocalReportEvent(reportEventMsg);
        }

        //reportEventToServer need inroom or create
        if (!isInRoom()) {
            return;
        }

        if (RTCCSRemoteLoggerAdapter.useCrossPlatformRemoteLogger()) {
            Map<String, String> bizParams = new HashMap<>();
            // Success is encoded as the string "1" or "0" for the cross-platform logger.
            bizParams.put("eventResult", isSuccess ? "1" : "0");
            bizParams.put("eventDesc", msg);
            bizParams.put("eventExtra", extra);
            RTCCSRemoteLoggerAdapter.remoteLog(eventType, bizParams);
        }
        if (!RTCCSRemoteLoggerAdapter.useNativePlatformRemoteLogger()) {
            return;
        }


        EventReportReqInfo request = new EventReportReqInfo();
        request.eventType = eventType;
        request.success = isSuccess ? 1 : 0;
        request.eventDesc = msg;
        request.eventExtra = extra;
        request.sessionId = currentSessionId;
        // The creation time is stamped here, so an event that waits in the queue still carries the
        // time it happened.
        request.clientTime = System.currentTimeMillis();
        Log.D("AlipayRtcClient", "reportEventEnable = " + reportEventEnable);
        // While delay is on and sending is not yet enabled, the request is queued and this method
        // returns without sending.
        if (ConfigManager.getInstance().getSigOptimizationConfig().eventDelay) {
            synchronized (reportEventList) {
                if (!reportEventEnable) {
                    reportEventList.add(request);
                    return;
                }
            }
        }

        signalSender.eventReport(request);
    }


    /**
     * The queued events are sent under the same lock that inner reports take to queue. A report
     * racing with the flush is therefore either queued before it and sent here, or sees
     * reportEventEnable true and is sent directly.
     */
    private void reReportEventToServer() {
        Log.D("AlipayRtcClient", "reReportEventToServer");
        synchronized (reportEventList) {
            for (final EventReportReqInfo request : reportEventList) {
                signalSender.eventReport(request);
            }
            reportEventEnable = true;
            reportEventList.clear();
        }

        // Resends stored stats histories one per second as event 704, removing each after it is
        // sent and reposting until none remain. With three histories, sends happen about 1, 2 and
        // 3 seconds after the flush, and the check at about 4 seconds finds none and stops.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                StatsGlobalReportManager firstHistory = StatsGlobalReportManager.getFirstHistory();
                if (firstHistory != null) {
                    Log.D("AlipayRtcClient", "StatsGlobalReportManager resend json");
                    reportEventToServer(704, "LEAVEROOM_STATS", firstHistory.toJSONObject(null));
                    StatsGlobalReportManager.rmFirstHistory();
                    handler.postDelayed(this, 1000);
                }
            }
        }, 1000);
    }

    /**
     * Each duration is added only when both of its timestamps are valid. For example, inRoomB=1000
     * and inRoomE=1350 give createOrJoinRoomTime=350. isDegraded defaults to false when unset,
     * while isOverQuic is simply left out.
     */
    private void createQuicEvent() {
        HashMap<String, Object> eventLogParams = new HashMap<>();

        if (StatsGlobalReportManager.getInstance().roomReporter.isOverQuic != null) {
            eventLogParams.put("isOverQuic", StatsGlobalReportManager.getInstance().roomReporter.isOverQuic);
        }

        if (StatsGlobalReportManager.getInstance().roomReporter.isDegraded != null) {
            eventLogParams.put("isDegraded", StatsGlobalReportManager.getInstance().roomReporter.isDegraded);
        } else {
            eventLogParams.put("isDegraded", false);
        }

        if (StatsGlobalReportManager.isValid(StatsGlobalReportManager.getInstance().roomReporter.wssConnTime)) {
            eventLogParams.put("wssConnTime", StatsGlobalReportManager.getInstance().roomReporter.wssConnTime);
        }
        if (StatsGlobalReportManager.isValid(StatsGlobalReportManager.getInstance().roomReporter.inRoomB) && StatsGlobalReportManager.isValid(StatsGlobalReportManager.getInstance().roomReporter.inRoomE)) {
            long createOrJoinRoomTime = StatsGlobalReportManager.getInstance().roomReporter.inRoomE - StatsGlobalReportManager.getInstance().roomReporter.inRoomB;
            eventLogParams.put("createOrJoinRoomTime", createOrJoinRoomTime);
        }
        if (StatsGlobalReportManager.isValid(StatsGlobalReportManager.getInstance().roomReporter.pubBeginT) && StatsGlobalReportManager.isValid(StatsGlobalReportManager.getInstance().roomReporter.pubRecvT)) {
            long publishTime = StatsGlobalReportManager.getInstance().roomReporter.pubRecvT - StatsGlobalReportManager.getInstance().roomReporter.pubBeginT;
            eventLogParams.put("publishTime", publishTime);
        }
        if (StatsGlobalReportManager.isValid(StatsGlobalReportManager.getInstance().roomReporter.ansTime) && StatsGlobalReportManager.isValid(StatsGlobalReportManager.getInstance().roomReporter.offerTime)) {
            long offerAnswerTime = StatsGlobalReportManager.getInstance().roomReporter.ansTime - StatsGlobalReportManager.getInstance().roomReporter.offerTime;
            eventLogParams.put("offerAnswerTime", offerAnswerTime);

        }
        // Sent through the deprecated overload, so outside a room this event only reaches the
        // extend listener.
        reportEventToServer(703, "SignalingCostTime", eventLogParams);
    }

    private EncoderDecoderManagerListener encoderDecoderManagerListener = new EncoderDecoderManagerListener() {
        @Override
        public void onNeedCodecUpdate(String streamId, final VideoCodecInfo toInfo, boolean useEncoderStream) {
            if (useEncoderStream) {
                // The codec change is posted to PeerConnectionClient's thread rather than applied
                // on the caller's thread. toInfo is final so the runnable can capture it.
                PeerConnectionClient.post(new Runnable() {
                    @Override
                    public void run() {
                        encoderNegotiator.setPrefCodec(toInfo);
                    }
                });
            }
        }
    };
    /**
     * Both fields are assigned in the constructor, where the costly thread is started.
     */
    private HandlerThread handlerThreadCostly;
    private HandlerWrapper handlerCostly;
}
