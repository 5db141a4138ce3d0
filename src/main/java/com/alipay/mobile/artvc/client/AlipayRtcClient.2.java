/*
 * Runs the client side of an RTC room session. The anonymous SignalReceiver in signalReceiver
 * takes every signaling reply and notification and turns it into state changes on this client plus
 * callbacks on eventListener, eventExtendListener and remoteUserEventListener. Create and join
 * replies load the room config, build the peer connection factory, record the session id, start
 * codec negotiation and queue auto-publish work on handler. Publish and subscribe replies build
 * ICE server lists and start negotiation for each StreamHandlerInfo. ICE messages that arrive
 * before their stream handler exists are cached by streamId until a later reply flushes them.
 */
package com.alipay.mobile.artvc.client;
import android.content.Context;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.artvc.config.CodecExperiments;
import com.alipay.mobile.artvc.config.ConfigManager;
import com.alipay.mobile.artvc.config.MpaasConfig;
import com.alipay.mobile.artvc.config.SigOptimizationConfig;
import com.alipay.mobile.artvc.constants.PublishAudioSource;
import com.alipay.mobile.artvc.constants.PublishEventCode;
import com.alipay.mobile.artvc.constants.PublishVideoSource;
import com.alipay.mobile.artvc.constants.ReportEventEnum;
import com.alipay.mobile.artvc.constants.SubscribeEventCode;
import com.alipay.mobile.artvc.dragonfly.transfer.DeviceHeartbeatResp;
import com.alipay.mobile.artvc.dragonfly.transfer.DeviceRegisterReq;
import com.alipay.mobile.artvc.dragonfly.transfer.DeviceRegisterResp;
import com.alipay.mobile.artvc.dragonfly.transfer.EventReportResp;
import com.alipay.mobile.artvc.dragonfly.transfer.OnlineDevicesResp;
import com.alipay.mobile.artvc.dragonfly.transfer.RoomCodeReq;
import com.alipay.mobile.artvc.dragonfly.transfer.RoomCodeResp;
import com.alipay.mobile.artvc.dragonfly.transfer.RoomInfoResp;
import com.alipay.mobile.artvc.e2ee.RTCE2EEManagerAdapter;
import com.alipay.mobile.artvc.log.Log;
import com.alipay.mobile.artvc.monitor.CpuMonitor;
import com.alipay.mobile.artvc.monitor.InterruptMonitor;
import com.alipay.mobile.artvc.params.BaseResponseInfo;
import com.alipay.mobile.artvc.params.BaseStreamResponseInfo;
import com.alipay.mobile.artvc.params.CreateRoomParams;
import com.alipay.mobile.artvc.params.CreateRoomRespInfo;
import com.alipay.mobile.artvc.params.FeedInfo;
import com.alipay.mobile.artvc.params.InviteInfo;
import com.alipay.mobile.artvc.params.InviteNotifyInfo;
import com.alipay.mobile.artvc.params.JoinRoomParams;
import com.alipay.mobile.artvc.params.JoinRoomRespInfo;
import com.alipay.mobile.artvc.params.Msg4Receive;
import com.alipay.mobile.artvc.params.P2PInfo;
import com.alipay.mobile.artvc.params.ParticipantInfo;
import com.alipay.mobile.artvc.params.ParticipantLeaveInfo;
import com.alipay.mobile.artvc.params.PublishConfig;
import com.alipay.mobile.artvc.params.PublishRespInfo;
import com.alipay.mobile.artvc.params.ReplyOfInviteInfo;
import com.alipay.mobile.artvc.params.ReplyOfInviteNotifyInfo;
import com.alipay.mobile.artvc.params.RoomInfo;
import com.alipay.mobile.artvc.params.SubscribeRespInfo;
import com.alipay.mobile.artvc.params.UnpublishConfig;
import com.alipay.mobile.artvc.params.UnsubscribeConfig;
import com.alipay.mobile.artvc.params.UserEventReportNotifyInfo;
import com.alipay.mobile.artvc.plugin.ArtvcViewPlugin;
import com.alipay.mobile.artvc.plugin.ArtvcViewPluginFactory;
import com.alipay.mobile.artvc.plugin.MindalgoPluginFactory;
import com.alipay.mobile.artvc.plugin.PluginCollector;
import com.alipay.mobile.artvc.report.ReportManager;
import com.alipay.mobile.artvc.report.params.PublishReportInfo;
import com.alipay.mobile.artvc.statistic.StatisticsManager;
import com.alipay.mobile.artvc.statistic.global.SGRoomReporter;
import com.alipay.mobile.artvc.statistic.global.StatsGlobalReportManager;
import com.alipay.mobile.artvc.transfer.SignalReceiver;
import com.alipay.mobile.artvc.transfer.SignalSender;
import com.alipay.mobile.artvc.utilities.ContextUtility;
import com.alipay.mobile.artvc.utilities.HandlerWrapper;
import com.alipay.mobile.artvc.utils.InfoManager;
import com.alipay.mobile.artvc.utils.TimesLimiter;
import com.alipay.mobile.artvc.utils.ToolSet;
import com.alipay.mobile.artvc.utils.floating.compatible.FloatingPermission;
import com.alipay.mobile.artvc.video.ArtvcViewInner;
import com.alipay.mobile.artvc.video.ArtvcViewWebrtc;
import com.alipay.mobile.artvc.video.RendererEventsAdapter;
import com.alipay.mobile.artvcs.dynamic.api.MindAudioProcPluginProtocol;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.elsavia.PeerConnection;
import org.elsavia.PeerConnectionFactory;
import org.elsavia.VideoSink;

public class AlipayRtcClient {

    /**
     * Holds P2P messages that matched no subscribe or publish handler when they arrived, keyed by
     * streamId. Each stream gets a HashSet, so messages that are equal under P2PInfo's equals are
     * kept once. recvP2PInfoNotify changes this map only while holding its lock. After a publish
     * or subscribe reply sets the ICE servers for a stream, processCacheIceMsg is called with that
     * streamId to replay the cached messages.
     */
    private final HashMap<String,Set<P2PInfo>> iceMsgQueue= new HashMap<>();
    /**
     * Volatile because the volume poller on handlerCostly reads it while room replies write it on
     * another thread. The poller takes a snapshot and compares it with the current value to notice
     * a session change. recvUserEventReportNotify drops notifications whose sessionId differs from
     * this value.
     */
    private volatile String currentSessionId;
    /**
     * Created lazily on the first successful create or join reply, and only while it is null, so
     * later rooms reuse it. Every subscribe PeerConnectionHandler is built with it.
     */
    private PeerConnectionFactory factory;

    /**
     * Reset to false whenever a create or join reply is handled, before a new mindalgo download
     * starts.
     */
    private boolean mindalgoNoError = false;
    /**
     * Set back to true on every create or join reply, at the same time as audioDataObserver is
     * cleared for the new download.
     */
    private boolean enableAudioDataObserver = true;
    /**
     * Both room replies check this flag after cancelling their timeout. If it is false, the reply
     * is treated as late: the heartbeat is removed and nothing else happens.
     * onRecvCreateOrJoinRoomReply clears it once a reply is handled, so a duplicate reply for the
     * same request takes the early return.
     */
    private boolean isOnTheWayRoom = false;
    private boolean autoSubscribe = true;
    /**
     * Passed to publishInner, which is posted to handler after a successful create or join reply
     * whenever isAutoPublish() is true.
     */
    private PublishConfig autoPublishConfig = new PublishConfig();

    /**
     * Read by the volume poller through a local snapshot. While it is null, the poller reschedules
     * itself after 1000 ms instead of stopping.
     */
    private AppRTCAudioManager audioManager = null;

    /**
     * One entry per subscribe attempt, found by feedId or streamId. The subscribe reply handler
     * sets an entry's condition to 1 while holding this list's lock, when the subscription was
     * cancelled before the reply arrived.
     */
    private final List<StreamHandlerInfo> subscriberStreamHandlerInfos = new ArrayList<StreamHandlerInfo>();
    /**
     * Entries waiting for an unsubscribe reply. recvUnsubscribeReply removes the first entry whose
     * streamId equals the reply's, then breaks at once so the for-each loop never advances its
     * iterator after the list has changed.
     */
    private final List<StreamHandlerInfo> unsubscribeStreamHandlerInfos = new ArrayList<StreamHandlerInfo>();


    /**
     * Deferred work keyed by uid for publisher notifications that arrived before their participant
     * was known. recvNewParticipantNotify removes the entry for the new uid and runs it. A later
     * feed for the same uid wraps the earlier runnable instead of replacing it.
     */
    private final HashMap<String, Runnable> participantOnEnterTasks = new HashMap<>();

    /**
     * Every callback on this listener is null-checked, so with no listener the replies still
     * update internal state but report nothing.
     */
    private AlipayRtcClientEventListener eventListener = null;
    private AlipayRtcClientEventExtendListener eventExtendListener = null;
    private RemoteUserEventListener remoteUserEventListener = null;

    /**
     * Handed to each publish StatisticsManager created in recvPublishReply.
     */
    private PeerConnectionClient.PeerConnectionParameters publishParams = null;
    /**
     * A single object shared by all subscriptions. Each subscribe reply overwrites its audioRecv,
     * videoRecv and datachannelEnable before building that stream's PeerConnectionHandler, so its
     * values always come from the most recent reply.
     */
    private PeerConnectionClient.PeerConnectionParameters subscribeParams = null;

    /**
     * roomId and token are filled in from a successful create reply. uid marks this client's own
     * feeds after a publish succeeds, and bizName and subBiz go with the room config to
     * ConfigManager.
     */
    private RoomParameters roomParameters = new RoomParameters();

    /**
     * bizName, subBiz, sign and uid are kept so that retries can rebuild requests without the
     * caller: create retries, device re-registration and joining from room info.
     */
    private String bizName;
    private String subBiz;

    private ReportManager reportManager = null;

    /**
     * Collects room timings as milliseconds since beginTimestamp, including a feedId to offset map
     * for received feeds. The create and join reply handlers use it without a null check, so it
     * must be set before either reply arrives.
     */
    private RoomReportInfo roomReportInfo = null;
    private int heartbeatInterval;

    private String sign;
    private String uid;
    /**
     * When true, a successful create reply requests a room code, and a failed create reply
     * schedules a new create attempt after 2000 ms.
     */
    private boolean needRoomCode = false;

    /**
     * Receives vCodecAnswer arrays: with true from room replies and with false from new
     * participant notifications. It also gets remote AV1 degrade requests (event type 602) and is
     * attached to every publish handler before its offer is created.
     */
    private EncoderNegotiator encoderNegotiator;

    /**
     * Token from a successful device registration. It is sent as the token of the room code
     * request.
     */
    private String deviceToken;

    private CpuMonitor cpuMonitor;
    private CodecExperiments codecExperiments = new CodecExperiments();

    /**
     * Key type of inviteTimer. It does not override equals, so lookups never use the map's key
     * lookup; they scan the entries and compare inviteTaskId.
     */
    private class InviteTimeoutParams {
        public String invitee;
        public String roomId;
        public String inviteTaskId;
        public boolean audioEnable;
        public boolean videoEnable;
        public boolean hasResponse = false;
    }

    /**
     * Invite entries mapped to Integer values. recvReplyOfInviteNotify reads it only while holding
     * its lock, and matches an entry only by inviteTaskId.
     */
    private final Map<InviteTimeoutParams, Integer> inviteTimer = new HashMap<>();
    /**
     * Set from the device registration reply, right before deviceHeartbeatRunnable is reposted.
     */
    private int deviceHeartbeatInterval;

    private SignalSender signalSender;
    /**
     * The first publish and subscribe statistics managers created by this client. Each is assigned
     * only while it is still null, so later streams never replace it.
     */
    private StatisticsManager fstPublishStatisticsManager = null;
    private StatisticsManager fstSubscribeStatisticsManager = null;
    /**
     * Signaling callbacks. Each handler below reads or changes the shared client state and, where
     * a listener is set, forwards a mapped event.
     */
    private SignalReceiver signalReceiver = new SignalReceiver() {
        @Override
        public void onError(int code, String msg) {
            // Transport errors are logged and forwarded through notifyError, with the message
            // prefixed to mark it as a network transfer error.
            Log.E("AlipayRtcClient", "signal error, code = " + code + ", msg = " + msg);
            notifyError(code, "network transfer error, " + msg);
        }

        @Override
        public void recvCreateRoomReply(CreateRoomRespInfo info) {
            // Records the result for reporting before anything else, so the report also covers
            // late replies that take the early return below.
            Log.I("AlipayRtcClient", "recvCreateRoomReply, " + info);
            // A null roomId is stored as an empty string so the report field always holds a value.
            roomReportInfo.roomId = info.roomId == null ? "" : info.roomId;
            roomReportInfo.roomResult = info.baseResponseInfo.code;
            // Elapsed time since the request began, truncated to int. For example, beginTimestamp
            // 1000 and a reply at 1350 give 350.
            roomReportInfo.createOrJoinResponse = (int) (System.currentTimeMillis() - roomReportInfo.beginTimestamp);
            // The timeout is cancelled before the late-reply check, so even a reply that is
            // ignored stops the room timeout from firing.
            removeRoomTimeoutMsg();
            if (!isOnTheWayRoom) {
                removeRunnable(heartbeatRunnable);
                Log.I("AlipayRtcClient", "create room Reply已经离开了房间，不开启摄像头");
                return;
            }
            // Only code 0 enters the room. Any other code goes to the failure branch, which
            // reports code -115 and may retry.
            if (info.baseResponseInfo.code == 0) {
                JSONObject jsonextraInfo = null;
                if (info.extraInfo != null) {
                    jsonextraInfo = JSON.parseObject(info.extraInfo);
                }
                // extraInfo is parsed only when present, so the E2EE adapter may receive null.
                // When it rejects the answer, the listener gets -115, the release listener is told
                // "createRoomFailed e2ee" and the room is not entered.
                if (!RTCE2EEManagerAdapter.getInstance().processE2EEAnswerParams(jsonextraInfo)) {
                    if (eventListener != null) {
                        eventListener.onError(-115, "e2ee answer error", null);
                    }
                    pcfactoryResourceReleaseCompleteListener.onFinish("createRoomFailed e2ee");
                } else {

                    // Order matters here. The room config is loaded into ConfigManager first, then
                    // field trials are built from it, and only then is the factory created. A
                    // factory created earlier would not see this room's trials.
                    ConfigManager.getInstance().updateConfigFromRoom(info.config, roomParameters.bizName, roomParameters.subBiz);
                    PeerConnectionFactory.initializeFieldTrials(getFieldTrials());
                    if (factory == null) {
                        createPeerConnectionFactory();
                    }
                    // The session id is set together with the in-room state, before any publish is
                    // posted, so the publish and subscribe replies that follow can copy it into
                    // their handler info.
                    setInRoom(true);
                    currentSessionId = info.sessionId;
                    parseConfig(info.config);

                    try {
                        // A locally set codecExperiments.roomResponse replaces the server's
                        // vCodecAnswer. The server answer is used only when extraInfo was present.
                        if (codecExperiments.roomResponse != null) {
                            encoderNegotiator.onCodecParam(codecExperiments.roomResponse, true);
                        } else {
                            if (jsonextraInfo != null) {
                                encoderNegotiator.onCodecParam(jsonextraInfo.getJSONArray("vCodecAnswer"), true);
                            }
                        }
                    } catch (Exception e) {
                        Log.E("AlipayRtcClient", e.getMessage());
                    }

                    // Posted rather than called directly, so publishing runs on handler after this
                    // reply handler has finished updating state.
                    if (isAutoPublish()) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                publishInner(autoPublishConfig);
                            }
                        });
                    }

                    // The InfoManager flag is read under the string form of
                    // VIDEO_SOURCE_DATACHANNEL. When it is set, a second publish with datachannel
                    // video and no audio is posted next to any auto-publish.
                    if (InfoManager.getInstance().getBool("" + PublishVideoSource.VIDEO_SOURCE_DATACHANNEL)) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                PublishConfig dcPublishConfig = new PublishConfig();
                                dcPublishConfig.videoSource = PublishVideoSource.VIDEO_SOURCE_DATACHANNEL;
                                dcPublishConfig.audioSource = PublishAudioSource.AUDIO_SOURCE_NULL;
                                Log.I("debug", "recvCreateRoomReply dcPublishConfig=" + dcPublishConfig);
                                publishInner(dcPublishConfig);
                            }
                        });
                    }

                    if (eventListener != null) {
                        // The phone call state at room entry is sampled only when a listener is
                        // set, at the same moment onRoomInfo is sent.
                        StatsGlobalReportManager.getInstance().roomReporter.isPhoneEnterRoom = InterruptMonitor.isOnPhoneCall();
                        RoomInfo roomInfo = new RoomInfo();
                        roomInfo.roomId = info.roomId;
                        roomInfo.rtoken = info.rtoken;
                        eventListener.onRoomInfo(roomInfo);
                        createQuicEvent();
                    }

                    // An optional recordId in extraInfo is forwarded through onRecordInfo. A
                    // failure to read it is logged and does not affect the room.
                    if (jsonextraInfo != null) {
                        try {
                            String recordId = jsonextraInfo.getString("recordId");
                            if (recordId != null) {
                                if (eventListener != null) {
                                    eventListener.onRecordInfo(recordId);
                                }
                            }
                        } catch (Exception e) {
                            Log.E("AlipayRtcClient", "get recordId failed, " + e.getMessage());
                        }
                    }

                    // roomId and token are kept in roomParameters for later use.
                    roomParameters.roomId = info.roomId;
                    roomParameters.token = info.rtoken;

                    // A room code is requested only when needRoomCode is set. The request uses the
                    // device token from registration and the stored biz and uid values.
                    if (needRoomCode) {
                        RoomCodeReq req = new RoomCodeReq();
                        req.roomId = info.roomId;
                        req.bizName = bizName;
                        req.subBiz = subBiz;
                        req.token = deviceToken;
                        req.uid = uid;
                        signalSender.getRoomCode(req);
                    }

                    // A debug event, code 400, carrying the roomId is sent whenever InfoManager
                    // has the alipayUidNull flag set.
                    if (InfoManager.getInstance().getBool("alipayUidNull")) {
                        HashMap map4roomManager = new HashMap<>();
                        map4roomManager.put("roomId", info.roomId);
                        reportEventToServer(400, "AlipayUid_Fail_Debug", map4roomManager);
                    }
                }
            } else {
                // Failure path: the listener gets -115 with the server's code and message,
                // resources are released, and the room timings are copied into a PublishReportInfo
                // and reported with type 0.
                if (eventListener != null) {
                    eventListener.onError(-115, "code = " + info.baseResponseInfo.code + ", msg = " + info.baseResponseInfo.msg, null);
                }
                pcfactoryResourceReleaseCompleteListener.onFinish("createRoomFailed code!=0");
                PublishReportInfo publishReportInfo = new PublishReportInfo();
                publishReportInfo = roomReportInfo.setValuesToPublishReportInfo(publishReportInfo);
                if (reportManager != null) {
                    reportManager.reportData(0, publishReportInfo);
                }
                // Rebuilds the create request from the stored sign, biz, subBiz and uid and sends
                // it again 2000 ms later. Every failed reply schedules another attempt, with no
                // limit shown here.
                if (needRoomCode) {
                    // retry creating the room
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            CreateRoomParams params = new CreateRoomParams();
                            params.signature = sign;
                            params.subBiz = subBiz;
                            params.bizName = bizName;
                            params.uid = uid;
                            createRoom(params);
                        }
                    }, 2000);
                }
            }
            // Runs after both the success and the failure branch, but never after the late-reply
            // early return above.
            onRecvCreateOrJoinRoomReply();
        }

        // Shared tail of the create and join replies. It clears the in-flight flag, reports entry
        // timing and floating window permission, restarts the mindalgo plugin download and
        // replaces the system volume poller.
        private void onRecvCreateOrJoinRoomReply() {
            isOnTheWayRoom = false;
            SigOptimizationConfig config = ConfigManager.getInstance().getSigOptimizationConfig();
            // Packs three config flags into a bitmask: heartBeatDelay is 1, candidateCut is 2 and
            // eventDelay is 4. For example, heartBeatDelay and eventDelay both true give 5.
            StatsGlobalReportManager.getInstance().roomReporter.optimizeHCE =
                    (config.heartBeatDelay ? 1 : 0) |
                            (config.candidateCut ? 2 : 0) |

                            (config.eventDelay ? 4 : 0);
            //这里上报事件耗时。
            StatsGlobalReportManager instance = StatsGlobalReportManager.getInstance();
            JSONObject oNEvent = new JSONObject();
            // Uses whatever inRoomE and inRoomB the room reporter holds now. The join path stamps
            // inRoomE just before calling this method.
            long duration = instance.roomReporter.inRoomE - instance.roomReporter.inRoomB;
            oNEvent.put("duration", duration);
            reportEventToServer(ReportEventEnum.ENTER_ROOM_COSTTIME, true, oNEvent);
            JSONObject pNEvent = new JSONObject();
            Context ctx = ContextUtility.getContext();
            // cond is "no_context" when no Context is available; otherwise it is the permission
            // check result as "true" or "false".
            pNEvent.put("cond", ctx == null ? "no_context" : (FloatingPermission.checkFloatingWindowPermission(ctx)) + "");
            reportEventToServer(ReportEventEnum.FW_PERMSSION, true, pNEvent);
            mindalgoNoError = false;
            // A new factory is made for every room reply. audioDataObserver stays null until a
            // download succeeds, so no observer from the previous session is kept.
            mindalgoPluginFactory= new MindalgoPluginFactory(reportEventToServerListener, handler);
            audioDataObserver = null;
            enableAudioDataObserver = true;
            mindalgoPluginFactory.downloadMindalgo(new MindalgoPluginFactory.OnResultListener() {
                @Override
                public void onSuccess(MindAudioProcPluginProtocol plugin) {
                    // On success, the observer is created on handler and the factory reference is
                    // dropped there. On failure, the reference is cleared on the thread that
                    // delivers the callback.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Log.I("AlipayRtcClient", "downloadMindalgo success plugin="+String.valueOf(plugin));
                            audioDataObserver = createAudioDataObserver(plugin);
                            mindalgoPluginFactory = null;
                        }
                    });
                }

                @Override
                public void onFail() {
                    mindalgoPluginFactory = null;
                    Log.I("AlipayRtcClient", "downloadMindalgo fail");
                }
            });


            //监控系统音量并上报
            if (getVolumeRunnable != null) {
                // The earlier poller is removed before a new one is made, so only one volume
                // poller runs per client.
                removeRunnableCostly(getVolumeRunnable);
            }
            getVolumeRunnable = handlerCostly.createRunnableWrapper(new Runnable() {
                // lastVolumePercent starts at -1, so the first successful read always differs and
                // is reported.
                int lastVolumePercent = -1;
                String lastSpeakerPhoneState = "";

                @Override
                public void run() {
                    Context context = ContextUtility.getContext();
                    String sessionId = currentSessionId;
                    Log.D("AlipayRtcClient", "get sys volume ctx=" + context + " sessionId = " + sessionId);
                    // With no Context or no session the poller returns without rescheduling, which
                    // ends polling until the next room reply.
                    if (context == null || sessionId == null) {
                        Log.W("AlipayRtcClient", "cannot get volume");
                        return;
                    }
                    AppRTCAudioManager thisManager = audioManager;
                    // The audio manager may not exist yet at room entry, so the poller tries again
                    // after 1000 ms instead of giving up.
                    if (thisManager == null) {
                        Log.W("AlipayRtcClient", "appRTCAudioManager==null yet");
                        handlerCostly.postDelayed(this, 1000);
                        return;
                    }
                    int nCurVolume = ToolSet.getVolume(thisManager.getAudioManager());
                    Log.D("AlipayRtcClient", "volume=" + nCurVolume);
                    int nMaxVolume = ToolSet.getMaxVolume(thisManager.getAudioManager());
                    Log.D("AlipayRtcClient", "maxVolume=" + nMaxVolume);

                    // the session changed while reading the volume, stop polling
                    if (!sessionId.equals(currentSessionId)) {
                        Log.D("AlipayRtcClient", "get sys volume too late,sid=" + currentSessionId);
                        return;
                    }
                    // Integer percentage of the maximum volume. For example, volume 7 of a maximum
                    // of 15 gives 700 / 15 = 46.
                    int volumePercent = nCurVolume * 100 / nMaxVolume;
                    String speakerPhoneState = thisManager.getSpeakerPhoneState();
                    // A report is sent only when the percentage or the speaker phone state
                    // changes, and the new values are then stored for the next comparison.
                    if (volumePercent != lastVolumePercent ||
                            (lastSpeakerPhoneState != null &&
                                    !lastSpeakerPhoneState.equals(speakerPhoneState))) {

                        //上报
                        JSONObject json = new JSONObject();
                        json.put("volume", volumePercent);
                        json.put("SpeakerPhoneState", speakerPhoneState);
                        reportEventToServer(ReportEventEnum.AUDIO_PLAY_VOLUME, true, json);
                        lastSpeakerPhoneState = speakerPhoneState;
                        lastVolumePercent = volumePercent;
                    }
                    // After a successful read the next poll runs 6000 ms later.
                    handlerCostly.postDelayed(this, 6000);
                }
            });

            // The first poll runs 3000 ms after room entry.
            repostRunnableCostly(getVolumeRunnable, 3000);
        }

        @Override
        public void recvJoinRoomReply(JoinRoomRespInfo info) {
            Log.I("AlipayRtcClient", "recvJoinRoomReply, " + info);
            roomReportInfo.roomResult = info.baseResponseInfo.code;
            roomReportInfo.createOrJoinResponse = (int) (System.currentTimeMillis() - roomReportInfo.beginTimestamp);
            removeRoomTimeoutMsg();
            if (!isOnTheWayRoom) {
                removeRunnable(heartbeatRunnable);
                Log.I("AlipayRtcClient", "join room Reply已经离开了房间，不开启摄像头");
                return;
            }
            // Set when E2EE rejects the answer, so the server's success code can be replaced by
            // -116 below.
            boolean connectFailed = false;

            if (info.baseResponseInfo.code == 0) {
                JSONObject jsonextraInfo = null;
                if (info.extraInfo != null) {
                    jsonextraInfo = JSON.parseObject(info.extraInfo);
                }

                if (!RTCE2EEManagerAdapter.getInstance().processE2EEAnswerParams(jsonextraInfo)) {
                    connectFailed = true;
                    pcfactoryResourceReleaseCompleteListener.onFinish("joinRoomFailed e2ee");
                } else {
                    ConfigManager.getInstance().updateConfigFromRoom(info.config, roomParameters.bizName, roomParameters.subBiz);
                    PeerConnectionFactory.initializeFieldTrials(getFieldTrials());
                    if (factory == null) {
                        createPeerConnectionFactory();
                    }
                    setInRoom(true);
                    currentSessionId = info.sessionId;
                    parseConfig(info.config);

                    try {
                        if (codecExperiments.roomResponse != null) {
                            encoderNegotiator.onCodecParam(codecExperiments.roomResponse, true);
                        } else if (jsonextraInfo != null) {
                            encoderNegotiator.onCodecParam(jsonextraInfo.getJSONArray("vCodecAnswer"), true);
                        }
                    } catch (Exception e) {
                        Log.E("AlipayRtcClient", e.getMessage());
                    }

                    if (isAutoPublish()) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                publishInner(autoPublishConfig);
                            }
                        });
                    }

                    if (InfoManager.getInstance().getBool("" + PublishVideoSource.VIDEO_SOURCE_DATACHANNEL)) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                PublishConfig dcPublishConfig = new PublishConfig();
                                dcPublishConfig.videoSource = PublishVideoSource.VIDEO_SOURCE_DATACHANNEL;
                                dcPublishConfig.audioSource = PublishAudioSource.AUDIO_SOURCE_NULL;
                                Log.I("debug", "recvJoinRoomReply dcPublishConfig=" + dcPublishConfig);
                                publishInner(dcPublishConfig);
                            }
                        });
                    }

                    // Checking info.extraInfo here means jsonextraInfo has already been parsed,
                    // because it is parsed whenever extraInfo is non-null.
                    if (info.extraInfo != null) {
                        try {
                            String recordId = jsonextraInfo.getString("recordId");
                            if (recordId != null) {
                                if (eventListener != null) {
                                    eventListener.onRecordInfo(recordId);
                                }
                            }
                        } catch (Exception e) {
                            Log.E("AlipayRtcClient", "get recordId failed, " + e.getMessage());
                        }
                    }

                    if (InfoManager.getInstance().getBool("alipayUidNull")) {
                        HashMap map4roomManager = new HashMap<>();
                        // Uses roomParameters.roomId, because the join reply carries no roomId of
                        // its own.
                        map4roomManager.put("roomId", roomParameters.roomId);
                        reportEventToServer(400, "AlipayUid_Fail_Debug", map4roomManager);
                    }
                }
            }

            int code = info.baseResponseInfo.code;
            String msg = info.baseResponseInfo.msg;
            // For example, a server code of 0 with a rejected E2EE answer becomes code -116 and
            // the message "e2ee answer error", which sends it through the failure handling below.
            if (code == 0 && connectFailed) {
                code = -116;
                msg = "e2ee answer error";
            }
            // onEnterRoom is called for both success and failure, so callers learn the outcome
            // from the code.
            if (eventListener != null) {
                StatsGlobalReportManager.getInstance().roomReporter.isPhoneEnterRoom = InterruptMonitor.isOnPhoneCall();
                eventListener.onEnterRoom(code);
                createQuicEvent();
            }
            // Stamped before onRecvCreateOrJoinRoomReply computes its entry duration, and before
            // the first video frame cost subtracts the room wait.
            StatsGlobalReportManager.getInstance().roomReporter.inRoomE = System.currentTimeMillis();
            // Any non-zero code, including one changed for E2EE, reports -116, releases resources
            // and sends the room timings as a type 0 report.
            if (code != 0) {
                notifyError(-116, "server error, code = " + code + ", msg = " + msg);
                pcfactoryResourceReleaseCompleteListener.onFinish("joinRoomFailed code!=0");
                PublishReportInfo publishReportInfo = new PublishReportInfo();
                publishReportInfo = roomReportInfo.setValuesToPublishReportInfo(publishReportInfo);
                if (reportManager != null) {
                    reportManager.reportData(0, publishReportInfo);
                }
            }
            onRecvCreateOrJoinRoomReply();
        }

        @Override
        public void recvLeaveRoomReply(BaseResponseInfo info) {
            Log.I("AlipayRtcClient", "recvLeaveRoomReply, " + info);

            int code = info.code;
        }

        // Returns true at the first server entry whose turnServerIp is non-null. An entry without
        // "turn" counts by its whole string, so it returns true at once. A turn entry takes the
        // text between its first and second colon, for example "turn:host:3478" gives "host". An
        // entry with no second colon throws, is set to null and is skipped. A null or empty list,
        // or any parse error, gives false.
        private boolean isIceServerTurnValid(String iceServers) {
            try {
                JSONArray array = JSONObject.parseArray(iceServers);
                for (int i = 0; i < array.size(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    String server = obj.getString("server");
                    String turnServerIp = server;
                    if (server.contains("turn")) {
                        try {
                            String turnServerIpTmp = server.substring(server.indexOf(":") + 1);
                            turnServerIp = turnServerIpTmp.substring(0, turnServerIpTmp.indexOf(":"));
                        } catch (StringIndexOutOfBoundsException e) {
                            Log.D("iceServer", "find turn server failed, " + e.getMessage());
                            turnServerIp = null;
                        }
                    }
                    if (turnServerIp != null) {
                        return true;
                    }
                }
            } catch (Exception e) {

            }
            return false;
        }

        @Override
        public void recvPublishReply(PublishRespInfo info) {

            // A null reply becomes a synthetic failure with code -1, so the handling below never
            // has to deal with null.
            if (info != null) {
                Log.I("AlipayRtcClient", "recvPublishReply, " + info);
            } else {
                Log.E("AlipayRtcClient", "recvPublishReply, info == null!");
                info = new PublishRespInfo();
                info.baseResponseInfo = new BaseResponseInfo();
                info.baseResponseInfo.code = -1;
                info.baseResponseInfo.msg = " recv publish reply with null";
            }
            PublishRespInfo finalInfo = info;
            long currentTimeMillis = System.currentTimeMillis();

            final StatsGlobalReportManager local = StatsGlobalReportManager.getInstance();

            // pubRecvT is stamped only for the first publish reply of the room, while it is still
            // invalid.
            if (StatsGlobalReportManager.isInvalid(local.roomReporter.pubRecvT)) {
                local.roomReporter.pubRecvT = currentTimeMillis;
            }
            final PublishVideoSource videoSource;
            // When mediaSource is missing or the literal string "null", the tag gives the video
            // source. The tag is written back into mediaSource only when it maps to a known
            // source.
            if (finalInfo.mediaSource == null || "null".equals(finalInfo.mediaSource)) {
                videoSource = StringToVideoSource(finalInfo.getTag());
                if (videoSource != null) {
                    finalInfo.mediaSource = finalInfo.getTag();
                }
            } else {
                videoSource = StringToVideoSource(finalInfo.mediaSource);
            }

            StreamHandlerInfo publishStreamHandlerInfo = null;
            if (videoSource != null) {
                Log.D("AlipayRtcClient", "videoSource!=null");
                // Pending publishes are found by video source, because the server has not assigned
                // a streamId until this reply.
                publishStreamHandlerInfo = findPublishStreamHandlerInfoFromVideoSource(videoSource);
                Log.D("AlipayRtcClient", "publishStreamHandlerInfo.hash=" + (publishStreamHandlerInfo != null ? publishStreamHandlerInfo.hashCode() : null));
                if (publishStreamHandlerInfo != null) {
                    // Records the publish response time, the server's result and the new feedId
                    // for this stream's report.
                    publishStreamHandlerInfo.publishReportInfo.publishResponse = (int) (System.currentTimeMillis() - publishStreamHandlerInfo.publishReportInfo.beginTimeStamp);
                    publishStreamHandlerInfo.publishReportInfo.signalResult = finalInfo.baseResponseInfo.code;
                    publishStreamHandlerInfo.publishReportInfo.feedId = finalInfo.streamId;
                    removePublishTimeoutMsg(publishStreamHandlerInfo);
                }
            }

            final StreamHandlerInfo finalPublishStreamHandlerInfo = publishStreamHandlerInfo;
            // With no matching pending publish the reply is dropped and no publish event is sent.
            if (finalPublishStreamHandlerInfo == null) {
                Log.E("AlipayRtcClient", "recvPublishReply, publishStreamHandlerInfo not found ，tag=" + videoSource);
                return;
            }
            Log.I("stats|recvPubReply", finalInfo.baseResponseInfo.code + "");
            JSONObject oNEvent = new JSONObject();
            // Signaling cost runs from publishStartTime to now and is reported as successful only
            // when the code is 0.
            long duration = (System.currentTimeMillis() - finalPublishStreamHandlerInfo.publishStartTime);
            oNEvent.put("duration", duration);
            int code = finalInfo.baseResponseInfo.code;
            reportEventToServer(ReportEventEnum.PUB_SIGNALING_COSTTIME, code == 0, oNEvent);
            if (finalInfo.baseResponseInfo.code == 0) {
                try {
                    finalPublishStreamHandlerInfo.sessionId = currentSessionId;
                    finalPublishStreamHandlerInfo.streamId = finalInfo.streamId;
                    Log.D("AlipayRtcClient", "publishStreamHandlerInfo.streamId.set=" + finalInfo.streamId);
                    // The publishing side creates the offer; subscribe handlers set this to false
                    // and wait for the remote offer.
                    finalPublishStreamHandlerInfo.isOfferSdp = true;
                    String iceServers = finalInfo.iceServers;
                    // Every server entry becomes an IceServer with its username and password. The
                    // turn host is extracted for logging only, and a malformed turn entry does not
                    // stop the loop.
                    JSONArray array = JSONObject.parseArray(iceServers);
                    ArrayList<PeerConnection.IceServer> iceServerList = new ArrayList<>();
                    for (int i = 0; i < array.size(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        PeerConnection.IceServer ice = PeerConnection.IceServer.builder(obj.getString("server")).setUsername(obj.getString("username")).setPassword(obj.getString("password")).createIceServer();
                        iceServerList.add(ice);
                        Log.D("iceServer", obj.getString("server") + ":" + obj.getString("username"));
                        String server = obj.getString("server");
                        String turnServerIp = null;
                        if (server.contains("turn")) {
                            try {
                                String turnServerIpTmp = server.substring(server.indexOf(":") + 1);
                                turnServerIp = turnServerIpTmp.substring(0, turnServerIpTmp.indexOf(":"));
                            } catch (StringIndexOutOfBoundsException e) {
                                Log.D("iceServer", "find turn server failed, " + e.getMessage());
                            }
                        }
                    }
                    // forceRelay comes from the reply config and is turned off again when
                    // isIceServerTurnValid rejects the server list. A config without the key makes
                    // getBoolean return null, unboxing throws, and relay stays false.
                    boolean forceRelay = false;
                    try {
                        JSONObject jConfig = JSONObject.parseObject(finalInfo.config);
                        forceRelay = jConfig.getBoolean("forceRelay");
                        if (forceRelay == true) {
                            if (!isIceServerTurnValid(finalInfo.iceServers)) {
                                forceRelay = false;
                            }
                        }
                    } catch (Exception e) {
                        Log.E("AlipayRtcClient", "pubResp forceRelay config exception:" + e.getMessage());
                    }
                    // Relay mode, ICE servers and the encoder negotiator are all set before
                    // createOffer, so the offer is built with them.
                    finalPublishStreamHandlerInfo.handler.setForceRelay(forceRelay);

                    finalPublishStreamHandlerInfo.handler.setICEServers(iceServerList);
                    finalPublishStreamHandlerInfo.handler.setEncoderNegotiator(encoderNegotiator);
                    finalPublishStreamHandlerInfo.handler.createOffer();
                    // Cached ICE messages for this streamId are replayed only after the offer has
                    // been created.
                    processCacheIceMsg(finalInfo.streamId);
                    // A publish StatisticsManager is built for each stream and tagged with its
                    // streamId and whether the source carries video. Its config is loaded before
                    // connection timing starts.
                    finalPublishStreamHandlerInfo.statisticsManager = new StatisticsManager<>(taskHandler, publishParams, finalPublishStreamHandlerInfo, cpuMonitor, true);
                    finalPublishStreamHandlerInfo.statisticsManager.streamId = finalInfo.streamId;
                    finalPublishStreamHandlerInfo.statisticsManager.enableVideo = ToolSet.isVideo(videoSource);
                    if (fstPublishStatisticsManager == null) {
                        fstPublishStatisticsManager = finalPublishStreamHandlerInfo.statisticsManager;
                    }
                    parseStatisticConfig(finalPublishStreamHandlerInfo.statisticsManager, finalInfo.config);
                    finalPublishStreamHandlerInfo.statisticsManager.startEstablishConnecting();
                    Log.D("AlipayRtcClient", "recvPublishReply.end find info=" + findPublishStreamHandlerInfoFromStreamId(finalInfo.streamId));
                    // The feed is marked with this client's uid and the server's streamId, so
                    // later publish events identify it.
                    finalPublishStreamHandlerInfo.feedInfo.uid = roomParameters.uid;
                    Log.D("AlipayRtcClient", "recvPublishReply.end");
                    finalPublishStreamHandlerInfo.feedInfo.feedId = finalInfo.streamId;
                    Log.D("AlipayRtcClient", "recvPublishReply.end info.streamid=" + finalInfo.streamId + " handlerinfo.streamid=" + finalPublishStreamHandlerInfo.streamId);

                    // When lookback is supported, this client's own feed is added as a participant
                    // so it can be treated like a remote feed.
                    if (supportLookback()) {
                        ParticipantInfo info1 = new ParticipantInfo();
                        info1.uid = roomParameters.uid;
                        FeedInfo info2 = new FeedInfo();
                        info2.uid = info1.uid;
                        info2.mediaSource = StringToVideoSource(finalInfo.mediaSource);
                        info2.feedId = finalInfo.streamId;
                        info1.feedList.add(info2);
                        addParticipantInfo(info1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.E("AlipayRtcClient", "recvPublishReply failed, " + e.getMessage());
                    if (eventListener != null) {
                        eventListener.onPublishEvent(finalPublishStreamHandlerInfo.publishConfig, PublishEventCode.PUBLISH_FAIL, "error from parse params, msg = " + e.getMessage(), finalPublishStreamHandlerInfo.feedInfo);
                    }
                    if (reportManager != null) {
                        finalPublishStreamHandlerInfo.publishReportInfo.signalResult = -1;
                        reportManager.reportData(0, finalPublishStreamHandlerInfo.publishReportInfo);
                    }
                    return;
                }
            }

            // PUBLISH_START for code 0, otherwise PUBLISH_FAIL carrying the server's code and
            // message.
            if (eventListener != null) {
                if (finalInfo.baseResponseInfo.code == 0) {
                    eventListener.onPublishEvent(finalPublishStreamHandlerInfo.publishConfig, PublishEventCode.PUBLISH_START, "publish start", finalPublishStreamHandlerInfo.feedInfo);
                } else {
                    eventListener.onPublishEvent(finalPublishStreamHandlerInfo.publishConfig, PublishEventCode.PUBLISH_FAIL, "error from server, code = " + finalInfo.baseResponseInfo.code + ", msg = " + finalInfo.baseResponseInfo.msg, finalPublishStreamHandlerInfo.feedInfo);
                }
            }
            // Only failed publishes are reported here; successful ones are left to the stream's
            // statistics.
            if (finalInfo.baseResponseInfo.code != 0 && reportManager != null) {
                reportManager.reportData(0, finalPublishStreamHandlerInfo.publishReportInfo);
            }
            return;
        }

        @Override
        public void recvSubscribeReply(SubscribeRespInfo info) {
            if (info != null) {
                Log.I("AlipayRtcClient", "recvSubscribeReply, " + info);
                long curTimeStamp = System.currentTimeMillis();
                StatsGlobalReportManager global = StatsGlobalReportManager.getInstance();
                // subRecvT is stamped only on the first subscribe reply of the room.
                if (StatsGlobalReportManager.isInvalid(global.roomReporter.subRecvT)) {
                    global.roomReporter.subRecvT = curTimeStamp;
                }
            } else {
                Log.E("AlipayRtcClient", "recvSubscribeReply failed with info == null");
                return;
            }

            StreamHandlerInfo streamHandlerInfo = findSubscribeStreamInfoForFeedId(info.feedId);
            if (streamHandlerInfo != null) {
            } else {
                Log.E("AlipayRtcClient", "recvSubscribeReply failed, get streamHandlerInfo failed!");
                return;
            }
            // The request id must match the latest subscribe attempt for this feed. Replies to
            // older attempts are dropped before the timeout is cancelled.
            if (streamHandlerInfo.subscribeRequestId != info.reqeustId) {
                Log.I("AlipayRtcClient", "request not match:" + streamHandlerInfo.subscribeRequestId + " and " + info.reqeustId);
                return;
            }
            removeSubscribeTimeoutMsg(info.feedId);

            // The feed may have been removed by a cancel notification while the request was
            // pending. In that case the reply reports SUBSCRIBE_FAIL with "feed is canceled".
            FeedInfo target = getFeedInfoFromFeedId(info.feedId);
            if (target == null) {

                Log.E("AlipayRtcClient", "recvSubscribeReply failed, get feedInfo failed!");
                if (eventListener != null) {
                    eventListener.onSubscribeEvent(streamHandlerInfo.feedInfo, SubscribeEventCode.SUBSCRIBE_FAIL, "feed is canceled", null);
                }
                return;
            }

            streamHandlerInfo.subscribeReportInfo.signalResult = info.baseResponseInfo.code;
            streamHandlerInfo.subscribeReportInfo.subscribeResponse = (int) (System.currentTimeMillis() - streamHandlerInfo.subscribeReportInfo.beginTimeStamp);

            // An unsubscribe requested while this reply was pending is completed now, whatever the
            // server code. The entry is marked, unsubscribe is sent, finish listeners are called
            // and the entry is removed.
            if (streamHandlerInfo.isUnsubscribe) {
                Log.I("AlipayRtcClient", "isUnsub");
                synchronized (subscriberStreamHandlerInfos) {
                    streamHandlerInfo.condition = 1;
                }
                UnsubscribeConfig unsubscribeConfig = new UnsubscribeConfig();
                unsubscribeConfig.feedInfo = streamHandlerInfo.feedInfo;
                unsubscribe(unsubscribeConfig);
                if (eventListener != null) {
                    eventListener.onUnsubscribeEvent(target, SubscribeEventCode.UNSUBSCRIBE_SUCCESS,
                            "canceled in reply");
                }

                streamHandlerInfo.callAllUnsubscribeFinishListener(eventListener);
                removeSubscribeHandlerInfo(streamHandlerInfo);
                return;
            }


            // Code 0 sets the room reporter to subscribe success and binds the streamId to the
            // publisher's uid for E2EE.
            if (info.baseResponseInfo.code == 0) {
                StatsGlobalReportManager.getInstance().roomReporter.mrtcCallEstablishStatus = SGRoomReporter.MRTCCallEstablishStatus.MRTCCallEstablishStatusSubscribeSuccess;
                //绑定streamId
                String streamId = info.streamId;
                RTCE2EEManagerAdapter.getInstance().processE2EEStreamIdAndUid(streamId, target.uid, info.feedId);

                JSONObject oNEvent = new JSONObject();
                long duration = (System.currentTimeMillis() - streamHandlerInfo.subscribeStartTime);
                oNEvent.put("duration", duration);
                String feedId = info.feedId;
                reportEventToServer(ReportEventEnum.SUB_SIGNALING_COSTTIME, true, oNEvent);
                boolean useBloxRender = MpaasConfig.canUseBloxRenderer();
                VideoSink localVideo = null;
                ArtvcViewInner localView = null;
                // A feed that publishes no video never receives video, whatever the subscribe
                // options say.
                if (target.mediaSource == PublishVideoSource.VIDEO_SOURCE_NULL) {
                    streamHandlerInfo.subscribeConfig.options.recvVideo = false;
                } else {
                    if (streamHandlerInfo.subscribeConfig.options.recvVideo) {

                        // The first rendered frame marks the call as established and reports the
                        // first video cost. The stream's view is flagged as rendered, and the
                        // frame time is recorded in the subscribe report.
                        RendererEventsAdapter rendererEvents = new RendererEventsAdapter() {
                            @Override
                            public void onFirstFrameRendered() {
                                Log.I("AlipayRtcClient", "onFirstFrameRendered, feedInfo = " + feedId);
                                //Mrtc CallEstablish Status
                                StatsGlobalReportManager.getInstance().roomReporter.mrtcCallEstablishStatus = SGRoomReporter.MRTCCallEstablishStatus.MRTCCallEstablishStatusSuccess;
                                reportMrtcCallStatus();

                                if (eventListener != null && streamHandlerInfo.artvcView != null) {
                                    eventListener.onRemoteViewFirstFrame(target, streamHandlerInfo.artvcView);
                                    HashMap map = new HashMap<>();
                                    map.put("streamId", streamHandlerInfo.streamId);
                                    map.put("feedId", streamHandlerInfo.feedInfo == null ? "null" : streamHandlerInfo.feedInfo.feedId);
                                    reportEventToServer(503, "VIDEO_FIRST_FRAME", map);
                                    JSONObject oNEvent = new JSONObject();
                                    oNEvent.put("streamId", streamHandlerInfo.streamId);
                                    oNEvent.put("feedId", streamHandlerInfo.feedInfo == null ? "null" : streamHandlerInfo.feedInfo.feedId);
                                    long subfstF = StatsGlobalReportManager.getInstance().roomReporter.fstSubscribeB;
                                    long inroomE = StatsGlobalReportManager.getInstance().roomReporter.inRoomE;
                                    // The time spent waiting in the room before the first
                                    // subscribe is removed from the first frame cost, and a
                                    // negative wait is treated as 0. Example: inRoomB 1000,
                                    // inRoomE 2000, fstSubscribeB 5000 and now 6500 give a wait of
                                    // 3000 and a duration of 2500.
                                    long roomWaitTime = subfstF - inroomE;
                                    Log.I("AlipayRtcClient", "video roomWaitTime=" + roomWaitTime);
                                    if (roomWaitTime < 0) {
                                        roomWaitTime = 0;
                                    }
                                    long duration = System.currentTimeMillis() - StatsGlobalReportManager.getInstance().roomReporter.inRoomB - roomWaitTime;
                                    oNEvent.put("duration", duration);
                                    reportEventToServer(ReportEventEnum.FIRST_VIDEO_COSTTIME, true, oNEvent);
                                    if (!streamHandlerInfo.viewIsRendered) {
                                        streamHandlerInfo.viewIsRendered = true;
                                    }
                                }
                                // firstFrame is recorded even when no listener or view is present.
                                streamHandlerInfo.subscribeReportInfo.firstFrame = (int) (System.currentTimeMillis() - streamHandlerInfo.subscribeReportInfo.beginTimeStamp);
                            }

                            @Override
                            public void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation) {
                                Log.I("AlipayRtcClient", "onFrameResolutionChanged, feedInfo = " + feedId + ", videoWidth = " + videoWidth + ", videoHeight = " + videoHeight + ", rotation = " + rotation);
                            }
                        };
                        ArtvcViewPluginFactory factory = pluginCollector.artvcViewPluginFactory;
                        Log.V("AlipayRtcClient", "sub useBloxRenderer=" + useBloxRender + ",artvcViewPluginFactory=" + factory);
                        // A plugin renderer is used when the Blox renderer is allowed and a plugin
                        // factory is registered. Otherwise a WebRTC view from artvcViewHandler is
                        // used.
                        if (useBloxRender && factory != null) {
                            ArtvcViewPlugin viewPlugin = factory.createView(ContextUtility.getContext(), false, rendererEvents);
                            localView = viewPlugin;
                            localVideo = viewPlugin.getViewRenderer();
                        } else {
                            ArtvcViewWebrtc videoView = artvcViewHandler.getVideoView(rendererEvents);
                            localView = videoView;
                            localVideo = videoView.getViewRenderer();
                        }
                        Log.W("debug", "创建远端画面view=" + localView);
                        localView.setKeepScreenOn(true);

                    } else {
                        //只是接收音频不接收视频
                    }
                }

                // The shared subscribeParams takes this subscription's receive options just before
                // the handler below is created with it.
                subscribeParams.audioRecv = streamHandlerInfo.subscribeConfig.options.recvAudio;
                subscribeParams.videoRecv = streamHandlerInfo.subscribeConfig.options.recvVideo;
                subscribeParams.datachannelEnable = streamHandlerInfo.subscribeConfig.options.recvDatachannel;
                // Relay mode is decided the same way as for publishing: read from config, cleared
                // when the server list is rejected, and false on a missing key or a parse error.
                boolean forceRelay = false;
                try {
                    JSONObject jConfig = JSONObject.parseObject(info.config);
                    forceRelay = jConfig.getBoolean("forceRelay");
                    if (forceRelay == true) {
                        if (!isIceServerTurnValid(info.iceServers)) {
                            forceRelay = false;
                        }
                    }
                } catch (Exception e) {
                    Log.E("AlipayRtcClient", "subResp forceRelay config exception:" + e.getMessage());
                }
                // Forwards peer connection errors and events, and passes stutter, render and close
                // callbacks to a StatisticsManager. That manager is supplied through
                // setStatisticManager right after it is created below.
                PeerConnectionHandler.EventNotifier mNotifier = new PeerConnectionHandler.EventNotifier() {

                    private StatisticsManager statisticsManager = null;


                    @Override
                    public void onError(int code, String message, Bundle bundle) {
                        notifyError(code, message, bundle);
                    }

                    @Override
                    public void onEvent(int code, String message, Bundle bundle) {
                        notifyEvent(code, message, bundle);
                    }

                    @Override
                    public void onFirstFrameArrived() {

                    }

                    @Override
                    public void onViewFrameSizeChanged(int width, int height) {
                        if (eventExtendListener != null) {
                            eventExtendListener.onVideoSizeChangedTo(width, height, streamHandlerInfo.artvcView, streamHandlerInfo.feedInfo);
                        }
                    }

                    @Override
                    public void onRemoteVideoStutter(long nativeSubscriber, long count) {
                        statisticsManager.updateVideoStutterInfo(nativeSubscriber, count);
                    }

                    @Override
                    public void onRemoteVideoCation(long caton) {
                    }

                    @Override
                    public void onRemoteVideoFrameRender(long ts) {
                        statisticsManager.updateVideoRenderTimestamp(ts);
                    }

                    @Override
                    public void onClose() {
                        statisticsManager.uploadStatisticOnDemand();
                    }

                    @Override
                    public void setStatisticManager(StatisticsManager statisticsManager1) {
                        statisticsManager = statisticsManager1;
                    }
                };
                JSONArray iceServerList;
                ArrayList<PeerConnection.IceServer> iceServerSubList;
                // Built without capture arguments and with VIDEO_SOURCE_NULL, so this handler only
                // receives. It renders into localVideo, which is null when video is not received.
                streamHandlerInfo.handler = new PeerConnectionHandler(ContextUtility.getContext(), artvcViewHandler.getRootEglBase(), subscribeParams,
                        null, null, localVideo, new PeerConnectionEvents(streamHandlerInfo), mNotifier, factory, PublishVideoSource.VIDEO_SOURCE_NULL, roomParameters, createPeerConnectionHandlerOptions());
                streamHandlerInfo.handler.setOnDatachannelMsgListener(new OnMessageListener() {
                    // Log lines are written only when timesLimiter.updateAndCheck returns true,
                    // but every message is still forwarded to eventExtendListener. A listener
                    // exception is logged and does not reach the data channel.
                    final TimesLimiter timesLimiter = new TimesLimiter(3000, 3);

                    @Override
                    public void onDataChannelRecv(byte[] bytes, boolean isBinary) {
                        if (timesLimiter.updateAndCheck()) {
                            Log.I("AlipayRtcClient", "onDataChannelRecv " + bytes.length);
                        }
                        try {
                            if (eventExtendListener != null) {
                                eventExtendListener.onDatachannelMsg(streamHandlerInfo.feedInfo, bytes, isBinary, false);
                            }
                        } catch (Exception e) {
                            Log.E("AlipayRtcClient", "onDataChannelRecv: " + e);
                        }
                    }
                });
                // The answering side: isOfferSdp is false, and the current session, the resolved
                // feed and the view are stored on the entry.
                streamHandlerInfo.handler.setForceRelay(forceRelay);
                streamHandlerInfo.streamId = info.streamId;
                streamHandlerInfo.feedInfo = target;
                streamHandlerInfo.sessionId = currentSessionId;
                streamHandlerInfo.isOfferSdp = false;
                streamHandlerInfo.artvcView = localView;
                // A subscribe StatisticsManager is created for each stream. Its video flag comes
                // from the media source in the subscribe config.
                streamHandlerInfo.statisticsManager = new StatisticsManager<>(taskHandler, subscribeParams, streamHandlerInfo, cpuMonitor, false);
                streamHandlerInfo.statisticsManager.streamId = streamHandlerInfo.streamId;
                streamHandlerInfo.statisticsManager.enableVideo = ToolSet.isVideo(streamHandlerInfo.subscribeConfig.info.mediaSource);
                if (fstSubscribeStatisticsManager == null) {
                    fstSubscribeStatisticsManager = streamHandlerInfo.statisticsManager;
                }
                mNotifier.setStatisticManager(streamHandlerInfo.statisticsManager);
                try {
                    // A null ICE server list from the server gives an empty list instead of an
                    // error.
                    iceServerList = JSONObject.parseArray(info.iceServers);
                    iceServerSubList = new ArrayList<>();
                    if (iceServerList != null) {
                        for (int i = 0; i < iceServerList.size(); i++) {
                            JSONObject jsonObject = iceServerList.getJSONObject(i);
                            PeerConnection.IceServer iceServer = PeerConnection.IceServer.builder(jsonObject.getString("server")).setUsername(jsonObject.getString("username")).setPassword(jsonObject.getString("password")).createIceServer();
                            iceServerSubList.add(iceServer);
                            Log.D("iceServer", jsonObject.getString("server") + ":" + jsonObject.getString("username"));
                            String server = jsonObject.getString("server");
                            String turnServerIp = null;
                            if (server.contains("turn")) {
                                try {
                                    String turnServerIpTmp = server.substring(server.indexOf(":") + 1);
                                    turnServerIp = turnServerIpTmp.substring(0, turnServerIpTmp.indexOf(":"));
                                } catch (StringIndexOutOfBoundsException e) {
                                    Log.D("iceServer", "find turn server failed, " + e.getMessage());
                                }
                            }
                        }
                    }
                    Log.I("AlipayRtcClient", "parseIceServer, " + info);

                    streamHandlerInfo.handler.setICEServers(iceServerSubList);
                    // Cached ICE messages for this stream are replayed once its ICE servers are
                    // set.
                    processCacheIceMsg(info.streamId);
                    parseStatisticConfig(streamHandlerInfo.statisticsManager, info.config);
                    streamHandlerInfo.statisticsManager.startEstablishConnecting();

                    Log.I("AlipayRtcClient", "subscribe start");
                    // Subscribe events are reported to the listener only for feeds that
                    // isNormalFeed accepts.
                    if (isNormalFeed(info.feedId)) {
                        if (eventListener != null) {
                            eventListener.onSubscribeEvent(target, SubscribeEventCode.SUBSCRIBE_START, "subscribe start", null);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.E("AlipayRtcClient", "recvSubscribeReply failed, " + e.getMessage());
                    if (isNormalFeed(info.feedId)) {
                        if (eventListener != null) {
                            eventListener.onSubscribeEvent(target, SubscribeEventCode.SUBSCRIBE_FAIL, "subscribe failed with params parse failed, " + e.getMessage(), null);
                        }
                    }
                    UnsubscribeConfig unsubscribeConfig = new UnsubscribeConfig();
                    unsubscribeConfig.feedInfo = target;
                    unsubscribe(unsubscribeConfig);
                    if (reportManager != null) {
                        streamHandlerInfo.subscribeReportInfo.signalResult = -1;
                        reportManager.reportData(1, streamHandlerInfo.subscribeReportInfo);
                    }
                }
            } else {
                // A server error reports SUBSCRIBE_FAIL for normal feeds, calls the entry's
                // unsubscribe finish listeners, removes it and reports it as type 1.
                if (isNormalFeed(info.feedId)) {
                    if (eventListener != null) {
                        eventListener.onSubscribeEvent(target, SubscribeEventCode.SUBSCRIBE_FAIL, "subscribe failed with server error, code = " + info.baseResponseInfo.code + ", msg = " + info.baseResponseInfo.msg, null);
                    }
                }
                streamHandlerInfo.callAllUnsubscribeFinishListener(eventListener);
                removeSubscribeHandlerInfo(streamHandlerInfo);

                if (reportManager != null) {
                    reportManager.reportData(1, streamHandlerInfo.subscribeReportInfo);
                }
            }
        }

        @Override
        public void recvTransferP2PInfoReply(BaseStreamResponseInfo info) {
            Log.I("AlipayRtcClient", "recvTransferP2PInfoReply, " + info);
        }

        @Override
        public void recvUnpublishReply(BaseStreamResponseInfo info) {
            Log.I("AlipayRtcClient", "recvUnpublishReply, " + info);
            if (eventListener != null) {
                final StreamHandlerInfo handlerInfo = findUnpublishStreamHandlerInfoFromStreamId(info.streamId);
                if (handlerInfo != null) {
                    UnpublishConfig unpublishConfig = new UnpublishConfig();
                    unpublishConfig.videoSource = handlerInfo.publishConfig.videoSource;
                    unpublishConfig.audioSource = handlerInfo.publishConfig.audioSource;

                    if (info.info.code == 0) {
                        eventListener.onUnpublishEvent(unpublishConfig, PublishEventCode.UNPUBLISH_SUCCESS, "");
                    } else {
                        eventListener.onUnpublishEvent(unpublishConfig, PublishEventCode.UNPUBLISH_FAIL, "unpublish failed with server error, code = " + info.info.code + ", msg = " + info.info.msg);
                    }
                    removeUnpublishStreamHandlerInfo(handlerInfo);
                } else {
                    Log.E("AlipayRtcClient", "recvUnpublishReply, handlerInfo not found");
                }
            }
        }

        @Override
        public void recvUnsubscribeReply(BaseStreamResponseInfo info) {
            Log.I("AlipayRtcClient", "recvUnsubscribeReply, " + info);
            if (info == null) {
                return;
            }
            FeedInfo feedInfo = null;
            for (StreamHandlerInfo handlerInfo : unsubscribeStreamHandlerInfos) {
                if (handlerInfo != null && handlerInfo.streamId != null) {
                    if (handlerInfo.streamId.equals(info.streamId)) {
                        feedInfo = handlerInfo.feedInfo;
                        unsubscribeStreamHandlerInfos.remove(handlerInfo);
                        break;
                    }
                }
            }
            if (feedInfo == null) {
                Log.E("AlipayRtcClient", "recvUnsubscribeReply with error, feedInfo == null, streamId = " + info.streamId);
            }
        }

        @Override
        public void recvHeartbeatReply(BaseResponseInfo info) {
            Log.I("AlipayRtcClient", "recvHeartbeatReply, " + info);

            if (StatsGlobalReportManager.isInvalid(StatsGlobalReportManager.getInstance().roomReporter.hearBeatE)) {
                long currentTimeMillis = System.currentTimeMillis();
                StatsGlobalReportManager.getInstance().roomReporter.hearBeatE = currentTimeMillis;
                JSONObject oNEvent = new JSONObject();
                long duration = currentTimeMillis - StatsGlobalReportManager.getInstance().roomReporter.hearBeatB;
                oNEvent.put("duration", duration);
                reportEventToServer(ReportEventEnum.SIGNALING_RTT_COSTTIME, true, oNEvent);
            }
            if (info.code != 0) {
                removeRunnable(heartbeatRunnable);
                notifyError(-114, "Room is invalid, code = " + info.code + ", msg = " + info.msg);
                leaveRoomInner();
                if (roomReportInfo != null) {
                    roomReportInfo.lastEventCode = -114;
                }
            }
        }

        @Override
        public void recvQualityStatisticReply(BaseStreamResponseInfo info) {
            Log.I("AlipayRtcClient", "recvQualityStatisticReply, " + info);
        }

        @Override
        public void recvTimeStatisticReply(BaseStreamResponseInfo info) {
            Log.I("AlipayRtcClient", "recvTimeStatisticReply, " + info);
        }

        @Override
        public void recvInviteReply(BaseResponseInfo info, String inviteTaskId) {
            Log.I("AlipayRtcClient", "recvInviteReply, " + info + ", " + inviteTaskId);
            if (eventListener != null) {
                if (isInviteTaskIdValid(inviteTaskId)) {
                    if (info.code != 0) {
                        eventListener.onInviteResponse(inviteTaskId, 4, "code = " + info.code + ", msg = " + info.msg);
                        removeInviteTimeoutMsg(inviteTaskId);
                    } else {
                        eventListener.onInviteResponse(inviteTaskId, 0, null);
                        inviteTimerHasResponse(inviteTaskId);
                    }
                }
            }
        }

        @Override
        public void recvReplyOfInviteReply(BaseResponseInfo info, String inviteTaskId) {
            Log.I("AlipayRtcClient", "recvReplyOfInviteReply, " + info);
            if (eventListener != null) {
                if (info.code != 0) {
                    eventListener.onReplyResponse(inviteTaskId, 4, "code = " + info.code + ", msg = " + info.msg);
                } else {
                    eventListener.onReplyResponse(inviteTaskId, 0, null);
                }
            }
            removeReplyTimeoutMsg(inviteTaskId);
        }

        @Override
        public void recvParticipantsInfoNotify(List<ParticipantInfo> infos) {
            Log.I("AlipayRtcClient", "recvParticipantsInfoNotify infos=" + infos);
            List<ParticipantInfo> infoList = new ArrayList<>();
            if (infos.size() != 0) {
                long currentTimeStamp = System.currentTimeMillis();

                if (StatsGlobalReportManager.isInvalid(StatsGlobalReportManager.getInstance().roomReporter.subB)) {
                    StatsGlobalReportManager.getInstance().roomReporter.subB = currentTimeStamp;
                }
            }
            for (ParticipantInfo info : infos) {
                addParticipantInfo(info);
                Log.I("AlipayRtcClient", "info.userType = " + info.userType);
                if (info.userType == 0) {
                    autoSubscribe(info.feedList);
                    infoList.add(info);
                } else if (info.userType == 101) {
                    autoSubscribeForSpecialUsers(info.feedList);
                }
                if (roomReportInfo != null) {
                    for (FeedInfo feedInfo : info.feedList) {
                        roomReportInfo.recvFeedsTimestamp.put(feedInfo.feedId, (int) (System.currentTimeMillis() - roomReportInfo.beginTimestamp));
                    }
                }
            }
            if (eventListener != null) {
                eventListener.onParticipantsEnter(infoList);
            }
        }

        @Override
        public void recvNewParticipantNotify(String uid, int userType, String extraInfo) {
            Log.I("AlipayRtcClient", "recvNewParticipantNotify, " + uid);
            ParticipantInfo info = new ParticipantInfo();
            info.uid = uid;
            info.userType = userType;
            addParticipantInfo(info);
            if (userType == 0) {
                if (eventListener != null) {
                    List<ParticipantInfo> sendList = new ArrayList<>();
                    sendList.add(info);
                    eventListener.onParticipantsEnter(sendList);
                }
            }
            // E2EE algorithms are updated only for non-empty extraInfo. In the codec step, a
            // missing or unparseable extraInfo throws, and the exception is only logged.
            if (extraInfo != null && !extraInfo.isEmpty()) {
                JSONObject jsonextraInfo = JSONObject.parseObject(extraInfo);
                RTCE2EEManagerAdapter.getInstance().processUpdateE2EEAlgorithms(jsonextraInfo);
            }
            try {
                JSONObject extraInfoJson = JSONObject.parseObject(extraInfo);
                encoderNegotiator.onCodecParam(extraInfoJson.getJSONArray("vCodecAnswer"), false);
            } catch (Exception e) {
                Log.E("AlipayRtcClient", e.getMessage());
            }

            // Deferred publisher work for this uid runs once and is removed first, so a runnable
            // that defers again puts in a fresh entry.
            Runnable runnable = participantOnEnterTasks.get(uid);
            if (runnable != null) {
                participantOnEnterTasks.remove(uid);
                Log.D("AlipayRtcClient", "run participantOnEnterTask");
                runnable.run();
            }
        }

        @Override
        public void recvNewPublisherNotify(FeedInfo info) {
            Log.I("AlipayRtcClient", "recvNewPublisherNotify, " + info);

            if (roomReportInfo != null) {
                roomReportInfo.recvFeedsTimestamp.put(info.feedId, (int) (System.currentTimeMillis() - roomReportInfo.beginTimestamp));
            }

            // Each deferral wraps the uid's earlier runnable and runs it first. Example: feeds A
            // then B for an unknown uid are stored as B wrapping A and replay as A, then B.
            if (!addFeedInfo(info)) {
                Log.D("AlipayRtcClient", "recvNewPublisherNotify user not found，wait user join");
                final Runnable oldRunnable = participantOnEnterTasks.get(info.uid);
                participantOnEnterTasks.put(info.uid, new Runnable() {
                    @Override
                    public void run() {
                        if (oldRunnable != null) {
                            Log.I("AlipayRtcClient", "recvNewPublisherNotify run old runnable");
                            oldRunnable.run();
                        }
                        Log.I("AlipayRtcClient", "recvNewPublisherNotify runnable, " + info);
                        recvNewPublisherNotify(info);
                    }
                });
            } else {
                // Only userType 0 feeds reach onPublishNotify; userType 101 feeds are
                // auto-subscribed without a listener event.
                if (info.userType == 0) {
                    List<FeedInfo> infos = new ArrayList<>();
                    infos.add(info);
                    autoSubscribe(infos);
                    if (eventListener != null) {
                        eventListener.onPublishNotify(info);
                    }
                } else if (info.userType == 101) {
                    List<FeedInfo> infos = new ArrayList<>();
                    infos.add(info);
                    autoSubscribeForSpecialUsers(infos);
                }
            }
        }

        @Override
        public void recvP2PInfoNotify(final P2PInfo info) {
            Log.I("AlipayRtcClient", "recvP2PInfoNotify, " + info);
            RTCE2EEManagerAdapter.getInstance().processE2EEStreamIdAndSdpMessage(info);

            boolean isProcessed = false;
            StreamHandlerInfo streamHandlerInfo = findSubscribeStreamInfoForStreamId(info.streamId);
            if (streamHandlerInfo != null) {
                Log.D("AlipayRtcClient", "recvP2PInfoNotify:is sub");
                parseIceMsg(info);
                isProcessed = true;
            }
            StreamHandlerInfo streamHandlerInfoPub = findPublishStreamHandlerInfoFromStreamId(info.streamId);
            if (!isProcessed && streamHandlerInfoPub != null) {
                Log.D("AlipayRtcClient", "recvP2PInfoNotify:is pub");
                isProcessed = true;
                streamHandlerInfoPub.answerTime = System.currentTimeMillis();
                JSONObject oNEvent = new JSONObject();
                long duration = (System.currentTimeMillis() - streamHandlerInfoPub.publishReportInfo.sendOfferTime);
                oNEvent.put("duration", duration);
                reportEventToServer(ReportEventEnum.OFFER_ANSWER_COSTTIME, true, oNEvent);
                parseIceMsg(info);
            }
            Log.D("AlipayRtcClient", "recvP2PInfoNotify:isProcessed = " + isProcessed);

            if (!isProcessed) {
                // no stream handler yet: cache the message for later processing
                synchronized (iceMsgQueue) {
                    boolean containsKey = iceMsgQueue.containsKey(info.streamId);
                    if (!containsKey) {
                        iceMsgQueue.put(info.streamId, new HashSet<P2PInfo>());
                    }
                    Set<P2PInfo> iceElement = iceMsgQueue.get(info.streamId);

                    iceElement.add(info);
                }

            }

        }

        @Override
        public void recvCancelPublisherNotify(final FeedInfo info) {
            Log.I("AlipayRtcClient", "recvCancelPublisherNotify, " + info);


            if (info == null || info.feedId == null) {
                return;
            }

            // The lookup may return null when this feed was never subscribed; that value is passed
            // on unchanged.
            StreamHandlerInfo streamHandlerInfo = findSubscribeStreamInfoForFeedId(info.feedId);

            releaseResource(streamHandlerInfo);
            removeFeedInfo(info);

            removeSubscribeHandlerInfo(streamHandlerInfo);

            if (info.userType == 0) {
                if (eventListener != null) {
                    eventListener.onUnpublishNotify(info);
                }
            }
        }

        @Override
        public void recvNewSubscriberNotify(String subUid, int userType, FeedInfo target) {
            Log.I("AlipayRtcClient", "recvNewSubscriberNotify, subscribe = " + subUid + ", userType = " + userType + ", publisher = " + target);

            if (userType == 0) {
                if (target != null && target.uid != null) {
                    if (isNormalUser(target.uid)) {
                        if (eventListener != null) {
                            eventListener.onSubscribeNotify(target, subUid);
                        }
                    }
                }
            }
        }

        @Override
        public void recvLeaveRoomParticipantNotify(String uid, int exitType, int userType) {
            Log.I("AlipayRtcClient", "recvLeaveRoomParticipantNotify, " + uid + ", exitType = " + exitType + ", userType = " + userType);

            removeParticipantInfo(uid);
            if (userType == 0) {
                final List<ParticipantLeaveInfo> infoList = new ArrayList<>();
                ParticipantLeaveInfo info = new ParticipantLeaveInfo();
                info.uid = uid;
                info.exitType = exitType;
                infoList.add(info);
                if (eventListener != null) {
                    eventListener.onParticipantsLeave(infoList);
                }
            }
        }

        @Override
        public void recvCancelSubscribeNotify(String subUid, int userType, FeedInfo target) {
            Log.I("AlipayRtcClient", "recvCancelSubscribeNotify, subscriber = " + subUid + ", userType = " + userType + ", publisher = " + target);

            if (userType == 0) {
                if (target != null && target.uid != null) {
                    if (isNormalUser(target.uid)) {
                        if (eventListener != null) {
                            eventListener.onUnsubscribeNotify(target, subUid);
                        }
                    }
                }
            }
        }

        @Override
        public void recvReplyOfInviteNotify(ReplyOfInviteNotifyInfo info) {
            Log.I("AlipayRtcClient", "recvReplyOfInviteNotify, " + info);

            if (info == null) {
                return;
            }

            boolean containsTarget = false;
            synchronized (inviteTimer) {
                for (Map.Entry<InviteTimeoutParams, Integer> entry : inviteTimer.entrySet()) {
                    if (entry != null && entry.getKey() != null && entry.getKey().inviteTaskId != null) {
                        if (entry.getKey().inviteTaskId.equals(info.inviteTaskId)) {
                            containsTarget = true;
                            break;
                        }
                    }
                }
            }

            if (containsTarget) {
                if (eventListener != null) {
                    ReplyOfInviteInfo replyInfo = new ReplyOfInviteInfo();
                    replyInfo.inviteeUid = info.invitee;
                    replyInfo.reply = info.reply;
                    replyInfo.roomId = info.roomId;
                    replyInfo.inviteId = info.inviteTaskId;
                    replyInfo.enableAudio = info.audioEnable;
                    replyInfo.enableVideo = info.videoEnable;
                    eventListener.onInviteReply(replyInfo);
                    eventListener.onReplyOfInviteNotiry(replyInfo);
                }
                removeInviteTimeoutMsg(info.inviteTaskId);
            }
        }

        @Override
        public void recvInviteNotify(InviteNotifyInfo info) {
            Log.I("AlipayRtcClient", "recvInviteNotify, " + info);
            if (eventListener != null && info != null) {
                InviteInfo inviteInfo = new InviteInfo();
                inviteInfo.roomId = info.roomId;
                inviteInfo.rtoken = info.rtoken;
                inviteInfo.inviterUid = info.inviterUid;
                inviteInfo.extraInfo = info.extraInfo;
                eventListener.onInviteNotify(inviteInfo);
            }
        }

        @Override
        public void recvMsgSendReply(BaseResponseInfo info, long msgId) {
            // Passes the server's code and message through together with the caller's msgId.
            Log.I("AlipayRtcClient", "recvMsgSendReply, " + info + ", msgid = " + msgId);
            if (eventListener != null) {
                eventListener.onMsgSend(info.code, info.msg, msgId);
            }
        }

        @Override
        public void recvMsgNotify(Msg4Receive info) {
            Log.I("AlipayRtcClient", "recvMsgNotify, " + info);
            if (eventListener != null) {
                eventListener.onMsgReceive(info);
            }
        }

        @Override
        public void recvRecordFinishNotify(String recordId) {
            Log.I("AlipayRtcClient", "recvRecordFinishNotify, " + recordId);
            if (eventListener != null) {
                eventListener.onRecordFinished(recordId);
            }
        }

        @Override
        public void recvEventReoprtReply(EventReportResp info) {
            Log.I("AlipayRtcClient", "recvEventReoprtReply reply=" + info);

        }

        @Override
        public void recvUserEventReportNotify(UserEventReportNotifyInfo responseInfo) {
            Log.I("AlipayRtcClient", "recvUserEventReportNotify notifyInfo=" + responseInfo);


            if (!responseInfo.sessionId.equals(currentSessionId)) {
                Log.I("AlipayRtcClient", "!responseInfo.sessionId.equals(currentSessionId)");
                return;
            }
            JSONObject eventExtras = null;
            try {
                if (responseInfo.eventExtra != null) {
                    eventExtras = JSON.parseObject(responseInfo.eventExtra);
                }
            } catch (Exception e) {
                Log.E("AlipayRtcClient", "recvUserEventReportNotify:parseObject failed:" + e.getMessage());
            }

            if (responseInfo.eventType == 602) {
                Log.W("debug", "收到av1降级请求");

                encoderNegotiator.onRecvRemoteDegradeAv1Request(null);
            } else {
                if (remoteUserEventListener != null) {
                    remoteUserEventListener.onEvent(responseInfo.eventType, responseInfo.eventDesc, eventExtras);
                }
            }
        }

        @Override
        public void recvCustomRawResp(long l, int i, JSONObject jsonObject) {
            Log.I("AlipayRtcClient", "recvCustomRawResp requestId=" + l + " opcmd=" + i + " jsonObject=" + jsonObject);
            if (eventExtendListener != null) {
                eventExtendListener.onCustomRawResp(l, i, jsonObject);
            }
        }

        @Override
        public void recvDeviceRegisterReply(DeviceRegisterResp deviceRegisterResp) {
            Log.I("AlipayRtcClient", "recvDeviceRegisterReply, " + deviceRegisterResp);
            if (deviceRegisterResp.code == 0) {
                deviceToken = deviceRegisterResp.token;
                deviceHeartbeatInterval = deviceRegisterResp.heartbeatInterval;
                repostRunnable(deviceHeartbeatRunnable);
                //开始创建房间
                CreateRoomParams createRoomParams = new CreateRoomParams();
                createRoomParams.signature = sign;
                createRoomParams.subBiz = subBiz;
                createRoomParams.bizName = bizName;
                createRoomParams.uid = uid;
                createRoom(createRoomParams);
            } else {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        DeviceRegisterReq req = new DeviceRegisterReq();
                        req.bizName = bizName;
                        req.subBiz = subBiz;
                        req.sign = sign;
                        req.uid = uid;
                        doRegister(req);
                    }
                }, 5000);
            }
        }

        @Override
        public void recvDeviceHeartbeatReply(DeviceHeartbeatResp deviceHeartbeatResp) {
            // A non-zero heartbeat code registers the device again; success needs no action.
            Log.I("AlipayRtcClient", "recvDeviceHeartbeatReply, " + deviceHeartbeatResp);
            if (deviceHeartbeatResp.code != 0) {
                DeviceRegisterReq req = new DeviceRegisterReq();
                req.bizName = bizName;
                req.subBiz = subBiz;
                req.sign = sign;
                req.uid = uid;
                doRegister(req);
            }
        }

        @Override
        public void recvOnlineDevices(OnlineDevicesResp devicesResp) {
            Log.I("AlipayRtcClient", "recvOnlineDevices, " + devicesResp);
            if (eventListener != null) {
                eventListener.onCurrentOnlineUsers(devicesResp.devices);
            }
        }

        @Override
        public void recvRoomCode(RoomCodeResp resp) {
            Log.I("AlipayRtcClient", "recvRoomCode, " + resp);
            if (eventListener != null) {
                if (resp.code == 0) {
                    eventListener.onRoomCode(resp.roomCode);
                    handler.removeCallbacks(getRoomCodeRunnable);
                    if (resp.expired > 5) {
                        handler.postDelayed(getRoomCodeRunnable, (resp.expired - 5) * 1000);
                    } else {
                        Log.E("AlipayRtcClient", "roomCode invalid time too short, < 5s");
                    }
                } else {
                    Log.E("AlipayRtcClient", "get roomCode failed, code " + resp.code + ", msg = " + resp.msg);
                }
            }
        }

        @Override
        public void recvRoomInfo(RoomInfoResp resp) {
            Log.I("AlipayRtcClient", "recvRoomInfo, " + resp);
            if (resp.code == 0) {
                JoinRoomParams params = new JoinRoomParams();
                params.bizName = bizName;
                params.subBiz = subBiz;
                params.roomId = resp.roomId;
                params.rtoken = resp.rtoken;
                params.uid = uid;
                params.signature = sign;
                joinRoom(params);
            } else {
                notifyError(-116, "recvRoomInfo failed, code = " + resp.code + ", msg = " + resp.msg);
            }
        }
    };

    /**
     * Reposted after each successful device registration.
     */
    private HandlerWrapper.HandlerWrapperRunnable deviceHeartbeatRunnable;

    /**
     * Supplies WebRTC video views and the root EGL context for subscriber handlers.
     */
    private ARTVCViewHandler artvcViewHandler;

    /**
     * Removed when a late room reply arrives or when a heartbeat reply returns a non-zero code.
     */
    private HandlerWrapper.HandlerWrapperRunnable heartbeatRunnable;

    /**
     * Posted on handler again each time a room code arrives, timed to run before the code expires.
     */
    private HandlerWrapper.HandlerWrapperRunnable getRoomCodeRunnable;
    /**
     * Non-null only while a mindalgo download is in progress; both download outcomes clear it.
     */
    MindalgoPluginFactory mindalgoPluginFactory = null;

    /**
     * Built from a downloaded mindalgo plugin, and null from each room reply until that download
     * succeeds.
     */
    private PeerConnectionFactory.AudioDataObserver audioDataObserver;
    private HandlerWrapper.HandlerWrapperRunnable getVolumeRunnable = null;
    private HandlerWrapper taskHandler;
    /**
     * Runs the volume poller, which sleeps and reschedules itself on this handler.
     */
    private HandlerWrapper handlerCostly;
    private PluginCollector pluginCollector = new PluginCollector();
    /**
     * Receives posted publish work, retries and timers from the signaling callbacks.
     */
    private HandlerWrapper handler;

}
