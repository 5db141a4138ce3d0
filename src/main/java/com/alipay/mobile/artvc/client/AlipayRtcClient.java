/*
 * Holds the state of one RTC client: configuration flags, listeners, publish and subscribe
 * configs, pending ICE data, stream-handler bookkeeping, timers and reporting objects. The shown
 * behaviour centres on the shared PeerConnectionFactory. A reference-counted release listener
 * disposes the factory when the last holder finishes. A forced-release runnable disposes it at
 * once and zeroes the count. Both take mutexObject, so disposal and count changes never
 * interleave. Report calls from collaborators go through a listener that forwards to this client's
 * own reportEventToServer overloads, and two nested classes hold room and invite parameters.
 */
package com.alipay.mobile.artvc.client;
import android.Manifest;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.artvc.config.AudioProcessAlipayConfig;
import com.alipay.mobile.artvc.config.CodecExperiments;
import com.alipay.mobile.artvc.config.ConfigManager;
import com.alipay.mobile.artvc.config.DegradationPreferenceConfig;
import com.alipay.mobile.artvc.config.FieldTrialExperiments;
import com.alipay.mobile.artvc.config.MpaasConfig;
import com.alipay.mobile.artvc.config.SigOptimizationConfig;
import com.alipay.mobile.artvc.config.SvcExperiment;
import com.alipay.mobile.artvc.constants.PublishAudioSource;
import com.alipay.mobile.artvc.constants.PublishEventCode;
import com.alipay.mobile.artvc.constants.PublishVideoSource;
import com.alipay.mobile.artvc.constants.ReportEventEnum;
import com.alipay.mobile.artvc.constants.SubscribeEventCode;
import com.alipay.mobile.artvc.constants.VideoProfile;
import com.alipay.mobile.artvc.crossplatform.api.RTCCSEngine;
import com.alipay.mobile.artvc.crossplatform.api.RTCCSRemoteLoggerAdapter;
import com.alipay.mobile.artvc.crossplatform.spi.RTCCSLogCommonParams;
import com.alipay.mobile.artvc.crossplatform.spi.RTCCSSignalCircleRemoteLogSPIProviderImpl;
import com.alipay.mobile.artvc.crossplatform.spi.RTCCSSignalRemoteLogSPIProviderImpl;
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
import com.alipay.mobile.artvc.e2ee.E2EEManager;
import com.alipay.mobile.artvc.e2ee.RTCE2EEManagerAdapter;
import com.alipay.mobile.artvc.engine.AlipayRtcEngineAudioTrackListener;
import com.alipay.mobile.artvc.engine.AlipayRtcMeidaInfo;
import com.alipay.mobile.artvc.engine.RtcEnvCheckListener;
import com.alipay.mobile.artvc.log.Log;
import com.alipay.mobile.artvc.manager.ARTVCManagerFunctionCallback;
import com.alipay.mobile.artvc.manager.PeerConnectionHandlerOptions;
import com.alipay.mobile.artvc.monitor.CpuMonitor;
import com.alipay.mobile.artvc.monitor.InterruptMonitor;
import com.alipay.mobile.artvc.monitor.UserLeaveConditionEnum;
import com.alipay.mobile.artvc.neuralnetwork.ModelManager;
import com.alipay.mobile.artvc.params.AlipayRtcOptions;
import com.alipay.mobile.artvc.params.BaseResponseInfo;
import com.alipay.mobile.artvc.params.BaseStreamResponseInfo;
import com.alipay.mobile.artvc.params.CreateRoomParams;
import com.alipay.mobile.artvc.params.CreateRoomReqInfo;
import com.alipay.mobile.artvc.params.CreateRoomRespInfo;
import com.alipay.mobile.artvc.params.CustomAudioOptions;
import com.alipay.mobile.artvc.params.EventReportReqInfo;
import com.alipay.mobile.artvc.params.FeedInfo;
import com.alipay.mobile.artvc.params.HeartbeatReqInfo;
import com.alipay.mobile.artvc.params.InviteInfo;
import com.alipay.mobile.artvc.params.InviteNotifyInfo;
import com.alipay.mobile.artvc.params.InviteParams;
import com.alipay.mobile.artvc.params.InviteReqInfo;
import com.alipay.mobile.artvc.params.JoinRoomParams;
import com.alipay.mobile.artvc.params.JoinRoomReqInfo;
import com.alipay.mobile.artvc.params.JoinRoomRespInfo;
import com.alipay.mobile.artvc.params.LeaveRoomReqInfo;
import com.alipay.mobile.artvc.params.LocalAudioInfo;
import com.alipay.mobile.artvc.params.LocalVideoInfo;
import com.alipay.mobile.artvc.params.Msg4Receive;
import com.alipay.mobile.artvc.params.Msg4Send;
import com.alipay.mobile.artvc.params.Msg4SendDc;
import com.alipay.mobile.artvc.params.Msg4SendReqInfo;
import com.alipay.mobile.artvc.params.P2PInfo;
import com.alipay.mobile.artvc.params.ParticipantInfo;
import com.alipay.mobile.artvc.params.ParticipantLeaveInfo;
import com.alipay.mobile.artvc.params.PublishConfig;
import com.alipay.mobile.artvc.params.PublishReqInfo;
import com.alipay.mobile.artvc.params.PublishRespInfo;
import com.alipay.mobile.artvc.params.QualityReportReqInfo;
import com.alipay.mobile.artvc.params.RemoteAudioInfo;
import com.alipay.mobile.artvc.params.RemoteVideoInfo;
import com.alipay.mobile.artvc.params.ReplyOfInviteInfo;
import com.alipay.mobile.artvc.params.ReplyOfInviteNotifyInfo;
import com.alipay.mobile.artvc.params.ReplyOfInviteParam;
import com.alipay.mobile.artvc.params.ReplyOfInviteReqInfo;
import com.alipay.mobile.artvc.params.ReportEventMsg;
import com.alipay.mobile.artvc.params.ResultType;
import com.alipay.mobile.artvc.params.RoomInfo;
import com.alipay.mobile.artvc.params.RtcEnvCheckParam;
import com.alipay.mobile.artvc.params.RtcEnvCheckResult;
import com.alipay.mobile.artvc.params.SubscribeConfig;
import com.alipay.mobile.artvc.params.SubscribeReqInfo;
import com.alipay.mobile.artvc.params.SubscribeRespInfo;
import com.alipay.mobile.artvc.params.TimeReportReqInfo;
import com.alipay.mobile.artvc.params.UnpublishConfig;
import com.alipay.mobile.artvc.params.UnpublishReqInfo;
import com.alipay.mobile.artvc.params.UnsubscribeConfig;
import com.alipay.mobile.artvc.params.UnsubscribeReqInfo;
import com.alipay.mobile.artvc.params.UserEventReportNotifyInfo;
import com.alipay.mobile.artvc.params.VideoFormat;
import com.alipay.mobile.artvc.plugin.ArtvcViewPlugin;
import com.alipay.mobile.artvc.plugin.ArtvcViewPluginFactory;
import com.alipay.mobile.artvc.plugin.MindalgoPluginFactory;
import com.alipay.mobile.artvc.plugin.PluginCollector;
import com.alipay.mobile.artvc.report.ReportManager;
import com.alipay.mobile.artvc.report.params.MRTCCallEstablishStatusInfo;
import com.alipay.mobile.artvc.report.params.PublishReportInfo;
import com.alipay.mobile.artvc.report.params.SubscribeReportInfo;
import com.alipay.mobile.artvc.statistic.APStatsReport;
import com.alipay.mobile.artvc.statistic.QualityReport;
import com.alipay.mobile.artvc.statistic.RealTimeStatisticReport;
import com.alipay.mobile.artvc.statistic.StatisticInfo;
import com.alipay.mobile.artvc.statistic.StatisticInfoForDebug;
import com.alipay.mobile.artvc.statistic.StatisticsManager;
import com.alipay.mobile.artvc.statistic.global.SGRoomReporter;
import com.alipay.mobile.artvc.statistic.global.StatsGlobalReportManager;
import com.alipay.mobile.artvc.transfer.SignalReceiver;
import com.alipay.mobile.artvc.transfer.SignalSender;
import com.alipay.mobile.artvc.utilities.AppCommonUtility;
import com.alipay.mobile.artvc.utilities.BooleanChangeable;
import com.alipay.mobile.artvc.utilities.ContextUtility;
import com.alipay.mobile.artvc.utilities.HandlerWrapper;
import com.alipay.mobile.artvc.utilities.InnerTest;
import com.alipay.mobile.artvc.utilities.ListenerManager;
import com.alipay.mobile.artvc.utilities.PermissionFragment;
import com.alipay.mobile.artvc.utils.InfoManager;
import com.alipay.mobile.artvc.utils.TimesCounter;
import com.alipay.mobile.artvc.utils.TimesLimiter;
import com.alipay.mobile.artvc.utils.ToolSet;
import com.alipay.mobile.artvc.utils.floating.compatible.FloatingPermission;
import com.alipay.mobile.artvc.video.ArtvcViewInner;
import com.alipay.mobile.artvc.video.ArtvcViewWebrtc;
import com.alipay.mobile.artvc.video.BitmapListener;
import com.alipay.mobile.artvc.video.RendererEventsAdapter;
import com.alipay.mobile.artvcs.dynamic.api.MindAudioProcPluginProtocol;
import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.elsavia.DefaultVideoDecoderFactory;
import org.elsavia.DefaultVideoEncoderFactory;
import org.elsavia.IceCandidate;
import org.elsavia.Loggable;
import org.elsavia.Logging;
import org.elsavia.PeerConnection;
import org.elsavia.PeerConnectionFactory;
import org.elsavia.RTCVideoCodecPerformanceProbeResult;
import org.elsavia.RtpParameters;
import org.elsavia.ScreenCapturerAndroid;
import org.elsavia.SessionDescription;
import org.elsavia.StatsReport;
import org.elsavia.VideoCapturer;
import org.elsavia.VideoCodecInfo;
import org.elsavia.VideoSink;
import org.elsavia.audio.JavaAudioDeviceModule;
import org.elsavia.audio.WebRtcAudioRecord;

/**
 * RTC客户端
 *
 * handler and signalSender must be assigned before autoSubscribe, checkRtcEnv or customRawRequest
 * is called, because those methods use them directly; the two synchronized auto-subscribe methods
 * share this instance's monitor.
 *
 * Holds one PeerConnectionFactory at a time, guarded by mutexObject, and builds every publish
 * StreamHandlerInfo from publishParams, roomParameters and views supplied by artvcViewHandler or
 * the plugin view factory.
 *
 * The timer maps below hold TimeoutEventIndex indices that are also the Message.what codes posted
 * to taskHandler. Every entry must be removed when its message is cancelled or handled, or its
 * index stays taken.
 */
public class AlipayRtcClient {
    
    /**
     * Created eagerly, so this reference is non-null from construction.
     *
     * Gates both degradation-preference methods; when disabled, the setter does nothing and the
     * getter returns a fixed value.
     */
    private DegradationPreferenceConfig degradationPreferenceConfig = new DegradationPreferenceConfig();
    
    /**
     * Lock shared by the factory release listener and forceReleasePcFactory; every read or write
     * of factory and of the release count happens while holding it.
     *
     * Guards replacement of factory: the old instance is disposed and the new one assigned inside
     * one lock.
     */
    final Object mutexObject = new Object();
    // 当前session id
    //内部维护的sessionId
    /**
     * Volatile because the volume poller on handlerCostly reads it while room replies write it on
     * another thread. The poller takes a snapshot and compares it with the current value to notice
     * a session change. recvUserEventReportNotify drops notifications whose sessionId differs from
     * this value.
     *
     * Volatile so a write on one thread, such as clean setting it to null, is seen without locking
     * by the report methods and the log-parameter delegate reading it on other threads. It is null
     * outside a session.
     *
     * Volatile because invite and leave read it and the write may come from another thread; it is
     * sent as the session id of invite and leave requests.
     *
     * Copied into every PublishReqInfo; volatile because it is read when a request is built.
     *
     * Volatile so that subscribe, which may run on another thread, reads the latest session id
     * when it stamps the request.
     *
     * Volatile so that sendMessage, which may run on another thread, sees the latest session id
     * when it stamps outgoing messages.
     *
     * Volatile because the heartbeat runnable reads it on the handler thread when filling
     * HeartbeatReqInfo.sessionId.
     *
     * Volatile so a session id written on one thread is seen by tasks on the handler thread and by
     * customRawRequest.
     */
    private volatile String currentSessionId;
    
    /**
     * Starts false, unlike the auto publish and subscribe flags below, which start true.
     *
     * Starts false, so with event delay on every report is queued until reReportEventToServer sets
     * it true. clean does not reset it.
     *
     * reportEventEnable is true when neither auto-publish nor auto-subscribe is on, or when the
     * data-channel video source flag is set. Otherwise it is false, and hasBeenPub or hasBeenSub
     * is preset to true for any side that is not automatic.
     *
     * While false, a connected publish schedules reReportEventToServer from onConnected.
     */
    private boolean reportEventEnable = false;
    // 是否自动推流
    /**
     * The auto publish/subscribe flags and configs start enabled and default, and clean restores
     * exactly these defaults.
     */
    private boolean autoPublish = true;
    // 是否自动订阅
    // PC参数债构造参数 end
    // 是否开启自动订阅，默认开启
    /**
     * Starts true. setAutoSubscribeConfig clears it when a config receives no video, audio or
     * datachannel; clean sets it back to true.
     */
    private boolean autoSubscribe = true;
    
    /**
     * Set back to true on every create or join reply, at the same time as audioDataObserver is
     * cleared for the new download.
     *
     * Second gate on mixed-audio delivery: buffers reach audioDataObserver only while this is true
     * and the observer is non-null.
     */
    private boolean enableAudioDataObserver = true;

    /**
     * The three listeners stay null until assigned, so callers must null-check before invoking
     * them.
     */
    private RemoteUserEventListener remoteUserEventListener = null;
    /**
     * Every callback on this listener is null-checked, so with no listener the replies still
     * update internal state but report nothing.
     *
     * Receives errors and preview-stop callbacks; every use checks for null, so with no listener
     * those events are only logged.
     */
    private AlipayRtcClientEventListener eventListener = null;
    private AlipayRtcClientEventExtendListener eventExtendListener = null;

    /**
     * The regular publish config is kept apart from the screen-share one below, so each stream
     * type keeps its own settings.
     *
     * Set by publishInner only after checkPublishConfig passes. This happens before the permission
     * checks, so a publish stopped for permission still leaves it set.
     *
     * Replayed by publishInner when a camera or mic grant arrives, or when a suspended publish
     * request is retried.
     */
    private PublishConfig currentPublishConfig;
    /**
     * Set by publish for every screen-source config, including one that is then rejected as a
     * duplicate.
     *
     * Published only once onActivityResult receives request 1027 with an OK result.
     */
    private PublishConfig screenSharedPublishConfig;

    /**
     * Both auto configs are built with default constructors up front, so a default config object
     * exists even if the caller never supplies one.
     *
     * Passed to publishInner, which is posted to handler after a successful create or join reply
     * whenever isAutoPublish() is true.
     */
    private PublishConfig autoPublishConfig = new PublishConfig();
    // 自动订阅使用此订阅参数
    private SubscribeConfig autoSubscribeConfig = new SubscribeConfig();

    // 是否开启硬件加速
    /**
     * Must stay true: createPeerConnectionFactory asserts it and throws a RuntimeException when it
     * is false.
     */
    private boolean videoCodecHwAcceleration = true;
    /**
     * Field-trial strings follow WebRTC's "Name/Group/" form, with a trailing slash, so several
     * can be concatenated into one trial string; the FlexFEC constant already joins two trials
     * this way.
     */
    private static final String DISABLE_BLOCK_AUDIO = "WebRTC-Pacer-BlockAudio/Disabled/";
    private static final String VIDEO_FLEXFEC_FIELDTRIAL =
            "WebRTC-FlexFEC-03-Advertised/Enabled/WebRTC-FlexFEC-03/Enabled/";
    
    private static final String VIDEO_RSFEC_FIELDTRIAL = "WebRTC-RSFEC/Enabled/";
    private static final String VIDEO_VP8_INTEL_HW_ENCODER_FIELDTRIAL = "WebRTC-IntelVP8/Enabled/";
    private static final String DISABLE_WEBRTC_AGC_FIELDTRIAL =
            "WebRTC-Audio-MinimizeResamplingOnMobile/Enabled/";

    private static final String VIDEO_H264_HIGH_PROFILE_FIELDTRIAL = "WebRTC-H264HighProfile/Enabled/";

    /**
     * Request codes are distinct values, so the permission callback can tell which request
     * (capture, phone state, preview, publish) a result belongs to.
     */
    private static final int CAPTURE_PERMISSION_REQUEST_CODE = 1027;
    private static final int REQUEST_CODE_PHONE_STATE = 1026;
    private static final int REQUEST_CODE_PREVIEW = 1024;
    private static final int REQUEST_CODE_PUBLISH = 1025;

    @InnerTest
    public static int FEC_ARRIVAL_RATE;
    @InnerTest
    public static boolean disableARQ;
    @InnerTest
    public static boolean enableARQOptimization;
    // PC参数债构造参数 start
    // 视频FlexFEC开关
    @InnerTest
    public static boolean videoFlexfecEnabled;
    @InnerTest
    public static boolean videoRSFecEnabled;

    /**
     * SDP信息是否收到
     *
     * Becomes true once any offer or answer arrives; until then incoming candidates stay queued in
     * mIceQueue instead of being applied.
     */
    private boolean isSDPRecv = false;

    private static final String TAG = "AlipayRtcClient";

    //key = streamId
    /**
     * Each key maps to a Set, so a P2PInfo equal to one already stored for that key is not added
     * twice; mIceQueue below is a List and keeps order and duplicates.
     *
     * Holds P2P messages that matched no subscribe or publish handler when they arrived, keyed by
     * streamId. Each stream gets a HashSet, so messages that are equal under P2PInfo's equals are
     * kept once. recvP2PInfoNotify changes this map only while holding its lock. After a publish
     * or subscribe reply sets the ICE servers for a stream, processCacheIceMsg is called with that
     * streamId to replay the cached messages.
     *
     * Cached ICE candidates keyed by stream id; processCacheIceMsg replays and empties the map
     * while holding the map's own monitor, so other access should lock the same object.
     */
    private final HashMap<String, Set<P2PInfo>> iceMsgQueue = new HashMap<>();
    /**
     * Pending incoming signalling messages, guarded by synchronizing on the list itself. SDP
     * messages are put at the front and candidates at the back.
     */
    private List<P2PInfo> mIceQueue = new ArrayList<>();

    /**
     * Read by the volume poller through a local snapshot. While it is null, the poller reschedules
     * itself after 1000 ms instead of stopping.
     *
     * Stays null until it is set outside the shown code; while it is null, enalbeSpeaker does
     * nothing and reports nothing.
     */
    private AppRTCAudioManager audioManager = null;

    /**
     * Audio device module given to the factory builder; this class releases its own handle right
     * after the factory is built.
     */
    private JavaAudioDeviceModule adm;
    /**
     * Created lazily on the first successful create or join reply, and only while it is null, so
     * later rooms reuse it. Every subscribe PeerConnectionHandler is built with it.
     *
     * Created lazily by create or join when null. After a leave it is left alive, and a
     * forced-release task is scheduled 60 s later.
     */
    private PeerConnectionFactory factory;
    /**
     * Starts false and is tracked separately from factory being null.
     *
     * Reset to false at the start of each createPeerConnectionFactory call.
     *
     * Only read here, where it is added to error text and report payloads so that factory failures
     * can be told apart.
     */
    private boolean isFactoryError = false;
    /**
     * Shared with the StatisticInfo of every PeerConnectionEvents instance.
     */
    private CpuMonitor cpuMonitor;
    /**
     * Receives vCodecAnswer arrays: with true from room replies and with false from new
     * participant notifications. It also gets remote AV1 degrade requests (event type 602) and is
     * attached to every publish handler before its offer is created.
     */
    private EncoderNegotiator encoderNegotiator;
    private ARTVCManagerFunctionCallback managerFunctionCallback;

    //平台信息，用于数据上报
    /**
     * bizName, subBiz, sign and uid are kept so that retries can rebuild requests without the
     * caller: create retries, device re-registration and joining from room info.
     */
    private String bizName;
    private String subBiz;
    private String uid;
    private String sign;
    /**
     * Token from a successful device registration. It is sent as the token of the room code
     * request.
     *
     * Sent as the token in joinCode's room-info request.
     */
    private String deviceToken;

    //createroom时若需申请权限，该runnable等待权限申请结果后触发；
    /**
     * Left non-null only when a permission request makes createRoom return early; otherwise it is
     * run inline and set to null at once.
     *
     * Run after the result for request 1026 arrives, whether or not the phone-state permission was
     * granted.
     */
    private Runnable createOrJoinRoomRunnable;
    /**
     * Read and written only through the synchronized setInRoom and isInRoom, so the flag and the
     * signal sender's copy change together under the instance lock.
     */
    private boolean isCreateOrJoin = false;
    // 是否即将进入房间
    /**
     * Both room replies check this flag after cancelling their timeout. If it is false, the reply
     * is treated as late: the heartbeat is removed and nothing else happens.
     * onRecvCreateOrJoinRoomReply clears it once a reply is handled, so a duplicate reply for the
     * same request takes the early return.
     *
     * Set to true once createRoom or joinRoom passes its guards, so a second create or join is
     * rejected with -115; only leaveRoomInner sets it back to false.
     *
     * reportMrtcCallStatus also reports while this is true, provided reportManager is set, before
     * isInRoom() holds.
     */
    private boolean isOnTheWayRoom = false;

    /**
     * Heartbeat period in milliseconds, set by parseConfig from a value given in seconds.
     */
    private int heartbeatInterval;
    /**
     * Removed when a late room reply arrives or when a heartbeat reply returns a non-zero code.
     *
     * Removed on leave so no heartbeat outlives the room.
     */
    private HandlerWrapper.HandlerWrapperRunnable heartbeatRunnable;
    /**
     * Set from the device registration reply, right before deviceHeartbeatRunnable is reposted.
     *
     * Device heartbeat period in seconds; the device heartbeat task multiplies it by 1000 when
     * rescheduling.
     */
    private int deviceHeartbeatInterval;
    /**
     * Reposted after each successful device registration.
     */
    private HandlerWrapper.HandlerWrapperRunnable deviceHeartbeatRunnable;
    /**
     * Posted on handler again each time a room code arrives, timed to run before the code expires.
     */
    private HandlerWrapper.HandlerWrapperRunnable getRoomCodeRunnable;
    private HandlerWrapper.HandlerWrapperRunnable getVolumeRunnable = null;

    /**
     * Handed to each publish StatisticsManager created in recvPublishReply.
     *
     * setBackCameraDefault changes this only when it is non-null, so a call made while it is null
     * has no effect.
     *
     * Built by initPeerconnectionParams for publishing; subscribeParams below is its subscribing
     * counterpart.
     */
    private PeerConnectionClient.PeerConnectionParameters publishParams = null;
    /**
     * A single object shared by all subscriptions. Each subscribe reply overwrites its audioRecv,
     * videoRecv and datachannelEnable before building that stream's PeerConnectionHandler, so its
     * values always come from the most recent reply.
     */
    private PeerConnectionClient.PeerConnectionParameters subscribeParams = null;
    //带入业务create或join中的部分参数
    //本地房间信息缓存
    /**
     * roomId and token are filled in from a successful create reply. uid marks this client's own
     * feeds after a publish succeeds, and bizName and subBiz go with the room config to
     * ConfigManager.
     *
     * invite reads roomId from here. Only joinRoom sets roomId and token; createRoom sets just the
     * biz fields and uid.
     *
     * Its uid is compared in snapshot to tell the local user's feed from a remote one.
     */
    private RoomParameters roomParameters = new RoomParameters();

    // 是否禁用webrtc AGC与HPF
    private boolean disableWebRtcAGCAndHPF = false;
    // 是否打开pc rtc event log
    private boolean enableRtcEventLog = false;
    // loopback模式
    /**
     * When true, the factory is built with networkIgnoreMask 0, so no network interface is
     * filtered.
     */
    private boolean loopback = false;
    /**
     * Like the switches above, tracing is read only when initPCParameters builds parameters, so
     * changing it after initPeerconnectionParams does not alter parameter objects already built.
     *
     * When true, internal tracing is captured to webrtc-trace.txt in external storage right after
     * initialization.
     */
    private boolean tracing = false;
    /**
     * Same rule as tracing: it only reaches new PeerConnectionParameters built after the change.
     */
    private boolean useOpenSLES = false;
    // 是否禁用硬件AEC
    private boolean disableBuiltInAEC = false;
    // 是否禁用硬件AGC
    private boolean disableBuiltInAGC = false;
    // 是否禁用硬件NS
    private boolean disableBuiltInNS = false;
    /**
     * Default codec name, used unless changed elsewhere.
     *
     * Only the exact value "H264 High" turns on H.264 high profile in the encoder factory; this
     * default leaves it off.
     */
    private String videoCodec = "H264 Baseline";
    private boolean frontCamera = true;
    private CodecExperiments codecExperiments = new CodecExperiments();

    private ReportManager reportManager = null;
    /**
     * Collects room timings as milliseconds since beginTimestamp, including a feedId to offset map
     * for received feeds. The create and join reply handlers use it without a null check, so it
     * must be set before either reply arrives.
     *
     * Rebuilt on every create or join. createRoom builds it inside the deferred runnable, so it
     * exists only once the create request has actually been sent.
     *
     * Audio callbacks store the last error code here (101 for recording, 102 for playback), and
     * only when the field is non-null.
     *
     * Room-level report data. onTimeout reports the room only when both this and reportManager are
     * non-null.
     */
    private RoomReportInfo roomReportInfo = null;
    /**
     * Final list with initial capacity 16; the capacity is only a sizing hint and the list can
     * grow past it.
     *
     * Guarded by synchronizing on the list itself, together with reportEventEnable, so queuing and
     * flushing cannot interleave. The initial capacity of 16 only presizes the list.
     */
    private final ArrayList<EventReportReqInfo> reportEventList = new ArrayList<>(16);

    /**
     * These three flags mark a permission request that came back with an empty permissions array;
     * they are checked at the end of every later non-empty result.
     */
    private boolean previewPermissionRequestSuspended = false;
    /**
     * Reset to false each time publishInner reaches its permission checks.
     */
    private boolean publishPermissionRequestSuspended = false;
    //权限申请状态;
    private boolean photoStatePermissionRequestSuspended = false;
    /**
     * Set while a screen-capture result is awaited. The result callback removes the fragment from
     * the activity again.
     */
    private PermissionFragment fragment = null;

    // -----订阅流相关---------------------------------------------------------
    //包括正在订阅和订阅完成的list
    // subscribe stream handler info
    /**
     * One entry per subscribe attempt, found by feedId or streamId. The subscribe reply handler
     * sets an entry's condition to 1 while holding this list's lock, when the subscription was
     * cancelled before the reply arrived.
     *
     * Each of the four lists is guarded by synchronizing on the list itself. On leave, subscribe
     * and publish entries have their resources released, while unsubscribe and unpublish entries
     * are only cleared.
     *
     * subscribe matches entries here by the feedId string, but unsubscribe matches them with
     * feedInfo.equals, so the two lookups can disagree if FeedInfo equality is not based on
     * feedId.
     *
     * Holds one record per subscribed remote feed. Lookups here match on feedId or on
     * FeedInfo.equals, and these loops run without locking, unlike the publish list.
     *
     * Records for subscribed (remote) streams, searched by feed, feed id or stream id to route
     * effects and incoming signalling.
     *
     * Subscribed stream records; both lookups lock this list while scanning and return the first
     * match.
     *
     * Also used as the monitor when onConnected changes info.condition, so code that locks this
     * list sees that change consistently.
     */
    private final List<StreamHandlerInfo> subscriberStreamHandlerInfos = new ArrayList<StreamHandlerInfo>();
    // -----取消订阅流相关---------------------------------------------------------
    //正在unsubsribe的list
    /**
     * Entries waiting for an unsubscribe reply. recvUnsubscribeReply removes the first entry whose
     * streamId equals the reply's, then breaks at once so the for-each loop never advances its
     * iterator after the list has changed.
     *
     * Entries are added while holding the subscriberStreamHandlerInfos monitor, not this list's
     * own monitor.
     */
    private final List<StreamHandlerInfo> unsubscribeStreamHandlerInfos = new ArrayList<StreamHandlerInfo>();
    // -----发布流相关---------------------------------------------------------
    /**
     * Registry of active published streams, found by video source. The bulk unpublish methods hold
     * its monitor and loop over a copy, so removals made by unpublish do not disturb the loop.
     *
     * muteAllLocalVideo and muteAllLocalAudio iterate this list while holding its own monitor.
     *
     * Holds one record per publishing video source, found through
     * findPublishStreamHandlerInfoFromVideoSource; the state getters lock on this list while they
     * iterate it.
     *
     * Records for locally published streams, searched by video source or stream id.
     *
     * Every read or write of this list locks on the list itself, because callers may run on
     * different threads.
     */
    private final List<StreamHandlerInfo> publishStreamHandlerInfos = new ArrayList<StreamHandlerInfo>();
    // -----取消发布流相关---------------------------------------------------------
    private final List<StreamHandlerInfo> unpublishStreamHandlerInfos = new ArrayList<StreamHandlerInfo>();

    /**
     * Static, so a media projection result stored here is visible to all instances and survives a
     * client being replaced.
     *
     * Static, so the last screen-capture consent outcome is shared by all client instances and
     * outlives this object.
     */
    public static int mediaProjectionPermissionResultCode;

    public static Intent mediaProjectionPermissionResultData;

    /**
     * Keyed by String; putting a task under an existing key replaces the earlier task.
     *
     * Deferred work keyed by uid for publisher notifications that arrived before their participant
     * was known. recvNewParticipantNotify removes the entry for the new uid and runs it. A later
     * feed for the same uid wraps the earlier runnable instead of replacing it.
     *
     * Only cleared through a runnable posted to handler, so clean empties it on the handler thread
     * after any work already queued there, not immediately.
     */
    private final HashMap<String, Runnable> participantOnEnterTasks = new HashMap<>();
    /**
     * Released and set to null during leave.
     *
     * Camera preview opened before publishing. publishInner adopts it for a camera publish and
     * sets this to null, so the same preview is never handed to two streams.
     *
     * Set by startCameraPreview and cleared by stopPreview. switchCamera and muteLocalVideo use it
     * when no camera stream is being published.
     *
     * Package-private. isPreviewStarted treats any view held here as a started preview, whatever
     * source is asked about.
     */
    StreamHandlerInfo cameraPreviewHandlerInfo = null;

    // 房间管理器
    private final RoomManager roomManager = new RoomManager();
    // 是否需要房间口令
    /**
     * When true, a successful create reply requests a room code, and a failed create reply
     * schedules a new create attempt after 2000 ms.
     *
     * Set to true by doRegister.
     */
    private boolean needRoomCode = false;

    public static final int REQUEST_CODE_BLUETOOTH_CONNECT = 1028;

    /**
     * Built from a downloaded mindalgo plugin, and null from each room reply until that download
     * succeeds.
     *
     * Optional consumer of mixed audio; the factory-level observer reads it once per buffer, and
     * the mind-algorithm observer sets it to null when its plugin reports an error.
     */
    private PeerConnectionFactory.AudioDataObserver audioDataObserver;
    // publish timeout timers
    /**
     * 推拉流持续时间
     *
     * Maps a stream info to the handler message code of its pending publish timeout, so the
     * message can be cancelled and the code recycled.
     */
    private final Map<StreamHandlerInfo, Integer> publishTimer = new HashMap<>();
    // subscribe timeout timers
    /**
     * Timer maps are final and created eagerly, so they can be cleared but never replaced.
     *
     * Same role as publishTimer, but keyed by the feed id of the subscribed stream.
     */
    private final HashMap<String, Integer> subscribeTimer = new HashMap<>();
    /**
     * Invite entries mapped to Integer values. recvReplyOfInviteNotify reads it only while holding
     * its lock, and matches an entry only by inviteTaskId.
     *
     * Keyed by the params object, so a lookup by inviteTaskId must scan all entries.
     * InviteTimeoutParams does not override equals, so keys compare by identity.
     */
    private final Map<InviteTimeoutParams, Integer> inviteTimer = new HashMap<>();
    /**
     * Maps a reply task id to its timeout index. The same id is the message payload, so onTimeout
     * can find the entry again.
     */
    private final Map<String, Integer> replyTimer = new HashMap<>();
    private long publishBeginTime = -1;
    /**
     * Set once any publish connects; together with hasBeenSub it
     * decides whether and how soon the re-report runs.
     */
    private boolean hasBeenPub = false;
    private boolean hasBeenSub = false;

    /**
     * The first publish and subscribe statistics managers created by this client. Each is assigned
     * only while it is still null, so later streams never replace it.
     *
     * Cleared by unpublish when the stream being removed owns this same statistics manager.
     *
     * The callbacks copy these fields into a local before the null check, so a field cleared
     * between the check and the use cannot cause a null dereference.
     */
    private StatisticsManager fstPublishStatisticsManager = null;
    /**
     * Cleared by unsubscribe when the stream being removed owns this same manager instance.
     */
    private StatisticsManager fstSubscribeStatisticsManager = null;

    /**
     * Non-null only while a mindalgo download is in progress; both download outcomes clear it.
     */
    MindalgoPluginFactory mindalgoPluginFactory = null;
    //内部默认接管插件，业务可替换
    private PluginCollector pluginCollector = new PluginCollector();
    private RTCCSEngine csEngine = null;
    /**
     * Reset to false whenever a create or join reply is handled, before a new mindalgo download
     * starts.
     *
     * When true at leave time, leaveRoomInner sends one MINDALGO_EVENT report and clears the flag,
     * so the report goes out at most once per leave.
     *
     * Set to true when a mind-algorithm observer is created and back to false when that plugin
     * reports an error.
     */
    private boolean mindalgoNoError = false;
    private ModelManager modelManager = null;
    // 前后台配置
    /**
     * Copied into recording stutter samples, and -1 is used while it is null.
     */
    private UserLeaveConditionEnum userFgbgCondition = null;

    /**
     * Forwards each overload unchanged to the matching method of the enclosing client, giving
     * collaborators a narrow reporting interface instead of the whole client.
     */
    ReportEventToServerListener reportEventToServerListener = new ReportEventToServerListener() {
        @Override
        public void reportEventToServer(int code, String msg) {
            AlipayRtcClient.this.reportEventToServer(code,msg);
        }

        @Override
        public void reportEventToServer(int code, String msg, Map extraParams) {

            AlipayRtcClient.this.reportEventToServer(code,msg,extraParams);
        }

        @Override
        public void reportEventToServer(ReportEventEnum reportEvent, boolean needCache,
                                                   Map extraParams) {
            AlipayRtcClient.this.reportEventToServer(reportEvent,needCache,extraParams);
        }
    };

    // 引用计数归零时释放 PeerConnectionFactory
    final ResourceReleaseCompleteListener pcfactoryResourceReleaseCompleteListener = new ResourceReleaseCompleteListener() {
        // Number of current holders of the factory; it changes only under mutexObject.
        public Integer count = 0;

        @Override
        public void onFinish(String reason) {
            // Logged before taking the lock, so the count printed here may already be out of date.
            Log.I(TAG, "pcfactory onFinish reason=" + reason + ",cnt=" + count);
            synchronized (AlipayRtcClient.this.mutexObject) {
                // Guards against more finishes than adds. Example: after one Add the count is 1;
                // the first onFinish takes it to 0 and disposes, while a second onFinish sees 0,
                // logs the warning and returns, so dispose is not called twice and the count never
                // goes negative.
                if (count <= 0) {
                    Log.W(TAG, "pcfactory onFinish reason=" + reason + ",cnt=" + count + ",outOfBounds");
                    return;
                }
                count = count - 1;
                // Only the call that brings the count to zero disposes the factory; earlier
                // finishes just decrement.
                if (count <= 0) {
                    Log.I(TAG, "pcfactory Closing peer connection factory,cnt=" + count + ",factory="
                            + String.valueOf(AlipayRtcClient.this.factory));
                    // The factory may already be null, for example after a forced release, so the
                    // null check avoids calling dispose on nothing.
                    if (AlipayRtcClient.this.factory != null) {
                        AlipayRtcClient.this.factory.dispose();
                        // Cleared after dispose so later release paths see null and skip disposal.
                        AlipayRtcClient.this.factory = null;
                    }
                    Log.I(TAG, "Closing peer connection pcfactory.done");
                }
            }
        }

        @Override
        public void Add(String reason) {
            // Each Add should be balanced by exactly one onFinish; unbalanced adds keep the
            // factory alive.
            synchronized (AlipayRtcClient.this.mutexObject) {
                count = count + 1;
                Log.I(TAG, "pcfactory add done,cnt=" + count + ",reason=" + reason);
            }
        }

        @Override
        public void reset() {
            // Sets the count to zero without disposing anything, so the caller must handle the
            // factory itself, as forceReleasePcFactory does.
            synchronized (AlipayRtcClient.this.mutexObject) {
                Log.I(TAG, "pcfactory cnt reset,cnt=" + count);
                count = 0;
            }
        }
    };

    // 强制释放 PeerConnectionFactory 并重置引用计数
    Runnable forceReleasePcFactory = new Runnable() {
        @Override
        public void run() {
            // Uses the same lock as the release listener, so a forced release cannot run between
            // its decrement and its dispose.
            synchronized (AlipayRtcClient.this.mutexObject) {
                Log.I(TAG, "Closing pcfactory. force");
                if (AlipayRtcClient.this.factory != null) {
                    AlipayRtcClient.this.factory.dispose();
                    AlipayRtcClient.this.factory = null;
                }
                // Resetting after disposal makes any later onFinish calls hit the zero-count guard
                // and return, instead of reaching a factory that is already gone.
                AlipayRtcClient.this.pcfactoryResourceReleaseCompleteListener.reset();
                Log.I(TAG, "Closing pcfactory. force. done");
            }
        }
    };

    /**
     * Static nested holder with package-private fields, so it needs no enclosing client instance.
     *
     * Fields are package-private, so only code in this package can fill them.
     */
    public static class RoomParameters {
        String roomId;
        String subBiz;
        String uid;
        String token;
        String bizName;
    }
    
    /**
     * Used as a key in inviteTimer; it does not override equals or hashCode, so entries match only
     * the same instance.
     *
     * Key type of inviteTimer. It does not override equals, so lookups never use the map's key
     * lookup; they scan the entries and compare inviteTaskId.
     *
     * A snapshot of one invite, handed to sendInviteTimeoutMsg. hasResponse starts false.
     *
     * Describes one pending invite. inviteTimerHasResponse sets hasResponse, and hasResponse
     * decides which listener callback onTimeout sends when the invite times out.
     */
    private class InviteTimeoutParams {
        public String inviteTaskId;
        public String roomId;
        public String invitee;
        /**
         * Starts false; nothing in this class ever sets it.
         */
        public boolean hasResponse = false;
        public boolean audioEnable;
        public boolean videoEnable;
    }

    /*
     * Runs the client side of an RTC room session. The anonymous SignalReceiver in signalReceiver
     * takes every signaling reply and notification and turns it into state changes on this client plus
     * callbacks on eventListener, eventExtendListener and remoteUserEventListener. Create and join
     * replies load the room config, build the peer connection factory, record the session id, start
     * codec negotiation and queue auto-publish work on handler. Publish and subscribe replies build
     * ICE server lists and start negotiation for each StreamHandlerInfo. ICE messages that arrive
     * before their stream handler exists are cached by streamId until a later reply flushes them.
     */

    //signalsender发送信令消息；
    private SignalSender signalSender;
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
     * Supplies WebRTC video views and the root EGL context for subscriber handlers.
     */
    private ARTVCViewHandler artvcViewHandler;
    /**
     * Receives every delayed timeout message. clearAllTimeoutActions drops everything posted on
     * it.
     */
    private HandlerWrapper taskHandler;
    /**
     * Runs the volume poller, which sleeps and reschedules itself on this handler.
     *
     * A second handler used only by the costly repost and remove helpers below.
     */
    private HandlerWrapper handlerCostly;
    /**
     * Receives posted publish work, retries and timers from the signaling callbacks.
     *
     * Both handler and taskHandler wrap the same looper, so their runnables and messages run one
     * at a time, in order, on handlerThread.
     *
     * Runs signalling sends, queue updates and the heartbeat tasks, so work posted to it runs in
     * posting order.
     */
    private HandlerWrapper handler;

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
    private HandlerThread handlerThread;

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

                // Codes 0 to 921 (publish, subscribe, invite and reply) are treated as timeouts.
                // Since 1024 to 1026 lie outside that range, a 1026 message reaches onTimeout once,
                // through the switch, and a message with what=5 reaches it only through this check.
                if (msg.what >= 0 && msg.what <= TimeoutEventIndex.TIMEOUT_REPLY_END) {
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

    /*
     * Runs the client side of a real-time audio/video room: creating, joining, inviting, replying to
     * invites, leaving, device registration and room-code lookup. Each request method checks the
     * room-state guards, prepares the peer connection factory and engine config, and records report
     * fields. It then hands a request object to the signal sender and arms a timeout; results come
     * back later through the event listener. The in-room flag, isOnTheWayRoom, roomParameters and the
     * four stream handler lists are shared between calls and are torn down together by leaveRoomInner.
     * joinCode reuses the biz name, sub-biz and uid that doRegister stores.
     */

    /**
     * Starts room creation. It fails fast with -115 when already in a room, when another create or
     * join is in progress, or when params is null, and with -103 when E2EE lacks a key. The create
     * request may be deferred until the phone-state permission result arrives.
     */
    public void createRoom(final CreateRoomParams params) {
        Log.I("AlipayRtcClient", "createRoom");

        if (this.isInRoom()) {
            notifyError(-115, "is in room now, please leave room and try again!");
            return;
        }

        if (isOnTheWayRoom) {
            notifyError(-115, "is creating/joining room, please wait or leaveroom");
            return;
        }
        isOnTheWayRoom = true;

        // Drops timeouts still pending from an earlier attempt so they cannot fire against this
        // one.
        clearAllTimeoutActions();

        StatsGlobalReportManager.getInstance().roomReporter.autoPub = isAutoPublish();
        StatsGlobalReportManager.getInstance().roomReporter.autoSub = isAutoSubscribe();
        // 记录入会
        StatsGlobalReportManager.getInstance().onJoinOrCreateRoom();
        // Example: auto-publish on and auto-subscribe off, without the data-channel flag, gives
        // reportEventEnable false, hasBeenPub false and hasBeenSub true.
        if ((!isAutoPublish() && !isAutoSubscribe())
                || InfoManager.getInstance()
                .getBool(PublishVideoSource.VIDEO_SOURCE_DATACHANNEL + "")) {
            reportEventEnable = true;
        } else {
            reportEventEnable = false;
            hasBeenPub = !isAutoPublish();
            hasBeenSub = !isAutoSubscribe();
        }

        if (params != null) {
            // A null or empty key is rejected only when E2EE is requested; without E2EE the key is
            // ignored.
            if (params.enableE2EE && (params.e2EEIkm == null || params.e2EEIkm.isEmpty())) {
                notifyError(-103, "enableE2EE mode, but E2EEIkm is empty!");
                return;
            }
            // Guarantees a non-null object before the E2EE and codec helpers below receive it.
            if (params.extraInfo == null) {
                params.extraInfo = new JSONObject();
            }

            Log.I("AlipayRtcClient", "pcfactory remove forceRunnable,createRoom");
            // Cancels the forced factory release that leaveRoomInner scheduled, so the factory is
            // not torn down under the new room.
            handler.getHandler().removeCallbacks(forceReleasePcFactory);
            if (factory == null) {
                createPeerConnectionFactory();
            }
            csEngine.initConfig();
            // Paired with the onFinish call that leaveRoomInner makes while still in a room.
            pcfactoryResourceReleaseCompleteListener.Add("createRoom");

            RTCE2EEManagerAdapter.getInstance().processE2EEOfferParams(params.enableE2EE, params.e2EEIkm, params.uid, params.extraInfo);
            // The returned object replaces extraInfo, so the request built next carries the codec
            // offer; moving this after the request is built would send the offer-less object.
            params.extraInfo = encoderNegotiator.putCodecOffer(params.extraInfo);

            final CreateRoomReqInfo reqInfo = new CreateRoomReqInfo();
            reqInfo.uid         = params.uid;
            reqInfo.bizName     = params.bizName;
            reqInfo.subBiz      = params.subBiz;
            reqInfo.signature   = params.signature;
            reqInfo.extra       = params.extraInfo;
            reqInfo.roomType    = params.type;
            reqInfo.appId       = params.appid;
            reqInfo.workspaceId = params.worksapceId;
            roomParameters.bizName = params.bizName;
            roomParameters.subBiz = params.subBiz;
            roomParameters.uid = params.uid;

            // Field trials are set before any request is sent, while the factory and room are
            // being prepared.
            PeerConnectionFactory.initializeFieldTrials(getFieldTrials());
            photoStatePermissionRequestSuspended = false;
            // Holds the actual send so it can run later, after a permission result. It also builds
            // the report with role 0 and engine 0 and starts the reply timer.
            createOrJoinRoomRunnable = new Runnable() {
                @Override
                public void run() {
                    signalSender.createRoom(reqInfo);
                    roomReportInfo = new RoomReportInfo();
                    roomReportInfo.bizName = params.bizName;
                    roomReportInfo.subBiz = params.subBiz;
                    roomReportInfo.uid = params.uid;
                    roomReportInfo.roomType = params.type;
                    roomReportInfo.roomRole = 0;
                    roomReportInfo.roomEngine = 0;
                    roomReportInfo.beginTimestamp = System.currentTimeMillis();
                    sendRoomTimeoutMsg(params.timeout);//启动回调计时
                }
            };

            // On Android M and above, the permission is requested with code 1026 and the method
            // returns, leaving the runnable pending. On older versions, -106 is reported but
            // creation still goes ahead.
            if (!AppCommonUtility.hasPermission(Manifest.permission.READ_PHONE_STATE)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requesetPermission(new String[]{Manifest.permission.READ_PHONE_STATE}, 1026);
                    return;
                }

                notifyError(-106, "no READ_PHONE_STATE permission");
            }

            // Runs now and clears the field so a later permission callback cannot send a second
            // create.
            createOrJoinRoomRunnable.run();
            createOrJoinRoomRunnable = null;

        } else {
            notifyError(-115, "params invalid, params = null!");
        }
    }

    /**
     * Joins an existing room. An in-room state gives -116 here (createRoom uses -115), while a
     * create or join in progress gives -115.
     */
    public void joinRoom(JoinRoomParams params) {
        Log.I("AlipayRtcClient", "joinRoom");

        if (this.isInRoom()) {
            notifyError(-116, "is in room now, please leave room and try again!");
            return;
        }
        if (isOnTheWayRoom) {
            notifyError(-115, "is creating/joining room, please wait or leaveroom");
            return;
        }
        isOnTheWayRoom = true;

        // 记录入会
        StatsGlobalReportManager.getInstance().roomReporter.autoPub = isAutoPublish();
        StatsGlobalReportManager.getInstance().roomReporter.autoSub = isAutoSubscribe();
        StatsGlobalReportManager.getInstance().onJoinOrCreateRoom();
        if ((!isAutoPublish() && !isAutoSubscribe())
                || InfoManager.getInstance()
                .getBool(PublishVideoSource.VIDEO_SOURCE_DATACHANNEL + "")) {
            reportEventEnable = true;
        } else {
            reportEventEnable = false;
            hasBeenPub = !isAutoPublish();
            hasBeenSub = !isAutoSubscribe();
        }

        clearAllTimeoutActions();

        if (params != null) {
            if (params.enableE2EE && (params.e2EEIkm == null || params.e2EEIkm.isEmpty())) {
                notifyError(-103, "enableE2EE mode, but E2EEIkm is empty!");
                return;
            }

            if (params.extraInfo == null) {
                params.extraInfo = new JSONObject();
            }

            Log.I("AlipayRtcClient", "pcfactory remove forceRunnable,joinRoom");
            handler.getHandler().removeCallbacks(forceReleasePcFactory);
            if (factory == null) {
                createPeerConnectionFactory();
            }

            csEngine.initConfig();

            pcfactoryResourceReleaseCompleteListener.Add("joinRoom");

            RTCE2EEManagerAdapter.getInstance().processE2EEOfferParams(params.enableE2EE, params.e2EEIkm, params.uid, params.extraInfo);
            params.extraInfo = encoderNegotiator.putCodecOffer(params.extraInfo);
            JoinRoomReqInfo info = new JoinRoomReqInfo();
            info.uid            = params.uid;
            info.bizName        = params.bizName;
            info.subBiz         = params.subBiz;
            info.roomId         = params.roomId;
            info.rtoken         = params.rtoken;
            info.signature      = params.signature;
            info.extraInfo      = params.extraInfo;
            info.envType        = params.envType;

            // Unlike createRoom, this also stores roomId and token, which invite later reads from
            // roomParameters.
            roomParameters.bizName = params.bizName;
            roomParameters.subBiz = params.subBiz;
            roomParameters.uid = params.uid;
            roomParameters.roomId = params.roomId;
            roomParameters.token = params.rtoken;

            PeerConnectionFactory.initializeFieldTrials(getFieldTrials());

            info.appId          = params.appid;
            info.workspaceId    = params.worksapceId;
            // The join request is sent right away; the permission check below does not hold it
            // back, unlike in createRoom.
            signalSender.joinRoom(info);

            roomReportInfo = new RoomReportInfo();
            roomReportInfo.bizName = params.bizName;
            roomReportInfo.subBiz = params.subBiz;
            roomReportInfo.uid = params.uid;
            roomReportInfo.roomId = params.roomId;
            // A joined room is reported as type 2 with role 1, and its engine is taken from
            // envType.
            roomReportInfo.roomType = 2;
            roomReportInfo.roomRole = 1;
            roomReportInfo.roomEngine = params.envType;
            roomReportInfo.beginTimestamp = System.currentTimeMillis();

            photoStatePermissionRequestSuspended = false;
            // The permission is either requested or reported as -106, but in both cases the
            // timeout below is still armed.
            if (!AppCommonUtility.hasPermission(Manifest.permission.READ_PHONE_STATE)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requesetPermission(new String[]{Manifest.permission.READ_PHONE_STATE}, 1026);
                } else {
                    notifyError(-106, "no READ_PHONE_STATE permission");
                }
            }

            sendRoomTimeoutMsg(params.timeout);

        } else {
            notifyError(-116, "params invalid, params = null!");
        }
    }

    /**
     * Returns the task id taken from a fresh InviteReqInfo, so callers can match it against later
     * onInviteResponse calls. Codes sent to the listener: 1 for null params, 2 when not in a room,
     * 3 when this invitee is already being invited.
     */
    public String invite(InviteParams params) {
        Log.I("AlipayRtcClient", "invite");

        final InviteReqInfo info = new InviteReqInfo();
        String inviteTaskId = info.inviteTaskId;

        if (params != null) {
            if (!isInviteValid(params.inviteeUid)) {
                if (eventListener != null) {
                    eventListener.onInviteResponse(inviteTaskId, 3, "inviting is running, please wait");
                    return inviteTaskId;
                }
            }

            if (!isInRoom()) {
                if (eventListener != null) {
                    eventListener.onInviteResponse(inviteTaskId, 2, "please create room first!");
                    return inviteTaskId;
                }
            }

            info.inviteeUid = params.inviteeUid;
            info.extraInfo = params.extraInfo;
            info.sessionId = currentSessionId;
            info.channelType = params.channelType;
            info.audioEnable = params.audioEnable;
            info.videoEnable = params.videoEnable;

            // Copies the invite details so the timeout handler can report on this invite without
            // the request object.
            InviteTimeoutParams p = new InviteTimeoutParams();
            p.roomId = roomParameters.roomId;
            p.invitee = params.inviteeUid;
            p.videoEnable = params.videoEnable;
            p.audioEnable = params.audioEnable;
            p.inviteTaskId = info.inviteTaskId;
            // The timer is armed before the invite is sent, so even a send that never answers gets
            // a timeout.
            sendInviteTimeoutMsg(params.timeout, p);//启动回调计时

            signalSender.invite(info);
        } else {
            Log.E("AlipayRtcClient", "invite with param == null");
            if (eventListener != null) {
                eventListener.onInviteResponse(inviteTaskId, 1, "param == null");
            }
        }
        return inviteTaskId;
    }

    /**
     * Sends an accept or decline for an invite and arms a timeout keyed by its task id. A task id
     * still being handled gets code 3, and null params get code 1 with a null task id.
     */
    public void replyInvite(ReplyOfInviteParam param) {
        Log.I("AlipayRtcClient", "replyInvite");

        if (null != param) {
            if (!isReplyValid(param.inviteTaskId)) {
                Log.E("AlipayRtcClient", "replyInvite repetition！");
                if (eventListener != null) {
                    eventListener.onReplyResponse(param.inviteTaskId, 3,
                                                  "this inviteTaskId is still running, please try later!");
                }
                return;
            }

            ReplyOfInviteReqInfo info = new ReplyOfInviteReqInfo();
            info.inviterUid     = param.inviterUid;
            info.reply          = param.reply;
            info.roomId         = param.roomId;
            info.bizName        = param.bizName;
            info.subBiz         = param.subBiz;
            info.uid            = param.uid;
            info.extra          = param.bizExtendInfo;
            info.appId          = param.appid;
            info.workspaceId    = param.workspaceId;
            info.inviteTaskId   = param.inviteTaskId;
            info.audioEnable    = param.enableAudio;
            info.videoEnable    = param.enableVideo;
            signalSender.replayOfInvite(info);
            // Armed after sending; the task id links the timeout to the reply.
            sendReplyTimeoutMsg(param.timeout, param.inviteTaskId);
        } else {
            Log.E("AlipayRtcClient", "replyInvite failed, params = null");
            if (eventListener != null) {
                eventListener.onReplyResponse(null, 1, "params invalid, params = null!");
            }
        }
    }

    /**
     * Public entry; all teardown lives in leaveRoomInner.
     */
    public void leaveRoom() {
        leaveRoomInner();
    }

    /**
     * Tears down in a fixed order: reports stats, signals leave while still marked in room, clears
     * flags, releases streams, cancels timeouts, resets E2EE and schedules the factory release.
     * The flags must be cleared after the leave signal, because every isInRoom check before that
     * point relies on the old state.
     */
    private void leaveRoomInner() {
        Log.I("AlipayRtcClient", "leaveRoomInner");

        try {
            if (isInRoom()) {
                reportMrtcCallStatus();
            }
            // Stats are sent only when in a room and the signal sender can send. isReported is set
            // to true before event 704 is posted. The client is locked first, as autoSubscribe does,
            // since isInRoom below takes that lock too.
            synchronized (this) {
            synchronized (StatsGlobalReportManager.class) {
                if (!isInRoom() || !signalSender.canSendMessage()) {
                    Log.D("AlipayRtcClient", "StatsGlobalReportManager cannot send:inRoom="
                                      + isInRoom() + ",net=" + signalSender.canSendMessage());
                } else {
                    Log.D("AlipayRtcClient", "StatsGlobalReportManager send json");
                    JSONObject json = StatsGlobalReportManager.getInstance().toJSONObject(null);
                    StatsGlobalReportManager.getInstance().isReported = true;
                    reportEventToServer(704, "LEAVEROOM_STATS", json);
                }
            }
            }
        } catch (Exception e) {
            Log.E("AlipayRtcClient", "ON_LEAVEROOM_STATS exception:" + e.getMessage());
            e.printStackTrace();
        }

        // Runs whether or not a room is active.
        reReportEventToServer();

        // 通知云端客户端即将离开
        if (this.isInRoom()) {
            if (mindalgoPluginFactory != null) {
                mindalgoPluginFactory.leaveRoom();
            }
            if (mindalgoNoError) {
                mindalgoNoError = false;
                reportEventToServer(ReportEventEnum.MINDALGO_EVENT, true, new JSONObject());
            }

            LeaveRoomReqInfo info = new LeaveRoomReqInfo();
            info.sessionId = currentSessionId;
            signalSender.leaveRoom(info);
            removeRunnable(heartbeatRunnable);
            if (getVolumeRunnable != null) {
                removeRunnableCostly(getVolumeRunnable);
                getVolumeRunnable = null;
            }

            if (eventListener != null) {
                eventListener.onLeaveRoom(0);
            }
        }

        // Checking the in-room flag and clearing it happen under one lock on the listener, so
        // onFinish runs at most once per room.
        synchronized (pcfactoryResourceReleaseCompleteListener) {
            if (this.isInRoom()) {
                pcfactoryResourceReleaseCompleteListener.onFinish("leaveRoomInner isInRoom");
            }

            isOnTheWayRoom = false;
            this.setInRoom(false);
        }

        // Each report's close code is set to 0 before release so the closure is recorded as a
        // normal leave; null entries are skipped.
        synchronized (subscriberStreamHandlerInfos) {
            for (StreamHandlerInfo handlerInfo : subscriberStreamHandlerInfos) {
                if (handlerInfo != null && handlerInfo.subscribeReportInfo != null) {
                    handlerInfo.subscribeReportInfo.pcClosedCode = 0;
                }
                if (handlerInfo != null) {
                    releaseResource(handlerInfo);
                }
            }
            subscriberStreamHandlerInfos.clear();
        }

        synchronized (unsubscribeStreamHandlerInfos) {
            unsubscribeStreamHandlerInfos.clear();
        }

        synchronized (publishStreamHandlerInfos) {
            Log.D("AlipayRtcClient", "leaveroom publishStreamHandlerInfos start");
            for (StreamHandlerInfo handlerInfo : publishStreamHandlerInfos) {
                if (handlerInfo != null && handlerInfo.publishReportInfo != null) {
                    handlerInfo.publishReportInfo.pcClosedCode = 0;
                }
                if (handlerInfo != null) {
                    releaseResource(handlerInfo);
                }
                Log.D("AlipayRtcClient", "leaveroom publishStreamHandlerInfos releaseResource");
            }
            Log.D("AlipayRtcClient", "leaveroom publishStreamHandlerInfos.clear()");
            publishStreamHandlerInfos.clear();
        }

        synchronized (unpublishStreamHandlerInfos) {
            unpublishStreamHandlerInfos.clear();
        }

        if (cameraPreviewHandlerInfo != null) {
            releaseResource(cameraPreviewHandlerInfo);
            cameraPreviewHandlerInfo = null;
        }

        // Run again here so timeouts armed during the room cannot fire after leaving.
        clearAllTimeoutActions();

        try {
            // A native reset happens only when the business enabled E2EE. Throwable is caught so a
            // native failure cannot stop the factory release below.
            if (E2EEManager.getInstance().isBizEnableE2EE()) {
                E2EEManager.getInstance().nativeReset();
                E2EEManager.getInstance().setBizEnableE2EE(false);
            }
        } catch (Throwable throwable) {
            Log.E("AlipayRtcClient", "e2ee " + throwable.toString());
        }

        Log.I("AlipayRtcClient", "pcfactory add forceRunnable");
        // The factory is released 60000 ms (60 s) after leaving unless createRoom or joinRoom
        // cancels this first.
        handler.getHandler().postDelayed(forceReleasePcFactory, 60000L);
    }

    /**
     * Stores the biz name, sub-biz, uid and sign for later room-code lookups, then sends the
     * registration. A null request is only logged.
     */
    public void doRegister(DeviceRegisterReq req) {
        Log.I("AlipayRtcClient", "doRegister");
        if (req != null) {
            needRoomCode    = true;
            bizName         = req.bizName;
            subBiz          = req.subBiz;
            uid             = req.uid;
            sign            = req.sign;
            signalSender.deviceRegister(req);
        } else {
            Log.E("AlipayRtcClient", "doRegister failed, with params == null!");
        }
    }

    /**
     * A null code is ignored without any callback. The lookup uses the biz name, sub-biz and uid
     * that doRegister stored, plus deviceToken.
     */
    public void joinCode(String roomCode) {
        Log.I("AlipayRtcClient", "joinCode");
        if (roomCode != null) {
            RoomInfoReq req = new RoomInfoReq();
            req.bizName = bizName;
            req.subBiz  = subBiz;
            req.roomCode= roomCode;
            req.token   = deviceToken;
            req.uid     = uid;
            signalSender.getRoomInfo(req);
        }
    }

    /*
     * Publishes and unpublishes local media streams for a room session. publish rejects a null config
     * and audio publishes during a phone call, then sends screen sources to a capture-permission step
     * and every other source into publishInner. publishInner checks permissions, gets or creates a
     * StreamHandlerInfo for the video source, configures its handler, records report data, arms a
     * timeout and sends a publish request through signalSender. Unpublishing finds the stream by video
     * source, marks it, posts statistics teardown and resource release to handler, and sends an
     * unpublish request. publishStreamHandlerInfos is the shared registry of active streams that all
     * these paths read and change.
     */

    /**
     * Reports at most once per global room reporter. The flag is tested and set under the
     * StatsGlobalReportManager class lock, so two threads cannot both report. The flag is set even
     * when the conditions below send nothing, so a later call will not report either.
     */
    private synchronized void reportMrtcCallStatus() {
        Log.D("AlipayRtcClient", "reportMrtcCallStatus");
        synchronized (StatsGlobalReportManager.class) {
            if (StatsGlobalReportManager.getInstance().roomReporter.mrtcCallEstablishStatusReported) {                     // 上报过mrtcCallStatus状态, 不上报
                Log.D("AlipayRtcClient", "reportMrtcCallStatus return");
                return;
            } else {
                StatsGlobalReportManager.getInstance().roomReporter.mrtcCallEstablishStatusReported = true;

                // Sends when already in the room, or when entering the room with a report manager
                // present.
                if (isInRoom() || (isOnTheWayRoom && reportManager != null)) {
                    MRTCCallEstablishStatusInfo data = new MRTCCallEstablishStatusInfo();
                    data.status = StatsGlobalReportManager.getInstance().roomReporter.mrtcCallEstablishStatus.getValue();
                    data.bizName = roomParameters.bizName;
                    data.subbiz = roomParameters.subBiz;
                    // hasInitiateSubscribe is 1 only when subB holds a valid value, 0 otherwise.
                    data.hasInitiateSubscribe = StatsGlobalReportManager.isInvalid(StatsGlobalReportManager.getInstance().roomReporter.subB) ? 0 : 1;
                    reportManager.reportData(3, data);
                }
            }
        }
    }

    /**
     * 进行发布
     */

    public void publish(PublishConfig config) {
            // A null config is passed to onPublishEvent as PUBLISH_FAIL. During a phone call, a
            // config with audio enabled is refused with error -1014 and event 371. A config
            // without audio continues as normal.
            Log.I("AlipayRtcClient", "publish, " + config);

            if (config == null) {
                if (eventListener != null) {
                    eventListener.onPublishEvent(config,  PublishEventCode.PUBLISH_FAIL,"config is null", null);
                }
                return;
            }

            if(InterruptMonitor.isOnPhoneCall()){
                // 通话中且开启音频时不进行发布
                if(ToolSet.isAudioEnabled(config.audioSource)){
                    Log.I("AlipayRtcClient","publishInner:phone call on and audio on , onError and return");
                    reportEventToServer(371,"PHONE_CALL_PUBLISH");
                    if (eventListener != null) {
                        eventListener.onError(-1014,"phone call",null);
                    }
                    return;
                }else{
                    Log.I("AlipayRtcClient","publish:phone call on but no audio");
                }
            }

            // The screen config is stored before the duplicate check, so it stays stored even when
            // the check rejects it with -1011.
            if (config.videoSource == PublishVideoSource.VIDEO_SOURCE_SCREEN ) {
                screenSharedPublishConfig = config;
                if (isPublishConfigDuplicated(screenSharedPublishConfig)) {
                    /** 录屏发布已存在时不重复发布 */
                    if (eventListener != null) {
                        eventListener.onError(-1011
                                ,"Screen Capture is running, please stop and retry!", null);
                    }
                } else {
                    // A screen publish goes no further in this call; nothing is sent from here.
                    activeScreenCapturePermissionFragment();
                }
            }  else {
                publishInner(config);
            }
    }

    /**
     * Order matters here: the config is validated, the format derived and permissions checked
     * before any stream handler is created. A stream is then obtained, configured and stored, its
     * timeout is armed, and only then is the request sent. Any early return leaves the registry
     * unchanged and sends nothing.
     */
    private void publishInner(PublishConfig config) {
        Log.I("AlipayRtcClient", "publishInner, " + config);

        // Repeats the phone-call rule from publish, so this path refuses an audio publish too.
        if(InterruptMonitor.isOnPhoneCall()){
            // 通话中且开启音频时不进行发布
            if(ToolSet.isAudioEnabled(config.audioSource)){
                Log.I("AlipayRtcClient","publishInner:phone call on and audio on , onError and return");
                reportEventToServer(371,"PHONE_CALL_PUBLISH");
                if (eventListener != null) {
                    eventListener.onError(-1014,"phone call",null);
                }
                return;
            }else{
                Log.I("AlipayRtcClient","publishInner:phone call on but no audio");
            }
        }

        // 检测参数
        if (!checkPublishConfig(config)) {
            return;
        }
        currentPublishConfig = config;

        // 设置音视频参数
        PeerConnectionHandler.AudioVideoFormat format = new PeerConnectionHandler.AudioVideoFormat();
        // Video is off for VIDEO_SOURCE_NULL (audio only) and VIDEO_SOURCE_DATACHANNEL, and on for
        // camera, custom and screen sources.
        format.videoEnable = config.videoSource != PublishVideoSource.VIDEO_SOURCE_NULL && config.videoSource != PublishVideoSource.VIDEO_SOURCE_DATACHANNEL;
        VideoFormat localVideoFormat = null;

        if (config.videoProfile == VideoProfile.PROFILE_CUSTOM) {
            VideoFormat selfVideoFormat = new VideoFormat(VideoProfile.PROFILE_CUSTOM);
            selfVideoFormat.videoWidth = config.videoCustomWidth;
            selfVideoFormat.videoHeight = config.videoCustomHeight;
            selfVideoFormat.fps = config.videoCustomFps;
            if (config.videoCustomMaxBitrate > 0) {
                selfVideoFormat.videoBitrate = config.videoCustomMaxBitrate;
            } else {
                selfVideoFormat.setMaxBitrateFromResolution(config.videoCustomWidth, config.videoCustomHeight, config.videoCustomFps);
            }
            localVideoFormat = selfVideoFormat;
        }

        // Screen profiles use videoCustomMaxBitrate when it is positive; a value of 0 keeps the
        // profile's default bitrate. The custom profile keeps selfVideoFormat; every other profile
        // takes all its values from the VideoFormat built for that profile.
        if (config.videoProfile == VideoProfile.PROFILE_SCREEN_15 || config.videoProfile == VideoProfile.PROFILE_SCREEN_30) {
            localVideoFormat = new VideoFormat(config.videoProfile);
            if (config.videoCustomMaxBitrate > 0) {
                localVideoFormat.videoBitrate = config.videoCustomMaxBitrate;
            }
        } else if (localVideoFormat == null) {
            localVideoFormat = new VideoFormat(config.videoProfile);
        }

        // The format sent to the handler, the report and the signaling request all come from
        // localVideoFormat.
        format.videoWidth = localVideoFormat.videoWidth;
        format.videoHeight = localVideoFormat.videoHeight;
        format.videoFps = localVideoFormat.fps;
        format.videoBitrate = localVideoFormat.videoBitrate;
        // Audio is on for every audio source except AUDIO_SOURCE_NULL.
        format.audioEnable = config.audioSource != PublishAudioSource.AUDIO_SOURCE_NULL;
        publishPermissionRequestSuspended = false;

        // 检查权限
        if (config.audioSource == PublishAudioSource.AUDIO_SOURCE_MIC && !AppCommonUtility.hasPermission(Manifest.permission.RECORD_AUDIO)) {
            Log.D("AlipayRtcClient", "publishInner, request audio permission");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requesetPermission(new String[]{Manifest.permission.RECORD_AUDIO}, 1025);
            } else {
                notifyError(-105, "no mic permission");
            }
            return;
        }
        // Only the camera source needs CAMERA permission. It uses the same request code 1025, and
        // versions below M get error -104.
        if (config.videoSource == PublishVideoSource.VIDEO_SOURCE_CAMERA) {
            if (!AppCommonUtility.hasPermission(Manifest.permission.CAMERA)) {
                Log.D("AlipayRtcClient", "publishInner, request camera permission");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requesetPermission(new String[]{Manifest.permission.CAMERA}, 1025);
                } else {
                    notifyError(-104, "no camera permission");
                }
                return;
            }else{
                Log.D("AlipayRtcClient", "publishInner, CAMERA permission true");
            }
        }else{
            Log.D("AlipayRtcClient", "publishInner, enableVideo=false");
        }

        // 进行发布
        StreamHandlerInfo streamHandlerInfo = findPublishStreamHandlerInfoFromVideoSource(config.videoSource);
        boolean isPreview = streamHandlerInfo == null;
        switch (config.videoSource) {
            // For the camera, an open preview is adopted before a new one is started, so the
            // camera is not opened twice.
            case VIDEO_SOURCE_CAMERA:
                // 优先复用已打开的摄像头预览
                if (streamHandlerInfo == null) {
                    if (cameraPreviewHandlerInfo == null) {
                        streamHandlerInfo = startCameraPreviewInner();
                    } else {
                        streamHandlerInfo = cameraPreviewHandlerInfo;
                        cameraPreviewHandlerInfo = null;
                    }
                }
                break;
            case VIDEO_SOURCE_NULL:
                streamHandlerInfo = startOnlyAudioPublish();
                break;

            case VIDEO_SOURCE_DATACHANNEL:
                streamHandlerInfo = startOnlyDatachannelPublish();
                break;

            // Custom and screen sources share one start path, parameterized by the source.
            case VIDEO_SOURCE_CUSTOM:
            case VIDEO_SOURCE_SCREEN:
                streamHandlerInfo = startCustomPublish(config.videoSource);
                break;
            default:
                break;
        }

        // A null stream at this point is reported as -103, with the video source named in the
        // message.
        if (streamHandlerInfo == null) {
            reportError(-103, "publish invalid params:" + "videoSource" + config.videoSource + ",", null);
            return;
        }

        // The audio source is handed to the handler through setVideoSource, and the format is
        // applied together with the video source.
        streamHandlerInfo.feedInfo.setTag(config.getTag());
        streamHandlerInfo.handler.setVideoSource(config.audioSource);
        streamHandlerInfo.handler.updateVideoFormat(format, config.videoSource);
        streamHandlerInfo.publishConfig = config;
        streamHandlerInfo.publishStartTime = System.currentTimeMillis();

        Log.I("stats" + "|publishBegin", "");

        // Report data is kept only when roomReportInfo exists. The publish field is the time in ms
        // since the room began; for example, a begin time of 1000 and a current time of 3500 give
        // 2500.
        if (roomReportInfo != null) {
            PublishReportInfo publishReportInfo = new PublishReportInfo();
            publishReportInfo = roomReportInfo.setValuesToPublishReportInfo(publishReportInfo);
            publishReportInfo.videoEnable = ToolSet.isVideoEnabled(config.videoSource) ? 1 : 0;
            publishReportInfo.audioEnable = ToolSet.isAudioEnabled(config.audioSource) ? 1 : 0;
            publishReportInfo.fps = format.videoFps;
            publishReportInfo.bitrate = format.videoBitrate;
            publishReportInfo.resolution = format.videoWidth + "x" + format.videoHeight;
            publishReportInfo.publish = (int) (System.currentTimeMillis() - roomReportInfo.beginTimestamp);
            publishReportInfo.useBloxRender = MpaasConfig.canUseBloxRenderer() ? 1 : 0;
            streamHandlerInfo.publishReportInfo = publishReportInfo;
        }

        // 新建的流需要保存
        if (isPreview) {
            storePublishStreamHandlerInfo(streamHandlerInfo);
        }
        // The timeout is armed with config.timeout for this stream before the request goes out.
        sendPublishTimeoutMsg(config.timeout, streamHandlerInfo);

        // pubBeginT is written only while it is still invalid, so it keeps the time of the first
        // publish.
        if (StatsGlobalReportManager.isInvalid(StatsGlobalReportManager.getInstance().roomReporter.pubBeginT)) {
            StatsGlobalReportManager.getInstance().roomReporter.pubBeginT = System.currentTimeMillis();
        }

        //发送给服务器
        PublishReqInfo publishReqInfo = new PublishReqInfo();
        publishReqInfo.sessionId = currentSessionId;
        publishReqInfo.StreamTag = config.getTag();
        publishReqInfo.mediaSource = config.videoSource + "";
        publishReqInfo.fps = format.videoFps;
        publishReqInfo.maxBitrate = format.videoBitrate;
        publishReqInfo.resolution = format.videoWidth + "x" + format.videoHeight;
        publishReqInfo.audioEnable = ToolSet.isAudioEnabled(config.audioSource);
        publishReqInfo.videoEnable = ToolSet.isVideoEnabled(config.videoSource);
        publishReqInfo.dataEnable = config.videoSource == PublishVideoSource.VIDEO_SOURCE_DATACHANNEL;

        signalSender.publish(publishReqInfo);
    }

    /**停止所有开启音频的发布
     */
    public void unpublishAllAudio() {
        // Unpublishes every stream whose config has audio enabled, video streams included, because
        // unpublish finds the stream by videoSource alone.
        Log.I("AlipayRtcClient","unpublishAllAudio");
        synchronized (publishStreamHandlerInfos) {
            ArrayList<StreamHandlerInfo> tmpPublishStreamHandlerInfos = new ArrayList<StreamHandlerInfo>(publishStreamHandlerInfos);
            for (StreamHandlerInfo streamHandlerInfo : tmpPublishStreamHandlerInfos) {
                if (streamHandlerInfo != null && streamHandlerInfo.publishConfig != null) {
                    UnpublishConfig config = new UnpublishConfig();
                    config.audioSource = streamHandlerInfo.publishConfig.audioSource;
                    config.videoSource = streamHandlerInfo.publishConfig.videoSource;
                    if (ToolSet.isAudioEnabled(config.audioSource)) {
                        unpublish(config,null);
                    }
                }
            }
        }
    }

    /**停止所有发布
     */
    public void unpublishAll() {
        // Builds an UnpublishConfig from each stream's own sources and unpublishes it. Entries
        // without a publishConfig are skipped.
        Log.I("AlipayRtcClient","unpublishAll");
        synchronized (publishStreamHandlerInfos) {
            ArrayList<StreamHandlerInfo> tmpPublishStreamHandlerInfos = new ArrayList<StreamHandlerInfo>(publishStreamHandlerInfos);
            for (StreamHandlerInfo streamHandlerInfo : tmpPublishStreamHandlerInfos) {
                if (streamHandlerInfo != null && streamHandlerInfo.publishConfig != null) {
                    UnpublishConfig config = new UnpublishConfig();
                    config.videoSource = streamHandlerInfo.publishConfig.videoSource;
                    config.audioSource = streamHandlerInfo.publishConfig.audioSource;
                    unpublish(config, null);
                }
            }
        }
    }

    /**停止发布流
     * @param config 停止发布的配置，参考 UnpublishConfig
     */
    public void unpublish(UnpublishConfig config) {
        // Same as the two-argument form with no finish listener.
        unpublish(config, null);
    }

    public void unpublish(UnpublishConfig config, UnpublishFinishListener listener) {
        // A null config is replaced by a fresh UnpublishConfig. The lookup uses only
        // config.videoSource. When nothing matches, UNPUBLISH_FAIL is raised and the listener
        // finishes at once, so a caller waiting on it is not left waiting.
        Log.I("AlipayRtcClient", "unpublish,config=" + config + " listener=" + listener);
        Log.W("debug", "unpublish,config=" + config + " listener=" + listener);

        if(config==null){
            config = new UnpublishConfig();
        }

            final StreamHandlerInfo streamHandlerInfo = findPublishStreamHandlerInfoFromVideoSource(config.videoSource);
            if (streamHandlerInfo != null) {
                // isUnpublish and the wrapped listener are set before the request is sent, so they
                // are in place whatever happens next.
                streamHandlerInfo.isUnpublish = true;
                if (listener != null) {
                    streamHandlerInfo.unpublishFinishAutoListener = new UnpublishFinishAutoListener(listener);
                }
                UnpublishReqInfo unpublishReqInfo = new UnpublishReqInfo();
                unpublishReqInfo.sessionId = streamHandlerInfo.sessionId;
                unpublishReqInfo.streamId = streamHandlerInfo.streamId;

                // The stream gives up the first-publish statistics reference when it owns it.
                if (streamHandlerInfo.statisticsManager == fstPublishStatisticsManager) {
                    fstPublishStatisticsManager = null;
                }

                // Statistics teardown and release run on handler. The signaling request below is
                // sent without waiting for them.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (streamHandlerInfo.statisticsManager != null) {
                            streamHandlerInfo.statisticsManager.stopReport();
                            streamHandlerInfo.statisticsManager.conferenceDisconnectiong(null);
                        }
                        releasePublishSource(streamHandlerInfo);
                    }
                });

                signalSender.unpublish(unpublishReqInfo);
            } else {
                if (eventListener != null) {
                    eventListener.onUnpublishEvent(config, PublishEventCode.UNPUBLISH_FAIL, "unpublish config is invalid!");
                }
                if (listener != null) {
                    listener.onFinish();
                }
            }
    }

    /**
     * The order is: release the resources, remove the stream from the active registry, then store
     * it as unpublished with pcClosedCode 0.
     */
    public void releasePublishSource(StreamHandlerInfo streamHandlerInfo){
        Log.I("AlipayRtcClient", "releasePublishSource, " + streamHandlerInfo);
        if (streamHandlerInfo != null) {
            releaseResource(streamHandlerInfo);
            removePublishStreamHandlerInfo(streamHandlerInfo);

            // publishReportInfo is null when roomReportInfo was null at publish time, so an empty
            // one is created here before it is written.
            if(streamHandlerInfo.publishReportInfo == null){
                streamHandlerInfo.publishReportInfo = new PublishReportInfo();
            }

            streamHandlerInfo.publishReportInfo.pcClosedCode = 0;
            storeUnpublishStreamHandlerInfo(streamHandlerInfo);
        }
    }

    /**
     * 设置推流的视频降级偏好
     * @param videoDegradationPreference 视频降级偏好
     */
    public void setPublishVideoDegradationPreference(PublishVideoSource videoSource, int videoDegradationPreference) {
        // When the degradation config is disabled, this does nothing and only logs.
        if (!degradationPreferenceConfig.isEnable()) {
            Log.W("AlipayRtcClient", "setPublishVideoDegradationPreference disable");
            return;
        }

        // Needs a live stream for this source that has a handler; otherwise it logs and returns.
        StreamHandlerInfo streamHandlerInfo = findPublishStreamHandlerInfoFromVideoSource(videoSource);
        if (streamHandlerInfo == null || streamHandlerInfo.handler == null) {
            Log.W("AlipayRtcClient", "setPublishVideoDegradationPreference: streamHandlerInfo = " + streamHandlerInfo + " handler = " + (streamHandlerInfo == null ? "N/A" : streamHandlerInfo.handler));
            return;
        }

        streamHandlerInfo.handler.setVideoDegradationPreference(videoDegradationPreference);
    }

    /**
     * 获取某个流的视频降级偏好
     */
    public int getPublishVideoDegradationPreference(PublishVideoSource videoSource) {
        // Returns MAINTAIN_FRAMERATE when the feature is disabled and UNDEFINED when no stream or
        // handler exists, so callers can tell these two cases apart.
        if (!degradationPreferenceConfig.isEnable()) {
            Log.W("AlipayRtcClient", "setPublishVideoDegradationPreference disable");
            return RtpParameters.DegradationPreference.MAINTAIN_FRAMERATE.value;
        }

        StreamHandlerInfo streamHandlerInfo = findPublishStreamHandlerInfoFromVideoSource(videoSource);
        if (streamHandlerInfo == null || streamHandlerInfo.handler == null) {
            Log.W("AlipayRtcClient", "setPublishVideoDegradationPreference: streamHandlerInfo = " + streamHandlerInfo + " handler = " + (streamHandlerInfo == null ? "N/A" : streamHandlerInfo.handler));
            return RtpParameters.DegradationPreference.UNDEFINED.value;
        }
        // Otherwise the stream's handler provides the current preference.
        return streamHandlerInfo.handler.getVideoDegradationPreference();
    }

    /*
     * Subscribes to remote feeds, tears those subscriptions down, and controls camera preview plus
     * local and remote audio and video mute for a real-time media session. subscribe validates the
     * config, refuses audio subscriptions during a phone call, rejects a feedId that already has an
     * entry, registers a StreamHandlerInfo, arms a timeout and sends the signalling request.
     * unsubscribe finds the entry by feedInfo, moves it from condition 1 or 2 to condition 3, removes
     * it, sends the signal, reports call duration and releases its resources. The mute and camera
     * helpers look up the publishing stream by video source, and some fall back to the preview entry.
     * Each shared list is guarded by synchronizing on the list object itself.
     */

    /**
     * Each failure path returns before any entry is registered, except the duplicate case, which
     * leaves the existing entry untouched. Listener callbacks fire only when isNormalUser(uid)
     * returns true and a listener is set.
     */
    public void subscribe(SubscribeConfig config) {
        Log.I("AlipayRtcClient", "subscribe client config=" + config);
        if (config == null || config.info == null) {
            Log.E("AlipayRtcClient", "subscribe config invalid");
            return;
        }
        
        // During a phone call, only a subscription that asks for audio is refused, with event 372
        // and error -1014. A video-only subscription carries on past this check.
        if (InterruptMonitor.isOnPhoneCall()) {
            if (config.options != null
                && config.options.recvAudio) {
                Log.I("AlipayRtcClient", "subscribe:phone call on and audio on , onError and return");
                reportEventToServer(372, "PHONE_CALL_SUBSCRIBE");
                if (isNormalUser(config.info.uid)) {
                    if (eventListener != null) {
                        eventListener.onError(-1014, "phone call", null);
                    }
                }
                return;
            } else {
                Log.I("AlipayRtcClient", "publishInner:phone call on but no audio");
            }
        }

        if (getFeedInfoFromFeedId(config.info.feedId) == null) {
            Log.I("AlipayRtcClient", "subscribe:feed not exist");
            if (isNormalUser(config.info.uid)) {
                if (eventListener != null) {
                    eventListener.onSubscribeEvent(config.info,
                        SubscribeEventCode.SUBSCRIBE_FAIL,
                        "invalid arguement:feed is not exist", null);
                }
            }
            return;
        }

        if (config.info.feedId == null) {
            Log.W("AlipayRtcClient", "subscribe:invalid arguement:feedId is null");
            if (isNormalUser(config.info.uid)) {
                if (eventListener != null) {
                    eventListener.onSubscribeEvent(config.info,
                        SubscribeEventCode.SUBSCRIBE_FAIL,
                        "invalid arguement:feedId is null", null);
                }
            }
            return;
        }

        // The duplicate check and the registration of the new entry happen under one lock. A
        // second concurrent subscribe for the same feedId therefore finds the first entry and
        // fails instead of creating a twin.
        boolean exist = false;
        StreamHandlerInfo streamHandlerInfo = null;
        synchronized (subscriberStreamHandlerInfos) {
            for (StreamHandlerInfo streamHandlerInfo2 : subscriberStreamHandlerInfos) {
                if (streamHandlerInfo2 == null || streamHandlerInfo2.feedInfo == null
                    || streamHandlerInfo2.feedInfo.feedId == null) {
                    continue;
                }
                if (streamHandlerInfo2.feedInfo.feedId.equals(config.info.feedId)) {
                    exist = true;
                    streamHandlerInfo = streamHandlerInfo2;
                    break;
                }
            }

            if (!exist) {
                streamHandlerInfo = new StreamHandlerInfo(
                    pcfactoryResourceReleaseCompleteListener);
                streamHandlerInfo.feedInfo = config.info;
                streamHandlerInfo.subscribeConfig = config;
                subscriberStreamHandlerInfos.add(streamHandlerInfo);
            }
        }
        // The rejection is reported outside the lock so that listener code never runs while the
        // list is held.
        if (exist) {
            if (isNormalUser(config.info.uid)) {
                if (eventListener != null) {
                    eventListener.onSubscribeEvent(
                        config.info,
                        SubscribeEventCode.SUBSCRIBE_FAIL,
                        "subscribe failed current feed is in subscribed status, please unsubscribe it and try again",
                        null);
                }
            }
            return;
        }

        Log.I("stats|subscribeBegin", "");
        // The subscribe field is the time in ms since the room began. For example, with
        // beginTimestamp 1000 and now 3500 it stores 2500. Nothing is recorded when there is no
        // roomReportInfo.
        if (roomReportInfo != null) {
            SubscribeReportInfo subscribeReportInfo = new SubscribeReportInfo();
            subscribeReportInfo.feedId = config.info.feedId;
            subscribeReportInfo = roomReportInfo
                .setValuesToSubscribeReportInfo(subscribeReportInfo);
            if (config.options != null) {
                subscribeReportInfo.recvVideo = config.options.recvVideo ? 1 : 0;
                subscribeReportInfo.recvAudio = config.options.recvAudio ? 1 : 0;
            }
            subscribeReportInfo.feedId = config.info.feedId;
            subscribeReportInfo.subscribe = (int) (System.currentTimeMillis() - roomReportInfo.beginTimestamp);
            subscribeReportInfo.useBloxRender = MpaasConfig.canUseBloxRenderer() ? 1 : 0;
            streamHandlerInfo.subscribeReportInfo = subscribeReportInfo;
        }
        // The timeout is armed before the request is sent, so it covers the whole signalling round
        // trip.
        sendSubscribeTimeoutMsg(streamHandlerInfo, config.options.timeout);

        SubscribeReqInfo param = new SubscribeReqInfo();
        param.feedId = config.info.feedId;
        param.sessionId = currentSessionId;
        param.audioEnable = config.options.recvAudio;
        param.videoEnable = config.options.recvVideo;
        param.dataEnable = config.options.recvDatachannel;

        // unsubscribe later subtracts this start time to compute the reported call duration.
        streamHandlerInfo.subscribeStartTime = System.currentTimeMillis();
        // Only the first subscribe for the room reporter records fstSubscribeB. Later calls leave
        // it alone while it holds a valid value.
        if (StatsGlobalReportManager.isInvalid(StatsGlobalReportManager.getInstance().roomReporter.fstSubscribeB)) {
            StatsGlobalReportManager.getInstance().roomReporter.fstSubscribeB = streamHandlerInfo.subscribeStartTime;
        }
        // The id returned by signalSender is kept on the entry next to the request state.
        streamHandlerInfo.subscribeRequestId = signalSender.subscribe(param);

        Log.D("AlipayRtcClient", "subscribe end");
    }

    /**
     * The loop walks a copy because unsubscribe removes entries from the live list. unsubscribe
     * locks the same monitor again, which works because Java monitors are reentrant for the owning
     * thread. Only entries whose subscribe options asked for audio are unsubscribed.
     */
    public void unsubscribeAllAudio() {
        Log.I("AlipayRtcClient", "unsubscribeAllAudio");
        synchronized (subscriberStreamHandlerInfos) {
            List<StreamHandlerInfo> subscriberArray = new ArrayList<StreamHandlerInfo>(
                subscriberStreamHandlerInfos);
            for (StreamHandlerInfo streamHandlerInfo : subscriberArray) {
                if (streamHandlerInfo != null && streamHandlerInfo.feedInfo != null) {
                    UnsubscribeConfig config = new UnsubscribeConfig();
                    config.feedInfo = streamHandlerInfo.feedInfo;
                    if (streamHandlerInfo.subscribeConfig.options.recvAudio)
                        unsubscribe(config);
                }
            }
        }

    }

    /**
     * Unsubscribes every entry that has feedInfo, iterating a copy for the same reason as
     * unsubscribeAllAudio and passing no finish listener.
     */
    public void unsubscribeAll() {
        Log.I("AlipayRtcClient", "unsubscribeAll");
        synchronized (subscriberStreamHandlerInfos) {
            List<StreamHandlerInfo> subscriberArray = new ArrayList<StreamHandlerInfo>(
                subscriberStreamHandlerInfos);
            for (StreamHandlerInfo streamHandlerInfo : subscriberArray) {
                if (streamHandlerInfo != null && streamHandlerInfo.feedInfo != null) {
                    UnsubscribeConfig config = new UnsubscribeConfig();
                    config.feedInfo = streamHandlerInfo.feedInfo;
                    unsubscribe(config, null);
                }
            }
        }
    }

    public void unsubscribe(UnsubscribeConfig config) {
        unsubscribe(config, null);
    }

    /**
     * The entry is marked for unsubscribe and receives the listener even when its condition is not
     * 1 or 2. In that case the method returns early, sends no signal and does not remove the
     * entry.
     */
    public void unsubscribe(UnsubscribeConfig config, UnsubscribeFinishListener listener) {
        Log.I("AlipayRtcClient", "unsubscribe,client");
        if (config == null || config.feedInfo == null) {
            return;
        }

        boolean exist = false;
        StreamHandlerInfo streamHandlerInfo = null;
        synchronized (subscriberStreamHandlerInfos) {
            for (StreamHandlerInfo streamHandlerInfo2 : subscriberStreamHandlerInfos) {
                if (streamHandlerInfo2 == null || streamHandlerInfo2.feedInfo == null) {
                    continue;
                }
                if (config.feedInfo.equals(streamHandlerInfo2.feedInfo)) {
                    exist = true;
                    streamHandlerInfo = streamHandlerInfo2;
                    // The entry is recorded as unsubscribing as soon as it matches, before its
                    // condition is checked.
                    unsubscribeStreamHandlerInfos.add(streamHandlerInfo);
                    break;
                }
            }
        }
        if (exist) {
            UnsubscribeReqInfo param = new UnsubscribeReqInfo();
            param.sessionId = streamHandlerInfo.sessionId;
            param.streamId = streamHandlerInfo.streamId;
            synchronized (subscriberStreamHandlerInfos) {
                streamHandlerInfo.isUnsubscribe = true;
                if (listener != null) {
                    streamHandlerInfo.addUnsubscribeFinishListener(listener);
                }
                int originCondition = streamHandlerInfo.condition;
                // only conditions 1 and 2 move on to the unsubscribe-started condition 3
                if (originCondition != 1 && originCondition != 2) {
                    return;
                }
                // Moving the entry to condition 3 and removing it under the lock means a later
                // subscribe for the same feedId no longer counts as a duplicate.
                streamHandlerInfo.condition = 3;
                removeSubscribeHandlerInfo(streamHandlerInfo);
            }
            // The signal, the report and the resource release run outside the lock, after the
            // state change is already visible to other threads.
            signalSender.unsubscribe(param);
            JSONObject jsonObject = new JSONObject();
            // Duration uses integer division into whole seconds. For example, 65400 ms gives 65.
            jsonObject
                .put("duration",
                    ((System.currentTimeMillis() - streamHandlerInfo.subscribeStartTime) / 1000));
            reportEventToServer(ReportEventEnum.CALL_DURATION, true, jsonObject);
            // Drops the shared first-subscribe statistics reference only when the stream being
            // removed owns it.
            if (streamHandlerInfo.statisticsManager == fstSubscribeStatisticsManager) {
                fstSubscribeStatisticsManager = null;
            }
            releaseResource(streamHandlerInfo);
            // pcClosedCode is set to 0 after the resources are released, and only when report info
            // exists.
            if(streamHandlerInfo.subscribeReportInfo!=null) {
                streamHandlerInfo.subscribeReportInfo.pcClosedCode = 0;
            }
        } else {
            if (isNormalUser(config.feedInfo.uid)) {
                if (eventListener != null) {
                    eventListener.onUnsubscribeEvent(config.feedInfo,
                        SubscribeEventCode.UNSUBSCRIBE_FAIL, "unsubscribe config is invalid");
                }
            }
            if (listener != null && this.eventListener != null) {
                ArrayList<UnsubscribeFinishListener> list = new ArrayList<UnsubscribeFinishListener>();
                list.add(listener);
                this.eventListener.onUnsubscribeWithHandlerEvent(list);
            }
        }
    }

    /**
     * Only the camera, datachannel and null video sources are stored. Any other source is logged
     * and ignored, and the previous config stays in effect.
     */
    public void setAutoPublishConfig(PublishConfig config) {
        Log.I("AlipayRtcClient", "setAutoPublishConfig");
        if (config.videoSource == PublishVideoSource.VIDEO_SOURCE_CAMERA
            || config.videoSource == PublishVideoSource.VIDEO_SOURCE_DATACHANNEL
            || config.videoSource == PublishVideoSource.VIDEO_SOURCE_NULL) {
            autoPublishConfig = config;
        } else {
            Log.E("AlipayRtcClient",
                "setAutoPublishConfig with invalid video source, " + config.videoSource);
        }
    }

    /**
     * The config is stored even when it receives nothing; in that case autoSubscribe is also
     * turned off.
     */
    public void setAutoSubscribeConfig(SubscribeConfig config) {
        Log.I("AlipayRtcClient", "setAutoSubscribeConfig");
        autoSubscribeConfig = config;
        if (!config.options.recvVideo && !config.options.recvAudio
            && !config.options.recvDatachannel) {
            Log.W("AlipayRtcClient",
                "recvVideo == false && recvAudio == false && recvDatachannel == false , set autoSubscribe = false");
            autoSubscribe = false;
        }
    }

    /**
     * Returns the stored instance itself, so changes the caller makes to it affect the
     * auto-publish config.
     */
    public PublishConfig getCurrentAutoPublishConfig() {
        Log.I("AlipayRtcClient", "getCurrentAutoPublishConfig");
        return autoPublishConfig;
    }
    /**
     * Cancels any pending forceReleasePcFactory callback first, so the factory is not released
     * while preview starts. Without camera permission it asks for it on API 23 and above (request
     * code 1024) and otherwise reports -104. With permission it releases the previous preview,
     * creates the factory if there is none, and starts a new preview.
     */
    public void startCameraPreview() {
        Log.I("AlipayRtcClient", "startCameraPreview");
        previewPermissionRequestSuspended = false;
        Log.I("AlipayRtcClient", "pcfactory remove forceRunnable,startCameraPreview");
        handler.getHandler().removeCallbacks(forceReleasePcFactory);
        if (!AppCommonUtility
            .hasPermission(android.Manifest.permission.CAMERA)) {
            Log.D("AlipayRtcClient", "startCameraPreview, request permission");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                String[] permissions = {android.Manifest.permission.CAMERA};
                requesetPermission(permissions, 1024);
            } else {
                notifyError(-104, "no camera permission");
            }
        } else {
            releaseResource(cameraPreviewHandlerInfo);
            if(factory==null) {
                createPeerConnectionFactory();
            }
            cameraPreviewHandlerInfo = startCameraPreviewInner();
        }
    }
    /**
     * Unpublishes the camera stream, if one is being published, before releasing the preview
     * entry.
     */
    public void stopPreview() {
        Log.I("AlipayRtcClient", "stopPreview");
        StreamHandlerInfo streamHandlerInfo = findPublishStreamHandlerInfoFromVideoSource(PublishVideoSource.VIDEO_SOURCE_CAMERA);
        if (streamHandlerInfo != null) {
            unpublish(new UnpublishConfig());
        }
        if (cameraPreviewHandlerInfo != null) {
            releaseResource(cameraPreviewHandlerInfo);
            cameraPreviewHandlerInfo = null;
        }
    }

    /**
     * Prefers the publishing camera stream and falls back to the preview entry. It does nothing
     * when neither has a handler.
     */
    public void switchCamera() {
        Log.I("AlipayRtcClient", "switchCamera");
        StreamHandlerInfo streamHandlerInfo = findPublishStreamHandlerInfoFromVideoSource(PublishVideoSource.VIDEO_SOURCE_CAMERA);
        if (null == streamHandlerInfo && null!=cameraPreviewHandlerInfo) {
            Log.D("AlipayRtcClient", "is preview");
            streamHandlerInfo = cameraPreviewHandlerInfo;
        }
        if (streamHandlerInfo != null && streamHandlerInfo.handler != null) {
            streamHandlerInfo.handler.switchCamera();
        }
    }

    /**
     * Unlike switchCamera, this acts only on a publishing camera stream and has no preview
     * fallback.
     */
    public void setEnableFrontMirror(boolean bSet) {
        StreamHandlerInfo streamHandlerInfo = findPublishStreamHandlerInfoFromVideoSource(PublishVideoSource.VIDEO_SOURCE_CAMERA);
        Log.I("AlipayRtcClient", "setEnableFrontMirror publishStreamHandlerInfo="
                              + streamHandlerInfo);
        if (streamHandlerInfo == null)
            return;
        streamHandlerInfo.handler.setEnableFrontMirror(bSet);
    }
    
    /**
     * The flag has the opposite meaning to frontCamera: true selects the back camera, so
     * frontCamera becomes false.
     */
    public void setBackCameraDefault(boolean bCamera) {
        Log.I("AlipayRtcClient", "setBackCameraDefault " + bCamera);
        if (publishParams != null) {
            publishParams.frontCamera = !bCamera;
        }
    }

    public void setEnableSpeakerDebug(boolean toggle) {
        Log.I("AlipayRtcClient", "muteSpeakerAudio mute=" + toggle);
        adm.setEnableSpeakerDebug(toggle);
    }

    /**
     * Looks up the stream by the info's video source and falls back to the preview entry. Events
     * 321 and 322 are reported only when a handler was found.
     */
    public void muteLocalVideo(LocalVideoInfo info, boolean muted) {
        Log.I("AlipayRtcClient", "muteLocalVideo muted="+muted);
        StreamHandlerInfo streamHandlerInfo = findPublishStreamHandlerInfoFromVideoSource(info.videoSource);
        if (streamHandlerInfo == null || streamHandlerInfo.handler == null) {
        	if (cameraPreviewHandlerInfo == null || cameraPreviewHandlerInfo.handler == null) {
        		Log.I("AlipayRtcClient", "muteLocalVideo null null");
        		return;
        	} else {
        		streamHandlerInfo = cameraPreviewHandlerInfo;
        		Log.I("AlipayRtcClient", "muteLocalVideo preview");
        	}
        }
        streamHandlerInfo.handler.setCameraEnable(!muted);
        Log.I("AlipayRtcClient", "setCameraEnableEnd mute="+muted);
        if (muted) {
            reportEventToServer(321, "DISABLE_LOCAL_VIDEO");
        } else {
            reportEventToServer(322, "ENABLE_LOCAL_VIDEO");
        }
    }

    /**
     * Turns RTP sending on or off without touching the camera. It has no preview fallback and does
     * nothing when there is no handler.
     */
    public void enableVideoSend(LocalVideoInfo info, boolean enable) {
        Log.I("AlipayRtcClient", "enableVideoSend enable=" + enable);
        StreamHandlerInfo streamHandlerInfo = findPublishStreamHandlerInfoFromVideoSource(info.videoSource);
        if (streamHandlerInfo == null || streamHandlerInfo.handler == null) {
            Log.W("AlipayRtcClient", "pauseVideoSend: streamHandlerInfo = " + streamHandlerInfo + " handler = " + (streamHandlerInfo == null ? "N/A" : streamHandlerInfo.handler));
            return;
        }
        streamHandlerInfo.handler.setRtpSendActive(enable);
    }

    /**
     * Unlike muteLocalVideo, this reports no event to the server.
     */
    public void muteAllLocalVideo(boolean bMute) {
        Log.I("AlipayRtcClient", "muteAllLocalVideo");
        synchronized (publishStreamHandlerInfos) {
            for (StreamHandlerInfo streamHandlerInfo : publishStreamHandlerInfos) {
                if (streamHandlerInfo != null && streamHandlerInfo.handler != null) {
                    streamHandlerInfo.handler.setCameraEnable(!bMute);
                }
            }
        }
    }

    /**
     * Only the first entry whose feedId matches is changed and reported, because the loop breaks
     * after it.
     */
    public void muteRemoteVideo(RemoteVideoInfo info, boolean muted) {
        Log.I("AlipayRtcClient", "muteRemoteVideo");
        for (StreamHandlerInfo streamHandlerInfo : subscriberStreamHandlerInfos) {
            if (streamHandlerInfo == null || streamHandlerInfo.feedInfo == null
                || streamHandlerInfo.feedInfo.feedId == null || info == null
                || !streamHandlerInfo.feedInfo.feedId.equals(info.feedId)) {
                continue;
            }
            if (streamHandlerInfo.handler != null) {
                streamHandlerInfo.handler.setVideoEnable(!muted);
            }

            HashMap<String, String> infoMap = new HashMap<String, String>();
            infoMap.put("feedId", streamHandlerInfo.feedInfo.feedId);
            if (muted) {
                reportEventToServer(325, "DISABLE_OTHERS_VIDEO", infoMap);
            } else {
                reportEventToServer(326, "ENABLE_OTHERS_VIDEO", infoMap);
            }
            break;
        }
    }

    /**
     * Reports one event per stream that has a handler. If feedInfo is missing, the literal string
     * "null" is sent as the feedId.
     */
    public void muteAllRemoteVideo(boolean muted) {
        Log.I("AlipayRtcClient", "muteAllRemoteVideo");
        for (StreamHandlerInfo streamHandlerInfo : subscriberStreamHandlerInfos) {
            if (streamHandlerInfo != null && streamHandlerInfo.handler != null) {
                streamHandlerInfo.handler.setVideoEnable(!muted);

                HashMap<String, String> infoMap = new HashMap<String, String>();
                infoMap.put("feedId",
                        streamHandlerInfo.feedInfo == null ? "null"
                                : streamHandlerInfo.feedInfo.feedId);
                if (muted) {
                    reportEventToServer(325, "DISABLE_OTHERS_VIDEO", infoMap);
                } else {
                    reportEventToServer(326, "ENABLE_OTHERS_VIDEO", infoMap);
                }
            }
        }

    }

    /**
     * The info argument is ignored; this always targets the publishing camera stream. It also sets
     * the global WebRtcAudioRecord microphone mute, and returns without reporting when no such
     * stream exists.
     */
    public void muteLocalAudio(LocalAudioInfo info, boolean muted) {
        Log.I("AlipayRtcClient", "muteLocalAudio muted="+muted);
        StreamHandlerInfo streamHandlerInfo = findPublishStreamHandlerInfoFromVideoSource(PublishVideoSource.VIDEO_SOURCE_CAMERA);
        if (streamHandlerInfo == null || streamHandlerInfo.handler == null) {
            return;
        }
        streamHandlerInfo.handler.setLocalAudioEnabled(!muted);
        WebRtcAudioRecord.setMicrophoneMute(muted);
        if (muted) {
            reportEventToServer(323, "DISABLE_LOCAL_AUDIO");
        } else {
            reportEventToServer(324, "ENABLE_LOCAL_AUDIO");
        }
    }
    /**
     * Passes the value straight to the audio device module with no range check here.
     */
    public void setMicSdkVolume(int i) {
        adm.setMicrophoneVolume(i);
    }
    /**
     * The global microphone mute is set once per stream with the same value. The event is reported
     * once after the loop, even when no stream is being published.
     */
    public void muteAllLocalAudio(boolean muted) {
        Log.I("AlipayRtcClient", "muteAllLocalAudio");
        synchronized (publishStreamHandlerInfos) {
            for (StreamHandlerInfo streamHandlerInfo : publishStreamHandlerInfos) {
                if (streamHandlerInfo != null && streamHandlerInfo.handler != null) {
                    streamHandlerInfo.handler.setLocalAudioEnabled(!muted);
                    WebRtcAudioRecord.setMicrophoneMute(muted);
                }
            }
        }
        if (muted) {
            reportEventToServer(323, "DISABLE_LOCAL_AUDIO");
        } else {
            reportEventToServer(324, "ENABLE_LOCAL_AUDIO");
        }
    }

    /*
     * Serves as the app-facing control surface of an RTC session. It keeps one list of stream handler
     * records for publishing and one for subscribing, finds a record by video source or feed, and
     * forwards mute, speaker, snapshot, data-channel, custom-frame and video-profile calls to that
     * record's handler, reporting some of these actions to the server. Permission and activity results
     * feed back into the same flow: a granted camera or mic request resumes preview or publishing, an
     * interrupted request is remembered in a flag and retried on the next result, and screen-capture
     * consent is stored before the screen config is published. Snapshots answer through
     * onSnapShotComplete and pass a null bitmap whenever a step fails.
     */

    /**
     * Acts on at most one subscriber, the first whose feedId equals remoteAudioInfo.feedId, and
     * then breaks, so it sends one report. A null remoteAudioInfo makes every entry be skipped,
     * and nothing happens.
     */
    public void muteRemoteAudio(RemoteAudioInfo remoteAudioInfo, boolean mute) {
        Log.I("AlipayRtcClient", "muteRemoteAudio");
        for (StreamHandlerInfo streamHandlerInfo : subscriberStreamHandlerInfos) {
            if (streamHandlerInfo == null || remoteAudioInfo == null || streamHandlerInfo.feedInfo == null
                    || streamHandlerInfo.feedInfo.feedId == null
                    || !streamHandlerInfo.feedInfo.feedId.equals(remoteAudioInfo.feedId)) {
                continue;
            }
            // Audio is enabled when mute is false and disabled when mute is true.
            streamHandlerInfo.handler.setRemoteAudioEnabled(!mute);
            Map<String, String> extras = new HashMap<>();
            extras.put("feedId", remoteAudioInfo.feedId);
            // The mute flag picks which of two event codes is reported, with the feedId as the
            // only extra.
            if (mute) {
                reportEventToServer(327, "DISABLE_OTHERS_AUDIO", extras);
            } else {
                reportEventToServer(328, "ENABLE_OTHERS_AUDIO", extras);
            }
            break;
        }
    }

    /**
     * Applies to every subscriber that has a handler and sends one report per stream, so with
     * three subscribed feeds a single call sends three reports.
     */
    public void muteAllRemoteAudio(boolean mute) {
        Log.I("AlipayRtcClient", "muteAllRemoteAudio");
        for (StreamHandlerInfo streamHandlerInfo : subscriberStreamHandlerInfos) {
            if (streamHandlerInfo != null && streamHandlerInfo.handler != null) {
                streamHandlerInfo.handler.setRemoteAudioEnabled(!mute);
                Map<String, String> extras = new HashMap<>();
                // A record without feedInfo is reported with the literal string "null" as its
                // feedId.
                extras.put("feedId", streamHandlerInfo.feedInfo == null ? "null" : streamHandlerInfo.feedInfo.feedId);
                if (mute) {
                    reportEventToServer(327, "DISABLE_OTHERS_AUDIO", extras);
                } else {
                    reportEventToServer(328, "ENABLE_OTHERS_AUDIO", extras);
                }
            }
        }
    }

    public void enalbeSpeaker(boolean enable) {
        Log.I("AlipayRtcClient", "enalbeSpeaker");
        // Reads the field once into a local, so the null check and the call use the same object
        // even if the field changes in between.
        AppRTCAudioManager audioManager = this.audioManager;
        if (audioManager != null) {
            // Only the default device changes: true selects the speakerphone, false the earpiece.
            audioManager.setDefaultAudioDevice(enable ? AppRTCAudioManager.AudioDevice.SPEAKER_PHONE
                    : AppRTCAudioManager.AudioDevice.EARPIECE);
            if (enable) {
                reportEventToServer(330, "CHANGE_TO_SPEAKER_PHONE");
            } else {
                reportEventToServer(329, "CHANGE_TO_EARPIECE");
            }
        }
    }

    public List<ParticipantInfo> getRemoteParticipants() {
        Log.I("AlipayRtcClient", "getRemoteParticipants");
        // Delegates to roomManager; this client holds no participant list of its own.
        return roomManager.getCurrentRoomParticipants();
    }

    /**
     * 截取指定流的画面, 结果通过 onSnapShotComplete 回调
     *
     * @param info feed info
     */
    public void snapshot(final FeedInfo info) {
        Log.I("AlipayRtcClient", "snapshot");
        // Needs a non-null info and an active room; otherwise control falls to the error path at
        // the end, which answers with a null bitmap.
        if (info != null && isInRoom()) {
            // A feed counts as remote only when its uid is non-empty and differs from the room's
            // own uid. For example, with room uid "a", a feed uid of "b" is remote, while a feed
            // uid of "a" or an empty uid is treated as local.
            if (info.uid != null && info.uid.length() != 0 && !info.uid.equals(roomParameters.uid)) {
                // remote stream: take the frame from the subscribed view
                boolean found = false;
                for (final StreamHandlerInfo streamHandlerInfo : subscriberStreamHandlerInfos) {
                    // Matches on FeedInfo.equals, not on feedId alone.
                    if (streamHandlerInfo != null && streamHandlerInfo.feedInfo != null
                            && streamHandlerInfo.feedInfo.equals(info)) {
                        // The capture runs on the wrapped handler. artvcView is read inside run,
                        // so the check sees the view as it is when the task executes.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (streamHandlerInfo.artvcView != null) {
                                    streamHandlerInfo.artvcView.getBitmap(new BitmapListener() {
                                        @Override
                                        public void onFrame(Bitmap bitmap) {
                                            if (eventListener != null) {
                                                eventListener.onSnapShotComplete(bitmap, info);
                                            }
                                        }
                                    });
                                } else {
                                    Log.E("AlipayRtcClient", "snapshot error with artvcView == null!");
                                    if (eventListener != null) {
                                        eventListener.onSnapShotComplete(null, info);
                                    }
                                }
                            }
                        });
                        // Set before the break so that the no-match branch below is skipped.
                        found = true;
                        break;
                    }
                }
                // When no subscribed record matches, the null answer is given at once on the
                // calling thread, not on the handler.
                if (!found) {
                    AlipayRtcClientEventListener eventListener = this.eventListener;
                    if (eventListener != null) {
                        eventListener.onSnapShotComplete(null, info);
                        return;
                    }
                }
                return;
            }
            // local stream: take the frame from the publishing source
            handler.post(new Runnable() {
                @Override
                public void run() {
                    PublishVideoSource mediaSource = info.mediaSource;
                    // A feed without a media source is treated as the camera.
                    if (mediaSource == null) {
                        mediaSource = PublishVideoSource.VIDEO_SOURCE_CAMERA;
                    }
                    if (mediaSource == PublishVideoSource.VIDEO_SOURCE_SCREEN) {
                        // Screen frames come from the static capturer instance. No callback is
                        // given here; the answer arrives only when the capturer delivers its next
                        // frame to this listener.
                        ScreenCapturerAndroid screenCapturer = ScreenCapturerAndroid.instance;
                        if (screenCapturer == null) {
                            if (eventListener != null) {
                                eventListener.onSnapShotComplete(null, info);
                            }
                            return;
                        }
                        screenCapturer.bitmapListener = new BitmapListener() {
                            @Override
                            public void onFrame(Bitmap bitmap) {
                                // Clears the listener on the first frame so that later frames do
                                // not fire the callback again.
                                ScreenCapturerAndroid.instance.bitmapListener = null;
                                if (eventListener != null) {
                                    eventListener.onSnapShotComplete(bitmap, info);
                                }
                            }
                        };
                        return;
                    }
                    // Every non-screen source uses its publish record, which must already carry a
                    // feedId, meaning the stream has been published.
                    StreamHandlerInfo publishInfo = findPublishStreamHandlerInfoFromVideoSource(mediaSource);
                    if (publishInfo != null && publishInfo.feedInfo != null && publishInfo.feedInfo.feedId != null) {
                        if (publishInfo.artvcView != null) {
                            publishInfo.artvcView.getBitmap(new BitmapListener() {
                                @Override
                                public void onFrame(Bitmap bitmap) {
                                    if (eventListener != null) {
                                        eventListener.onSnapShotComplete(bitmap, info);
                                    }
                                }
                            });
                        } else {
                            Log.E("AlipayRtcClient", "snapshot error with artvcView == null");
                            if (eventListener != null) {
                                eventListener.onSnapShotComplete(null, info);
                            }
                        }
                    } else {
                        Log.E("AlipayRtcClient", "snapshot error with invalid feedInfo");
                        if (eventListener != null) {
                            eventListener.onSnapShotComplete(null, info);
                        }
                    }
                }
            });
            return;
        }
        // Reached when info is null or the client is not in a room.
        Log.E("AlipayRtcClient", "snapshot error , invalid argument info=" + info + " isInRoom=" + isInRoom());
        AlipayRtcClientEventListener eventListener = this.eventListener;
        if (eventListener != null) {
            eventListener.onSnapShotComplete(null, info);
        }
    }

    public void setCpuMonitor(CpuMonitor cpuMonitor) {
        Log.I("AlipayRtcClient", "setCpuMonitor");
        this.cpuMonitor = cpuMonitor;
    }

    /**
     * The request codes are 1024 for preview, 1025 for publish and 1026 for phone state, as the
     * branches below show. grandResults is read by the same index as permissions.
     */
    public void onRequestPermissionsResult(final int requestCode, String[] permissions, int[] grandResults) {

        Log.D("AlipayRtcClient", "onRequestPermissionsResult: " + requestCode);

        // A non-null but empty array marks an interrupted request. Its code is flagged for a retry
        // and nothing else runs.
        if (permissions != null && permissions.length == 0) {
            Log.W("AlipayRtcClient", "onRequestPermissionsResult suspended!");
            if (requestCode == 1024) {
                previewPermissionRequestSuspended = true;
            } else if (requestCode == 1025) {
                publishPermissionRequestSuspended = true;
            } else if (requestCode == 1026) {
                photoStatePermissionRequestSuspended = true;
            }
            return;
        }

        // Only a null array reaches this point, because the empty case has already returned.
        if (permissions == null || permissions.length <= 0) {
            Log.E("AlipayRtcClient", "onRequestPermissionsResult error with permissions == null");
            return;
        }

        if (requestCode == 1024) {
            // Only the CAMERA entry matters for preview: a denial reports -104, and a grant starts
            // the preview.
            for (int i = 0; i < permissions.length; i++) {
                if (permissions[i].equals(Manifest.permission.CAMERA)) {
                    if (grandResults[i] != 0) {
                        notifyError(-104, "no camera permission");
                    } else {
                        startCameraPreview();
                    }

                }
            }


        } else if (requestCode == 1025) {
            // Each granted CAMERA or RECORD_AUDIO entry calls publishInner on its own, and each
            // denial reports its own error. For example, results of [0, -1] for [CAMERA,
            // RECORD_AUDIO] publish once and then report -105.
            for (int i = 0; i < permissions.length; i++) {
                if (permissions[i].equals(Manifest.permission.CAMERA)) {
                    if (grandResults[i] != 0) {
                        notifyError(-104, "no camera permission");
                    } else {
                        publishInner(this.currentPublishConfig);
                    }

                } else if (permissions[i].equals(Manifest.permission.RECORD_AUDIO)) {
                    if (grandResults[i] != 0) {
                        notifyError(-105, "no mic permission");
                    } else {
                        publishInner(this.currentPublishConfig);
                    }

                }
            }
        } else if (requestCode == 1026) {
            // Only the first result is checked. A denial is reported, but room creation or joining
            // still runs afterwards.
            if (grandResults[0] != 0) {
                notifyError(-106, "no READ_PHONE_STATE permission");
            }
            // A NullPointerException raised by the runnable is logged and swallowed, so this
            // callback never throws it to the caller.
            try {
                Runnable createOrJoinRoomRunnable = this.createOrJoinRoomRunnable;
                if (createOrJoinRoomRunnable != null) {
                    createOrJoinRoomRunnable.run();
                }
            } catch (NullPointerException e) {
                Log.W("AlipayRtcClient", e.getMessage());
                e.printStackTrace();
            }
        }


        // These retries run after every non-empty result, including results for other request
        // codes. The preview and publish flags are not cleared here, while the phone-state flag is
        // cleared before its retry.
        if (previewPermissionRequestSuspended) {
            startCameraPreview();
        }
        if (publishPermissionRequestSuspended) {
            publishInner(this.currentPublishConfig);
        }
        if (photoStatePermissionRequestSuspended) {
            photoStatePermissionRequestSuspended = false;

            // On API 23 (M) and later the permission is requested again at runtime under code
            // 1026. Below M there is no runtime request, so the error is reported directly.
            if (!AppCommonUtility.hasPermission(Manifest.permission.READ_PHONE_STATE)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requesetPermission(new String[]{Manifest.permission.READ_PHONE_STATE}, 1026);
                } else {
                    notifyError(-106, "no READ_PHONE_STATE permission");
                }
            }
        }
    }



    /**
     * 获取所有上行视频状态
     *
     * @return
     */
    public Map<PublishVideoSource, Boolean> getAllPublishVideoStates() {
        Log.I("AlipayRtcClient", "getAllPublishVideoStates");
        Map<PublishVideoSource, Boolean> result = new HashMap<>();

        // Locks the publish list while reading it. The result is keyed by video source, and a
        // record without publishConfig counts as camera, so two records mapping to the same key
        // leave only the later value.
        synchronized (publishStreamHandlerInfos) {
            for (StreamHandlerInfo info : publishStreamHandlerInfos) {
                if (info != null && info.handler != null) {
                    boolean isLocalVideoEnabled = info.handler.isLocalVideoEnabled();
                    result.put(((info.publishConfig == null) ? PublishVideoSource.VIDEO_SOURCE_CAMERA : info.publishConfig.videoSource), isLocalVideoEnabled);
                }
            }
        }

        return result;
    }

    /**
     * 获取所有上行音频状态
     *
     * @return
     */
    public Map<PublishAudioSource, Boolean> getAllPublishAudioStates() {
        Log.I("AlipayRtcClient", "getAllPublishAudioStates");
        Map<PublishAudioSource, Boolean> result = new HashMap<>();

        // Every record writes the same MIC key, so the map holds at most one entry, taken from the
        // last record that has a handler.
        synchronized (publishStreamHandlerInfos) {
            for (StreamHandlerInfo info : publishStreamHandlerInfos) {
                if (info != null && info.handler != null) {
                    boolean isLocalVideoEnabled = info.handler.isLocalVideoEnabled(); // FIXME: get all audio state
                    result.put(PublishAudioSource.AUDIO_SOURCE_MIC, isLocalVideoEnabled);
                }
            }
        }

        return result;
    }


    /**
     * 获取所有下行视频状态
     *
     * @return
     */
    public Map<FeedInfo, Boolean> getAllSubscribeVideoStates() {
        Log.I("AlipayRtcClient", "getAllSubscribeVideoStates");
        // Keyed by FeedInfo, so the result depends on FeedInfo's equals and hashCode; this list is
        // read without locking.
        Map<FeedInfo, Boolean> result = new HashMap<>();
        for (StreamHandlerInfo info : subscriberStreamHandlerInfos) {
            boolean isVideoEnabled = info.handler.isRemoteVideoEnabled();
            result.put(info.feedInfo, isVideoEnabled);
        }

        return result;
    }

    /**
     * 获取所有下行音频状态
     *
     * @return
     */
    public Map<FeedInfo, Boolean> getAllSubscribeAudioStates() {
        Log.I("AlipayRtcClient", "getAllSubscribeAudioStates");
        Map<FeedInfo, Boolean> result = new HashMap<>();
        for (StreamHandlerInfo info : subscriberStreamHandlerInfos) {
            boolean isAudioEnabled = info.handler.isRemoteAudioEnabled();
            result.put(info.feedInfo, isAudioEnabled);
        }

        return result;
    }

    /**
     *     현재 로컬이 비디오를 전송할 수 있는지
     * @param videoSource
     * @return
     */
    public boolean isLocalVideoEnable(PublishVideoSource videoSource) {
        Log.I("AlipayRtcClient", "isLocalVideoEnable");
        // Only the camera source is supported. Other sources log an error and return false, and
        // false is also returned when no camera record or handler exists.
        if (videoSource == PublishVideoSource.VIDEO_SOURCE_CAMERA) {
            StreamHandlerInfo info = findPublishStreamHandlerInfoFromVideoSource(videoSource);
            if (null != info && null != info.handler) {
                return info.handler.isLocalVideoEnabled();
            }
        } else {
            Log.E("AlipayRtcClient", "isLocalVideoEnable, only support camera, error with videoSource = " + videoSource);
        }
        return false;
    }

    /**
     *           다른 비디오 스트림을 받아볼 수 있는지
     * @param info
     * @return
     */
    public boolean isRemoteVideoEnable(FeedInfo info) {
        Log.I("AlipayRtcClient", "isRemoteVideoEnable");
        // Returns the state of the first record whose FeedInfo equals info, or false when no
        // record matches.
        for (StreamHandlerInfo streamHandlerInfo : subscriberStreamHandlerInfos) {
            if (null != streamHandlerInfo && null != streamHandlerInfo.handler && streamHandlerInfo.feedInfo != null && streamHandlerInfo.feedInfo.equals(info)) {
                return streamHandlerInfo.handler.isRemoteVideoEnabled();
            }
        }
        return false;
    }

    /**
     *            다른 오디오 스트림을 받아볼 수 있는지
     * @param info
     * @return
     */
    public boolean isRemoteAudioEnable(FeedInfo info) {
        Log.I("AlipayRtcClient", "isRemoteAudioEnable");
        // Same lookup as isRemoteVideoEnable, but reads the audio flag.
        for (StreamHandlerInfo streamHandlerInfo : subscriberStreamHandlerInfos) {
            if (null != streamHandlerInfo && streamHandlerInfo.feedInfo != null && streamHandlerInfo.handler != null && streamHandlerInfo.feedInfo.equals(info)) {
                return streamHandlerInfo.handler.isRemoteAudioEnabled();
            }
        }
        return false;
    }

    public void onResume() {
        Log.I("AlipayRtcClient", "onResume");
        {
            // Only the camera publish handler is resumed; records for other sources are left
            // untouched.
            StreamHandlerInfo info = findPublishStreamHandlerInfoFromVideoSource(PublishVideoSource.VIDEO_SOURCE_CAMERA);
            if (info != null && info.handler != null) {
                info.handler.onResume();
            }
        }
    }

    /**
     * 카메라 프리뷰 또는 해당 소스의 발행 뷰가 있는지 판단합니다.
     *
     * @return boolean
     */
    public boolean isPreviewStarted(PublishVideoSource videoSource) {
        Log.I("AlipayRtcClient", "isPreviewStarted");
        // A camera preview view takes priority over the argument, so while it exists this returns
        // true for any source.
        StreamHandlerInfo cameraPreviewHandlerInfo = this.cameraPreviewHandlerInfo;
        if (cameraPreviewHandlerInfo != null && cameraPreviewHandlerInfo.artvcView != null) {
            return true;
        } else {
            StreamHandlerInfo publishStreamHandlerInfo = findPublishStreamHandlerInfoFromVideoSource(videoSource);
            return (publishStreamHandlerInfo != null) && (publishStreamHandlerInfo.artvcView != null);
        }
    }

    /**
     * 시그널링 채널로 메시지를 보냅니다.
     *
     * @param msg4Send msg4Send
     */
    public void sendMessage(Msg4Send msg4Send) {
        Log.I("AlipayRtcClient", "sendMessage, " + msg4Send);
        // A message sent before the room is entered counts toward sendMsgBfRoom. After entry, it
        // counts toward sendMsgBfPub and/or sendMsgBfSub for each success time not yet recorded,
        // so one message can raise both counters. Counting happens even when no signal sender
        // exists.
        if (StatsGlobalReportManager.isInvalid(StatsGlobalReportManager.getInstance().roomReporter.inRoomE)) {
            // 입장 전에 보낸 메시지
            StatsGlobalReportManager.getInstance().roomReporter.sendMsgBfRoom = StatsGlobalReportManager.getInstance().roomReporter.sendMsgBfRoom + 1;
        } else {
            if (StatsGlobalReportManager.isInvalid(StatsGlobalReportManager.getInstance().roomReporter.pubSucT)) {
                StatsGlobalReportManager.getInstance().roomReporter.sendMsgBfPub = StatsGlobalReportManager.getInstance().roomReporter.sendMsgBfPub + 1;
            }
            if (StatsGlobalReportManager.isInvalid(StatsGlobalReportManager.getInstance().roomReporter.subSucT)) {
                StatsGlobalReportManager.getInstance().roomReporter.sendMsgBfSub = StatsGlobalReportManager.getInstance().roomReporter.sendMsgBfSub + 1;
            }

        }
        if (signalSender != null) {
            // Copies users, msg and msgId, and stamps the request with the current session id and
            // the current time in milliseconds.
            Msg4SendReqInfo msg4SendReqInfo = new Msg4SendReqInfo();
            msg4SendReqInfo.users = msg4Send.users;
            msg4SendReqInfo.msg = msg4Send.msg;
            msg4SendReqInfo.msgId = msg4Send.msgId;
            msg4SendReqInfo.sessionId = currentSessionId;
            msg4SendReqInfo.timestamp = System.currentTimeMillis();
            signalSender.sendMessage(msg4SendReqInfo);
        }
    }


    /**
     * sdk사용dataChannel송신 메시지
     * @param info 구독한 스트림의 feed info
     * @return
     */
    public ResultType sendMessageWithDataChannel(Msg4SendDc msg4SendDc, FeedInfo info) {

        // Checks run in order and each failure returns code -1 with its own message. The uid only
        // has to be non-empty, because the record lookup uses feedId alone.
        if (info == null) {
            return new ResultType(-1, "feedInfo == null");
        }
        if (ToolSet.isStrEmpty(info.uid) || ToolSet.isStrEmpty(info.feedId)) {
            return new ResultType(-1, "invalid uid or feedId == null");
        }
        StreamHandlerInfo subscribeInfo = findSubscribeStreamInfoForFeedId(info.feedId);
        if (subscribeInfo == null || subscribeInfo.handler == null) {
            return new ResultType(-1, "feedInfo not found or invalid");
        }
        return subscribeInfo.handler.sendWithDataChannel(msg4SendDc.msg, msg4SendDc.isBinary);
    }

    public ResultType sendMessageWithDataChannel(Msg4SendDc msg4SendDc, PublishVideoSource videoSource) {
        // The publish-side variant finds the record by video source and returns -1 when there is
        // no record or handler.
        StreamHandlerInfo info = findPublishStreamHandlerInfoFromVideoSource(videoSource);
        if (info == null || info.handler == null) {
            return new ResultType(-1, "publishVideoSource not found or invalid");
        }
        return info.handler.sendWithDataChannel(msg4SendDc.msg, msg4SendDc.isBinary);
    }

    /**
     * 사용자가 비디오 데이터를 직접 노드로 보기를 누릅니다.
     *
     * @param data      video data
     * @param width     width
     * @param height    height
     * @param angle     angle
     */
    public void pushCustomVideoData(byte[] data, int width, int height, int angle) {
        Log.I("AlipayRtcClient", "pushCustomVideoData, bytes = " + data + ", width = " + width + ", height = " + height + ", rotation = " + angle);

        // Frames go only to the custom-source publish record and are dropped silently when no
        // custom stream is publishing.
        StreamHandlerInfo customHandlerInfo = findPublishStreamHandlerInfoFromVideoSource(PublishVideoSource.VIDEO_SOURCE_CUSTOM);
        if ((customHandlerInfo != null) && (customHandlerInfo.handler != null)) {
            customHandlerInfo.handler.onFrame(data, width, height, angle);
        }
    }

    /**
     * 발행 중인 스트림의 비디오 프로필을 변경합니다.
     * @param   videoProfile     video profile
     * @param   videoBitrate     0 이하일 경우 videoProfile의 기본값을 사용합니다.
     * @param   videoSource      대상 비디오 소스
     */
    public void updateVideoProfile(VideoProfile videoProfile, int videoBitrate, PublishVideoSource videoSource) {
        Log.I("AlipayRtcClient", "updateVideoProfile, videoProfile = " + videoProfile + ", maxBitrate = " + videoBitrate + ", source = " + videoSource);
        StreamHandlerInfo streamHandlerInfo = findPublishStreamHandlerInfoFromVideoSource(videoSource);
        if (streamHandlerInfo != null && streamHandlerInfo.handler != null) {

            PeerConnectionHandler.AudioVideoFormat videoFormat = new PeerConnectionHandler.AudioVideoFormat();
            // Width, height and fps always come from the profile. Only the bitrate can be
            // overridden: for example, 0 keeps the profile's bitrate, while 800 sends 800.
            VideoFormat format = new VideoFormat(videoProfile);
            videoFormat.videoWidth = format.videoWidth;
            videoFormat.videoHeight = format.videoHeight;
            videoFormat.videoFps = format.fps;
            if (videoBitrate > 0) {
                videoFormat.videoBitrate = videoBitrate;
            } else {
                videoFormat.videoBitrate = format.videoBitrate;
            }
            streamHandlerInfo.handler.updateVideoFormat(videoFormat, videoSource);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.I("AlipayRtcClient", "onActivityResult, requestCode = " + requestCode + ", resultCode = " + resultCode + ", data = " + data);
        // Request 1027 is the screen-capture consent. The result code and data are stored even
        // when consent is denied, and -1 is Android's RESULT_OK, which leads to publishing the
        // screen config.
        if (1027 == requestCode) {
            mediaProjectionPermissionResultCode = resultCode;
            mediaProjectionPermissionResultData = data;
            if (resultCode == -1) {
                publishInner(screenSharedPublishConfig);
            } else {
                AlipayRtcClientEventListener eventListener = this.eventListener;
                if (eventListener != null) {
                    // A denial reaches the app only as error -1012 through onError, and nothing is
                    // published.
                    eventListener.onError(-1012, "Can not get Screen Capture Permission!", null);
                }
            }
        }
    }

    /*
     * Manages the client side of an RTC session: it keeps per-stream records for published and
     * subscribed streams, forwards view effects (beauty, background, smoothing, focus) to the matching
     * views, and relays signalling messages through a SignalSender. Outgoing SDP offers, answers and
     * ICE candidates are built as P2PInfo messages on the handler thread, and each send records
     * elapsed times in the stream's report info. Incoming signalling goes through parseIceMsg, which
     * queues messages and applies them to the stream's handler once an SDP has arrived. Heartbeat,
     * device-heartbeat and room-code tasks are wrapped runnables on the same handler; the heartbeat
     * tasks reschedule themselves.
     */

    /**
     * With a feedInfo, sets the level on every published or subscribed view whose feed equals it.
     * With null, sets it only on published views whose video source is the camera. Records without
     * a view are skipped.
     */
    public void setBeautyLevel(FeedInfo feedInfo, float level) {
        Log.I("AlipayRtcClient","setBeautyLevel, info=" +
                feedInfo +
                ", level="+level);
        // 美颜操作是否属于推流和订阅的构造方法的方式更加干净?
        if (null != feedInfo) {
            for (StreamHandlerInfo info : publishStreamHandlerInfos) {
                if (info != null && info.feedInfo != null
                        && info.feedInfo.equals(feedInfo)
                        && info.artvcView != null) {
                    info.artvcView.setBeautyLevel(level);
                }
            }

            for (StreamHandlerInfo info : subscriberStreamHandlerInfos) {
                if (info != null && info.feedInfo != null
                        && info.feedInfo.equals(feedInfo)
                        && info.artvcView != null) {
                    info.artvcView.setBeautyLevel(level);
                }
            }
        } else {
            for (StreamHandlerInfo info : publishStreamHandlerInfos) {
                if (info != null && info.publishConfig != null
                        && info.publishConfig.videoSource == PublishVideoSource.VIDEO_SOURCE_CAMERA
                        && info.artvcView != null) {
                    info.artvcView.setBeautyLevel(level);
                }
            }
        }
    }

    /**
     * Only subscribed streams are searched, so a feed that is only published is unaffected. A null
     * feedInfo does nothing.
     */
    public void setBackgroundImage(FeedInfo feedInfo, Bitmap bitmap) {
        Log.I("AlipayRtcClient","setBackgroundImage, bitmap=" + bitmap);
        if (null != feedInfo) {
            for (StreamHandlerInfo info : subscriberStreamHandlerInfos) {
                if (info != null && info.feedInfo != null
                        && info.feedInfo.equals(feedInfo)
                        && info.artvcView != null) {
                    info.artvcView.setBackgroundImage(bitmap);
                }
            }
        }
    }

    /**
     * Same matching as setBackgroundImage: subscribed streams with an equal feed and a non-null
     * view; null feedInfo is a no-op.
     */
    public void setBackgroundReplaceColor(FeedInfo feedInfo, int color) {
        Log.I("AlipayRtcClient","setBackgroundReplaceColor, backgroundColor=" + color + " info=" + feedInfo);
        if (null != feedInfo) {
            for (StreamHandlerInfo info : subscriberStreamHandlerInfos) {
                if (info != null && info.feedInfo != null
                        && info.feedInfo.equals(feedInfo)
                        && info.artvcView != null) {
                    info.artvcView.setBackgroundReplaceColor(color);
                }
            }
        }
    }

    /**
     * Applies the smoothing value to each subscribed view whose feed equals feedInfo; a null
     * feedInfo changes nothing.
     */
    public void setSmoothing(FeedInfo feedInfo, float smoothing) {
        Log.I("AlipayRtcClient","setSmoothing, smoothing=" + smoothing + " info=" + feedInfo);
        if (null != feedInfo) {
            for (StreamHandlerInfo info : subscriberStreamHandlerInfos) {
                if (info != null && info.feedInfo != null
                        && info.feedInfo.equals(feedInfo)
                        && info.artvcView != null) {
                    info.artvcView.setSmoothing(smoothing);
                }
            }
        }
    }

    /**
     * Targets the published stream found for the given video source; if none is found or it has no
     * view, the call is silently ignored.
     */
    public void setLocalBackgroundImage(PublishVideoSource source, Bitmap bitmap) {
        Log.I("AlipayRtcClient","setLocalBackgroundImage, bitmap=" + bitmap + " source=" + source);
        StreamHandlerInfo streamHandlerInfo = findPublishStreamHandlerInfoFromVideoSource(source);
        if (streamHandlerInfo != null && streamHandlerInfo.artvcView != null) {
            streamHandlerInfo.artvcView.setLocalBackgroundImage(bitmap);
        }
    }

    /**
     * Same lookup as setLocalBackgroundImage; only the stream found for this source gets the
     * color.
     */
    public void setLocalBackgroundColor(PublishVideoSource source, int color) {
        Log.I("AlipayRtcClient","setLocalBackgroundColor, backgroundColor=" + color);
        StreamHandlerInfo streamHandlerInfo = findPublishStreamHandlerInfoFromVideoSource(source);
        if (streamHandlerInfo != null && streamHandlerInfo.artvcView != null) {
            streamHandlerInfo.artvcView.setLocalBackgroundColor(color);
        }
    }

    /**
     * Same lookup as the other local effect setters; no error is reported when the source has no
     * published view.
     */
    public void setLocalSmoothing(PublishVideoSource source, float smoothing) {
        Log.I("AlipayRtcClient","setLocalSmoothing, smoothing=" + smoothing);
        StreamHandlerInfo streamHandlerInfo = findPublishStreamHandlerInfoFromVideoSource(source);
        if (streamHandlerInfo != null && streamHandlerInfo.artvcView != null) {
            streamHandlerInfo.artvcView.setLocalSmoothing(smoothing);
        }
    }

    /**
     * Returns true as soon as any subscribed stream has a feed equal to feedInfo; the view and
     * device are not checked. Null or an unknown feed returns false.
     */
    public boolean isVirtualBackgroundSupported(FeedInfo feedInfo) {
        if (null != feedInfo) {
            for (StreamHandlerInfo info : subscriberStreamHandlerInfos) {
                if (info != null && info.feedInfo != null
                        && info.feedInfo.equals(feedInfo)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Only bizName and subBiz are copied into the cached room parameters; passing null clears
     * both.
     */
    public void setAlipayRtcOptions(AlipayRtcOptions alipayRtcOptions) {
        Log.I("AlipayRtcClient", "setAlipayRtcOptions, options = " + alipayRtcOptions);

        if (null != alipayRtcOptions) {
            roomParameters.bizName = alipayRtcOptions.bizName;
            roomParameters.subBiz = alipayRtcOptions.subBiz;
        } else {
            roomParameters.bizName = null;
            roomParameters.subBiz = null;
        }
    }

    /**
     * Both failures report error code -103 through notifyError and return without changing any
     * volume.
     */
    public void setSubscribeVolume(FeedInfo feedInfo, int volume) {
        if (null == feedInfo) {
            notifyError(-103, "feedInfo == null");
            return;
        }

        // Matches by feedId rather than by FeedInfo.equals as the effect setters do.
        StreamHandlerInfo streamInfo = findSubscribeStreamInfoForFeedId(feedInfo.feedId);
        if (null == streamInfo) {
            notifyError(-103, "feed not found: feedId=" + feedInfo.feedId);
            return;
        }
        streamInfo.handler.setVolume(volume);
    }

    /**
     * Only published camera streams with a view receive the mode; a null focusMode is ignored.
     */
    public void changeFocusMode(String focusMode) {
        Log.I("AlipayRtcClient","changeFocusMode, focusMode = " + focusMode);
        if (null != focusMode) {
            for (StreamHandlerInfo info : publishStreamHandlerInfos) {
                if (info != null && info.publishConfig != null
                        && info.publishConfig.videoSource == PublishVideoSource.VIDEO_SOURCE_CAMERA
                        && info.artvcView != null) {
                    info.artvcView.changeFocusMode(focusMode);
                }
            }
        }
    }

    /**
     * Replaces the view plugin factory held by the plugin collector.
     */
    public void setCameraCapturePlugin(ArtvcViewPluginFactory artvcViewPluginFactory) {
        pluginCollector.artvcViewPluginFactory = artvcViewPluginFactory;
    }

    /**
     * Reads heartbeatInterval in seconds from the meta-info JSON and converts it to milliseconds,
     * e.g. 5 becomes 5000, then restarts the heartbeat task.
     */
    private void parseConfig(String metaInfoStr) {
        com.alibaba.fastjson.JSONObject metaInfo = JSON.parseObject(metaInfoStr);
        //设置心跳时间
        try {
            // 心跳时间
            heartbeatInterval = metaInfo.getIntValue("heartbeatInterval") * 1000;
            repostRunnable(heartbeatRunnable);

        } catch (Exception e) {
            // On an exception the failure is logged and the heartbeat is not restarted.
            Log.E("AlipayRtcClient", "parseConfig failed with " + e.getMessage());
            return;
        }
    }

    /**
     * The removal and the new delayed post run together inside one posted task, so at most one
     * pending copy of the runnable stays queued after it runs.
     */
    private void repostRunnableCostly(final HandlerWrapper.HandlerWrapperRunnable runnable, final int delay) {
        handlerCostly.post(new Runnable() {
            @Override
            public void run() {
                handlerCostly.removeCallbacks(runnable);
                handlerCostly.postDelayed(runnable, delay);
            }
        });
    }

    /**
     * Removal is posted rather than done directly, so it happens after any work already queued on
     * the costly handler.
     */
    private void removeRunnableCostly(final HandlerWrapper.HandlerWrapperRunnable runnable) {
        handlerCostly.post(new Runnable() {
            @Override
            public void run() {
                handlerCostly.removeCallbacks(runnable);
            }
        });
    }

    /**
     * Posted to the handler so it is ordered after work already queued there, including an earlier
     * repost of the same runnable.
     */
    private void removeRunnable(final HandlerWrapper.HandlerWrapperRunnable runnable) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                handler.removeCallbacks(runnable);
            }
        });
    }

    /**
     * Drops any pending copy first so repeated calls do not stack up heartbeat chains. When the
     * heartBeatDelay flag is on, the first run waits heartbeatInterval ms; otherwise it runs on
     * the next handler turn.
     */
    private void repostRunnable(final HandlerWrapper.HandlerWrapperRunnable runnable) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                handler.removeCallbacks(runnable);
                if (ConfigManager.getInstance().getSigOptimizationConfig().heartBeatDelay) {
                    handler.postDelayed(runnable, heartbeatInterval);
                } else {
                    handler.post(runnable);
                }
            }
        });
    }

    /**
     * Builds the three wrapped tasks; it must run before parseConfig or any repost, since those
     * pass these fields to the handler.
     */
    private void initRunnables() {
        Log.D("AlipayRtcClient","initRunnables");
        //心跳
        heartbeatRunnable =
                handler.createRunnableWrapper(
                        new Runnable() {
                            @Override
                            public void run() {
                                // Records the time of the first heartbeat in the global room
                                // report; later runs leave it unchanged.
                                if (StatsGlobalReportManager.isInvalid(StatsGlobalReportManager.getInstance().roomReporter.hearBeatB)) {
                                    StatsGlobalReportManager.getInstance().roomReporter.hearBeatB = System.currentTimeMillis();
                                }
                                // Returning here skips the postDelayed below, so the heartbeat
                                // chain stops until something reposts it.
                                if (!isInRoom()) {
                                    Log.W("AlipayRtcClient", "不在房间，不发送心跳");
                                    return;
                                }

                                HeartbeatReqInfo heartbeatInfo = new HeartbeatReqInfo();
                                heartbeatInfo.sessionId = currentSessionId;

                                signalSender.heartbeat(heartbeatInfo);
                                // Reschedules itself, e.g. with heartbeatInterval 5000 a heartbeat
                                // goes out every 5 seconds while in the room.
                                handler.postDelayed(this, heartbeatInterval);
                            }
                        });
        //设备列表心跳
        deviceHeartbeatRunnable =
                handler.createRunnableWrapper(
                        new Runnable() {
                            @Override
                            public void run() {
                                // Sends a device heartbeat and an online-devices request with the
                                // same bizName, subBiz, token and uid.
                                DeviceHeartbeatReq deviceHeartbeatReq = new DeviceHeartbeatReq();
                                deviceHeartbeatReq.bizName = bizName;
                                deviceHeartbeatReq.subBiz = subBiz;
                                deviceHeartbeatReq.token = deviceToken;
                                deviceHeartbeatReq.uid = uid;
                                signalSender.deviceHeartbeat(deviceHeartbeatReq);
                                OnlineDevicesReq onlineDevicesReq = new OnlineDevicesReq();
                                onlineDevicesReq.bizName = bizName;
                                onlineDevicesReq.subBiz = subBiz;
                                onlineDevicesReq.token = deviceToken;
                                onlineDevicesReq.uid = uid;
                                signalSender.getOnlineDevices(onlineDevicesReq);
                                // Reschedules itself after deviceHeartbeatInterval seconds, e.g.
                                // 10 gives a 10000 ms delay.
                                handler.postDelayed(this, deviceHeartbeatInterval * 1000);
                            }
                        });
        //房间信息
        getRoomCodeRunnable =
                handler.createRunnableWrapper(
                        new Runnable() {
                            @Override
                            public void run() {
                                // Unlike the other two tasks this one does not reschedule itself;
                                // each post sends one room-code request for the cached roomId.
                                RoomCodeReq roomCodeReq = new RoomCodeReq();
                                roomCodeReq.roomId = roomParameters.roomId;
                                roomCodeReq.bizName = bizName;
                                roomCodeReq.subBiz = subBiz;
                                roomCodeReq.token = deviceToken;
                                roomCodeReq.uid = uid;
                                signalSender.getRoomCode(roomCodeReq);
                            }
                        });
    }

    /**
     * Runs on the handler, so it uses the session and stream ids held by streamInfo when the task
     * runs, not when the call was made.
     */
    private void sendOfferAnswerSdp(final SessionDescription sdp, final boolean isOffer,
                                    final StreamHandlerInfo streamInfo) {
        handler.post(
                new Runnable() {
                    @Override
                    public void run() {
                        P2PInfo p2PInfo = new P2PInfo();
                        p2PInfo.sessionId = streamInfo.sessionId;
                        p2PInfo.streamId = streamInfo.streamId;

                        if (isOffer) {
                            p2PInfo.type = "offer";
                        } else {
                            p2PInfo.type = "answer";
                        }

                        Log.D("AlipayRtcClient", "sendOfferAnswerSdp +" + p2PInfo.type + " sdp=" + sdp);
                        // The sdp argument must be non-null; its description text becomes the
                        // message body.
                        p2PInfo.sdp = sdp.description;
                        JSONObject sdpJson = new JSONObject();
                        sdpJson.put("sdp", p2PInfo.sdp);
                        sdpJson.put("type", p2PInfo.type);


                        // The message goes to the signalling channel first and is then passed to
                        // the E2EE manager with the same stream id and SDP.
                        signalSender.transferP2PInfo(p2PInfo);

                        RTCE2EEManagerAdapter.getInstance().processE2EEStreamIdAndSdpMessage(p2PInfo);

                        if (isOffer) {
                            // Elapsed milliseconds since the stream's beginTimeStamp, e.g. begin
                            // 1000 and now 1350 gives 350.
                            streamInfo.publishReportInfo.sendOffer = (int)(System.currentTimeMillis() - streamInfo.publishReportInfo.beginTimeStamp);
                            streamInfo.publishReportInfo.sendOfferTime = System.currentTimeMillis();

                            // The room-level offer time is only set for the first offer while it
                            // is still invalid.
                            if (StatsGlobalReportManager.isInvalid(StatsGlobalReportManager.getInstance().roomReporter.offerTime)) {
                                StatsGlobalReportManager.getInstance().roomReporter.offerTime = System.currentTimeMillis();
                            }

                        } else {
                            // For an answer the elapsed time is stored on the subscribe report
                            // instead of the publish report.
                            streamInfo.subscribeReportInfo.sendAnswer = (int)(System.currentTimeMillis() - streamInfo.subscribeReportInfo.beginTimeStamp);
                        }

                    }
                }
        );
    }

    /**
     * Each local candidate is sent as its own "candidate" message carrying exactly one entry, with
     * mid, line index and candidate line copied across.
     */
    private void sendLocalIceCandidate(final IceCandidate candidate, final StreamHandlerInfo streamInfo) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                P2PInfo p2PInfo = new P2PInfo();
                p2PInfo.sessionId = streamInfo.sessionId;
                p2PInfo.streamId = streamInfo.streamId;
                p2PInfo.type = "candidate";
                p2PInfo.sdp = null;

                P2PInfo.Candidate tempCandidate = new P2PInfo.Candidate();
                tempCandidate.label = candidate.sdpMLineIndex;
                tempCandidate.id = candidate.sdpMid;
                tempCandidate.candidate = candidate.sdp;

                p2PInfo.candidates.add(tempCandidate);
                signalSender.transferP2PInfo(p2PInfo);

                // isOfferSdp selects which report gets the timing: the publish report for the
                // offering side, otherwise the subscribe report.
                if (streamInfo.isOfferSdp) {
                    streamInfo.publishReportInfo.sendCandidate = (int)(System.currentTimeMillis() - streamInfo.publishReportInfo.beginTimeStamp);

                } else {
                    streamInfo.subscribeReportInfo.sendCandidate = (int)(System.currentTimeMillis() - streamInfo.subscribeReportInfo.beginTimeStamp);
                }
            }
        });
    }

    /**
     * All removed candidates are packed into one "remove-candidates" message, in array order.
     */
    private void sendLocalIceCandidateRemovals(final IceCandidate[] candidates, final StreamHandlerInfo streamInfo) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                P2PInfo p2PInfo = new P2PInfo();
                p2PInfo.sessionId = streamInfo.sessionId;
                p2PInfo.streamId = streamInfo.streamId;
                p2PInfo.type = "remove-candidates";
                p2PInfo.sdp = null;

                for (IceCandidate candidate : candidates) {
                    P2PInfo.Candidate tempCandidate = new P2PInfo.Candidate();
                    tempCandidate.label = candidate.sdpMLineIndex;
                    tempCandidate.id = candidate.sdpMid;
                    tempCandidate.candidate = candidate.sdp;
                    p2PInfo.candidates.add(tempCandidate);
                }

                signalSender.transferP2PInfo(p2PInfo);

                if (streamInfo.isOfferSdp) {
                    streamInfo.publishReportInfo.sendRemoveCandidate = (int)(System.currentTimeMillis() - streamInfo.publishReportInfo.beginTimeStamp);

                } else {
                    streamInfo.subscribeReportInfo.sendRemoveCandidate = (int)(System.currentTimeMillis() - streamInfo.subscribeReportInfo.beginTimeStamp);
                }

            }
        });
    }

    /**
     * Entry point for incoming signalling. Messages with other types are neither queued nor
     * rejected, but they can still trigger a flush of the queue.
     */
    private void parseIceMsg(P2PInfo info) {
        Log.I("AlipayRtcClient", "parseIceMsg");
        if (info == null || info.type == null) {
            Log.D("AlipayRtcClient", "info == null || info.type == null");
            return;
        }

        if ("answer".equals(info.type) || "offer".equals(info.type)) {
            isSDPRecv = true;
            Log.I("stats|recvOffer/Ans", info.type);

            // An offer or answer goes to the head so it is applied before candidates that arrived
            // earlier; e.g. candidates A and B then an answer give [answer, A, B].
            addToIceQueue(info, true);
        } else if ("candidate".equals(info.type) || "remove-candidates".equals(info.type)) {
            Log.I("stats|recvCandidate", info.type);

            addToIceQueue(info, false);
        }

        // Flushes every queued message, SDP first, once an SDP has been seen; later candidates are
        // applied straight away since the flag stays set.
        if (isSDPRecv == true) {
            // recv Sdp，可以处理 mIceQueue中的IceCandidates
            procIceMsgQueue();
        }
    }

    /**
     * head=true inserts at index 0, so two SDPs queued before a flush are applied newest first.
     */
    private void addToIceQueue(P2PInfo info, boolean head) {
        synchronized (mIceQueue) {
            if (head) {
                mIceQueue.add(0, info);
            } else {
                mIceQueue.add(info);
            }
        }
    }

    /**
     * Holds the queue lock for the whole pass, so messages added meanwhile from another thread
     * wait and are not lost by the clear.
     */
    private void procIceMsgQueue() {
        synchronized (mIceQueue) {
            for (P2PInfo info : mIceQueue) {
                procIceMsg(info);
            }
            mIceQueue.clear();
        }
    }

    /**
     * Looks for a subscribed stream with the message's stream id first and falls back to published
     * streams; without a match the message is dropped with an error log.
     */
    private void procIceMsg(P2PInfo info) {
        Log.I("AlipayRtcClient", "procIceMsg");
        if (info == null) return;

        StreamHandlerInfo currentStreamInfo = findSubscribeStreamInfoForStreamId(info.streamId);
        if (currentStreamInfo == null) {
            currentStreamInfo = findPublishStreamHandlerInfoFromStreamId(info.streamId);
        }

        if (currentStreamInfo == null) {
            Log.E("AlipayRtcClient", "procIceMsg failed, could not find StreamHandlerInfo");
            return;
        }

        if (info.type.equals("candidate")) {
            if (currentStreamInfo.handler != null) {
                // Only the first candidate in the message is applied, which matches the
                // one-candidate messages that sendLocalIceCandidate sends.
                P2PInfo.Candidate candidate = info.candidates.get(0);
                currentStreamInfo.handler.addRemoteCandidate(new IceCandidate(candidate.id, candidate.label, candidate.candidate));
            }

            if (currentStreamInfo.isOfferSdp) {
                currentStreamInfo.publishReportInfo.recvCandidate = (int)(System.currentTimeMillis() - currentStreamInfo.publishReportInfo.beginTimeStamp);

            } else {
                currentStreamInfo.subscribeReportInfo.recvCandidate = (int)(System.currentTimeMillis() - currentStreamInfo.subscribeReportInfo.beginTimeStamp);
            }

        } else if (info.type.equals("remove-candidates")) {
            // All candidates are converted before the handler check, so an empty list yields an
            // empty array passed to removeRemoteCandidates.
            IceCandidate[] candidates = new IceCandidate[info.candidates.size()];
            for (int i = 0; i < info.candidates.size(); i++) {
                P2PInfo.Candidate candidate = info.candidates.get(i);
                candidates[i] = new IceCandidate(candidate.id, candidate.label, candidate.candidate);
            }
            if (currentStreamInfo.handler != null) {
                currentStreamInfo.handler.removeRemoteCandidates(candidates);
            }
        } else if (info.type.equals("answer")) {
            // An answer completes a stream this side offered, so its timings go to the publish
            // report; recvCandidate is set to the same value.
            SessionDescription sdp = new SessionDescription(SessionDescription.Type.fromCanonicalForm("answer"), info.sdp);
            if (currentStreamInfo.handler != null) {
                currentStreamInfo.handler.setRemoteDescription(sdp);
            }

            currentStreamInfo.publishReportInfo.recvAnswer = (int)(System.currentTimeMillis() - currentStreamInfo.publishReportInfo.beginTimeStamp);
            currentStreamInfo.publishReportInfo.recvCandidate = currentStreamInfo.publishReportInfo.recvAnswer;

            // Only the first answer in the room sets the room-level answer time.
            if (StatsGlobalReportManager.isInvalid(StatsGlobalReportManager.getInstance().roomReporter.ansTime)) {
                StatsGlobalReportManager.getInstance().roomReporter.ansTime = System.currentTimeMillis();
            }
        } else if (info.type.equals("offer")) {
            // The remote offer must be set before createAnswer, since the answer is generated
            // against it; the answer then comes back through sendOfferAnswerSdp.
            SessionDescription sdp = new SessionDescription(SessionDescription.Type.fromCanonicalForm("offer"), info.sdp);
            if (currentStreamInfo.handler != null) {
                currentStreamInfo.handler.setRemoteDescription(sdp);
                currentStreamInfo.handler.createAnswer();
            }

            // Timings are recorded even when the stream has no handler.
            currentStreamInfo.subscribeReportInfo.recvOffer = (int)(System.currentTimeMillis() - currentStreamInfo.subscribeReportInfo.beginTimeStamp);
            currentStreamInfo.subscribeReportInfo.recvCandidate = currentStreamInfo.subscribeReportInfo.recvOffer;
        }
    }

    /**
     * Delegates to the room manager with the feed id unchanged.
     */
    private FeedInfo getFeedInfoFromFeedId(String feedId) {
        return roomManager.getFeedInfoFromFeedId(feedId);
    }

    /**
     * Synchronized on this client; returns the room manager's normal-user check for the id.
     */
    private synchronized boolean isValidUser (String userId) {
        Log.I("AlipayRtcClient", "isValidUser");
        if (!roomManager.isNormalUser(userId)) {
            return false;
        }
        return true;
    }

    /*
     * Manages a real-time audio/video client's publish and subscribe streams. It keeps
     * StreamHandlerInfo records for subscribed streams, room membership through RoomManager, cached
     * ICE candidates per stream id, and peer connection parameters built from its boolean switches.
     * Work that touches listeners, signalling or subscriptions is mostly posted onto the
     * HandlerWrapper thread, so callers on other threads only queue tasks. Figures from WebRTC stats
     * reports, quality and time-cost reports and codec probe results go to the server through
     * SignalSender. Releasing a stream closes its handler asynchronously and reports completion back
     * on that same handler thread.
     */

    /**
     * 对给定的feed列表在handler线程上逐个发起自动订阅
     *
     * @param feedInfos 需要订阅的feed列表
     */
    private synchronized void autoSubscribe(List<FeedInfo> feedInfos) {
        // Only copies the feeds and queues one task; the subscribe calls happen later on the
        // handler thread. A null or empty list posts nothing, but the subB timestamp is still
        // checked first.
        Log.I("AlipayRtcClient", "autoSubscribe. feedIdList = " + feedInfos);
        // subB is written only while it counts as invalid, so the first autoSubscribe call fixes
        // the start time and later calls keep it.
        if (StatsGlobalReportManager.isInvalid(StatsGlobalReportManager.getInstance().roomReporter.subB)) {
            StatsGlobalReportManager.getInstance().roomReporter.subB = System.currentTimeMillis();
        }
        if (feedInfos != null && feedInfos.size() > 0) {
            Log.I("AlipayRtcClient", "autoSubscribe. feedIdList!=null size>=1");
            // The task works on the copy() results, so the feeds it subscribes do not depend on
            // the caller's list after this method returns.
            final List<FeedInfo> _feedIdList = new ArrayList<>();
            for (FeedInfo feedInfo : feedInfos) {
                _feedIdList.add(feedInfo.copy());
            }

            handler.post(new Runnable() {
                @Override
                public void run() {
                    Log.I("AlipayRtcClient", "autoSubscribe. inner");
                    // isAutoSubscribe is read when the task runs, not when it was posted, so
                    // switching auto subscribe off before the queue reaches this task skips the
                    // whole batch.
                    if (isAutoSubscribe() && _feedIdList.size() > 0) {
                        for (FeedInfo info : _feedIdList) {
                            // Each feed starts from its own autoSubscribeConfig.copy() and only
                            // that copy receives the feed's info; two feeds give two configs with
                            // the same options and different info.
                            SubscribeConfig config = autoSubscribeConfig.copy();
                            config.info = info;
                            Log.I("AlipayRtcClient", "autoSubscribe config = " + config);
                            subscribe(config);
                        }
                    }
                }
            });
        }
    }

    private synchronized void autoSubscribeForSpecialUsers(List<FeedInfo> feedInfos) {
        // Unlike autoSubscribe, this path ignores the auto subscribe switch and
        // autoSubscribeConfig, subscribing every given feed with a default SubscribeConfig, and it
        // leaves the subB timestamp alone.
        Log.I("AlipayRtcClient", "autoSubscribeForSpecialUsers.");
        if (feedInfos != null && feedInfos.size() > 0) {
            final List<FeedInfo> _feedIdList = new ArrayList<>();
            for (FeedInfo feedInfo : feedInfos) {
                _feedIdList.add(feedInfo.copy());
            }

            handler.post(new Runnable() {
                @Override
                public void run() {
                    Log.I("AlipayRtcClient", "autoSubscribeForSpecialUsers. inner");
                    if (_feedIdList.size() > 0) {
                        for (final FeedInfo info : _feedIdList) {
                            SubscribeConfig config = new SubscribeConfig();
                            config.info = info;
                            subscribe(config);
                        }
                    }
                }
            });
        }
    }

    private void notifyError(final int errorCode, final String errorMessage) {
        // Logs at error level and forwards to eventListener with a null extra; with no listener
        // the error is only logged.
        Log.E("AlipayRtcClient", "notifyError, errorCode = " + errorCode + ", errorMessage = " + errorMessage);
        if (eventListener != null) {
            eventListener.onError(errorCode, errorMessage, null);
        }
    }

    private void notifyError(final int errorCode, final String errorMessage, final Bundle extra) {
        // Same as the two-argument form, but the extra bundle is passed through to the listener
        // and included in the log.
        Log.E("AlipayRtcClient", "notifyError, errorCode = " + errorCode + ", errorMessage = " + errorMessage + ", extra = " + extra);
        if (eventListener != null) {
            eventListener.onError(errorCode, errorMessage, extra);
        }
    }

    private void notifyEvent(final int code, final String message, final Bundle extra) {
        Log.D("AlipayRtcClient", "notifyEvent, code = " + code + ", msg = " + message + ", extra = " + extra);
    }

    /**
     * 自定义接口，可以用来一些自定义接口调用
     *
     * @param opCmd      自定义接口指令
     * @param jsonObject 本次请求的数据体{@link JSONObject}
     */
    public Long customRawRequest(int opCmd, JSONObject jsonObject) {
        // Sends the request under the current internal session id and returns whatever
        // signalSender.customRequest returns; before a session id is set, currentSessionId is null
        // here.
        Log.I("AlipayRtcClient", "customRawRequest opcmd=" + opCmd + " jsonObject=" + jsonObject);
        return signalSender.customRequest(opCmd, currentSessionId, jsonObject);
    }

    private void setCustomAudioListener(StreamHandlerInfo handlerInfo, PublishConfig publishConfig) {
        // The options come from the passed publishConfig, but the audio source checked is the one
        // stored on handlerInfo.publishConfig. Both failure paths report -103 and leave the
        // handler untouched: missing options, listener or sample rate, or a stored source other
        // than AUDIO_SOURCE_CUSTOM.
        CustomAudioOptions customAudioOptions = publishConfig.customAudioOptions;
        if (customAudioOptions != null
                && customAudioOptions.customAudioListener != null
                && customAudioOptions.sampleRate != null) {
            if (handlerInfo.publishConfig.audioSource != PublishAudioSource.AUDIO_SOURCE_CUSTOM) {
                Log.W("AlipayRtcClient", "audioSource invalid:" + handlerInfo.publishConfig.audioSource);
                reportError(-103, "audioSource of publish is not Custom:" + handlerInfo.publishConfig.audioSource, null);
                return;
            }
            handlerInfo.handler.setCustomAudioOptions(customAudioOptions);
        } else {
            reportError(-103, "custom audio params invalid." + customAudioOptions, null);
        }
    }

    private void reportError(final int code, final String message, Bundle extra) {
        // Same effect as the three-argument notifyError: logs, then forwards code, message and
        // extra to eventListener when one is set.
        Log.E("AlipayRtcClient", "reportError code=" + code + " msg=" + message);
        if (eventListener != null) {
            eventListener.onError(code, message, extra);
        }
    }

    public AlipayRtcMeidaInfo getMeidaInfo(PublishVideoSource videoSource) {
        // Returns null when no publish stream uses this video source; otherwise the result carries
        // only that stream's feedInfo.
        StreamHandlerInfo publishInfo = findPublishStreamHandlerInfoFromVideoSource(videoSource);
        if (publishInfo == null) {
            return null;
        }

        final AlipayRtcMeidaInfo ret = new AlipayRtcMeidaInfo();
        ret.feedInfo = publishInfo.feedInfo;
        Log.I("AlipayRtcClient", "getMeidaInfo ret=" + ret);
        return ret;
    }

    /**
     * 检查rtc环境，在房间内时不做检测
     *
     * @param param   检测参数
     * @param listener 检测监听器
     */
    public void checkRtcEnv(final RtcEnvCheckParam param, final RtcEnvCheckListener listener) {
        // Runs on the handler thread. Inside a room the listener gets an exception message and
        // still an empty RtcEnvCheckResult, so it receives one onCheckResult call on either path.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (isInRoom()) {
                    listener.onCheckException("cannot check in room");
                    listener.onCheckResult(new RtcEnvCheckResult());
                    return;
                }
                JavaAudioDeviceModule adm = createJavaAudioDevice();
                RtcEnvChecker checker = new RtcEnvChecker(adm);
                adm.release();
                RtcEnvCheckResult result = checker.check(param, listener);
                listener.onCheckResult(result);
            }
        });
    }

    /**
     * 注册订阅流音频监听
     *
     * @param listener 订阅流音频数据监听
     * @param feedInfo 注册订阅流音频数据监听feed具体信息
     * @return 是否注册成功
     */
    public boolean setRemoteAudioListener(AlipayRtcEngineAudioTrackListener listener, FeedInfo feedInfo) {
        // Returns false when feedInfo is null or no subscribed stream matches its feedId,
        // reporting -103 to eventListener in both cases; otherwise returns the stream handler's
        // own result.
        boolean ret = false;
        if (feedInfo == null) {
            if (eventListener != null) {
                eventListener.onError(-103, "feedInfo == null", null);
            }
        } else {
            StreamHandlerInfo streamHandlerInfo = findSubscribeStreamInfoForFeedId(feedInfo.feedId);
            if (streamHandlerInfo == null) {
                if (eventListener != null) {
                    eventListener.onError(-103, "feed not found,feedId=" + (feedInfo == null ? null : feedInfo.feedId), null);
                }
            } else {
                ret = streamHandlerInfo.handler.setRemoteAudioListener(listener);
            }
        }

        return ret;
    }

    private boolean isChannelAudio(StatsReport report) {
        // Both conditions must hold: the id must begin with "Channel-audio-" exactly, while the
        // googComponent type is compared ignoring case.
        return report.id.startsWith("Channel-audio-") && report.type.equalsIgnoreCase("googComponent");
    }

    private boolean isSelectCanndidatePairId(StatsReport report) {
        // Uses the static StatisticsManager.selectedCandidatePairId as a cache. With a cached id,
        // a report matches by id ignoring case. With none, the first googCandidatePair report
        // carrying googActiveConnection decides: "true" stores that report's id and returns true,
        // any other value stores an empty string and returns false, so the next pair report is
        // tried again.
        if (report.id.equalsIgnoreCase(StatisticsManager.selectedCandidatePairId)) {
            return true;
        } else {
            if (TextUtils.isEmpty(StatisticsManager.selectedCandidatePairId) && "googCandidatePair".equalsIgnoreCase(report.type)) {
                for (StatsReport.Value value : report.values) {
                    if ("googActiveConnection".equalsIgnoreCase(value.name)) {
                        StatisticsManager.selectedCandidatePairId = "true".equalsIgnoreCase(value.value) ? report.id : "";
                        Log.D("AlipayRtcClient", "isSelectCanndidatePairId val=" + value.value + ";id=" + report.id);
                        return "true".equalsIgnoreCase(value.value);
                    }
                }
            }
            return false;
        }
    }

    private boolean isVideoBweType(StatsReport report) {
        // Matches reports whose type is VideoBwe, ignoring case.
        if ("VideoBwe".equalsIgnoreCase(report.type)) {
            return true;
        } else {
            return false;
        }
    }

    private void releaseResource(StreamHandlerInfo info) {
        // Only the first call for a record does any work: isReleased is flipped with getAndSet, so
        // later calls log and return, and a null record returns at once.
        Log.I("AlipayRtcClient", "releaseResource handlerInfo=" + info);
        if (info == null) {
            return;
        }
        if (info.isReleased.getAndSet(true)) {
            Log.W("AlipayRtcClient", "releaseResource dumplicated!");
            return;
        }
        try {
            if (info.artvcView != null) {
                info.artvcView.release();
                info.artvcView = null;
            }
            // Both listeners are read into locals before close starts, so the callback uses the
            // ones present at release time even if the record's fields change later.
            final UnpublishFinishAutoListener unpublishFinishAutoListener = info.unpublishFinishAutoListener;

            final ResourceReleaseCompleteListener releaseCompleteListener = info.releaseCompleteListener;

            if (info.handler != null) {
                // Label for the completion message: "pub/" plus video source and feed id for a
                // publish record, "sub/" plus media source and feed id for a subscription, only
                // the prefix when feed info is missing, and "?" when neither config is set.
                String subpubstr = "?";
                if (info.publishConfig != null) {
                    subpubstr = "pub/";
                    if (info.feedInfo != null) {
                        subpubstr += info.publishConfig.videoSource + "/" + info.feedInfo.feedId;
                    }
                } else if (info.subscribeConfig != null) {
                    subpubstr = "sub/";
                    if (info.subscribeConfig.info != null) {
                        subpubstr += info.subscribeConfig.info.mediaSource + "/" + info.subscribeConfig.info.feedId;
                    }
                }
                final String finalSubpubstr = subpubstr;
                // close finishes asynchronously; its callback is re-posted onto the handler
                // thread, where the unpublish listener runs before the release-complete listener.
                info.handler.close(new OnPcCloseFinishListener() {
                    @Override
                    public void onFinish() {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (unpublishFinishAutoListener != null) {
                                    unpublishFinishAutoListener.onReleaseFinish();
                                }
                                if (releaseCompleteListener != null) {
                                    releaseCompleteListener.onFinish("pcfactory.releaseResource finished:" + finalSubpubstr);
                                }
                            }
                        });
                    }
                });

            }

            // Preview-stop events go out only for publish records with a real video source whose
            // view was rendered: the camera source gets onCameraPreviewStop, any other source gets
            // onCustomPublishPreviewStop with that source. They fire right after close is started,
            // not after it finishes.
            if (info.publishConfig != null && info.publishConfig.videoSource != PublishVideoSource.VIDEO_SOURCE_NULL) {
                if (info.viewIsRendered) {
                    if (eventListener != null) {
                        if (info.publishConfig.videoSource == PublishVideoSource.VIDEO_SOURCE_CAMERA) {
                            eventListener.onCameraPreviewStop();
                        } else {
                            eventListener.onCustomPublishPreviewStop(info.publishConfig.videoSource);
                        }
                    }
                }
            }

        } catch (Exception e) {
            // The exception is logged and not rethrown; because isReleased is already true, a
            // later call for this record will not try the release again.
            Log.E("AlipayRtcClient", "releaseResource failed, " + e.getMessage());
            e.printStackTrace();
        }
    }

    private void processCacheIceMsg(String streamId) {
        // Replays the cached candidates for one stream through parseIceMsg while holding the map's
        // lock, then clears the map, including entries stored under other stream ids.
        Log.I("AlipayRtcClient", "processCacheIceMsg");
        synchronized (iceMsgQueue) {
            Log.I("AlipayRtcClient", "processCacheIceMsg inner");
            if (!iceMsgQueue.isEmpty()) {
                Set<P2PInfo> iceMsgs = iceMsgQueue.get(streamId);
                if (iceMsgs != null) {
                    // 循环处理缓存里面的candidate
                    for (P2PInfo info : iceMsgs) {
                        parseIceMsg(info);
                    }
                }
                iceMsgQueue.clear();
            }
        }
    }

    /**
     * 解析上报配置，并设置给StatisticsManager
     */
    private void parseStatisticConfig(StatisticsManager statisticsManager, String publishConfig) {
        // Expects publishConfig to be JSON holding a qualityReport object; fastjson's getIntValue
        // yields 0 for a missing key, so absent fields become 0. A null string or a missing
        // qualityReport ends in an exception that is logged, leaving the manager's config
        // unchanged; setConfig is skipped when the manager is null.
        Log.I("AlipayRtcClient", "parseStatisticConfig");
        try {
            JSONObject config = JSON.parseObject(publishConfig).getJSONObject("qualityReport");
            QualityReport qualityReport = new QualityReport();
            qualityReport.step1StartTime = config.getIntValue("step1Ts");
            qualityReport.interval1 = config.getIntValue("rpcInterval1");
            qualityReport.sampleInterval1 = config.getIntValue("sampleInterval1");
            qualityReport.step2StartTime = config.getIntValue("step2Ts");
            qualityReport.interval2 = config.getIntValue("rpcInterval2");
            qualityReport.sampleInterval2 = config.getIntValue("sampleInterval2");
            qualityReport.totalTimerLength = config.getIntValue("reportEndTs");
            if (statisticsManager != null) {
                statisticsManager.setConfig(qualityReport);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.E("AlipayRtcClient", "parseStatisticConfig failed, statisticsManager = " + statisticsManager + ","
                    + "publishConfig = " + publishConfig + ", error = " + e.getMessage());
        }
    }


    private void sendVideoCodecPerformanceProbeResult(final RTCVideoCodecPerformanceProbeResult probeResult, final StreamHandlerInfo info) {
        // A null probe result is dropped before posting; the map conversion happens later on the
        // handler thread, and a null map is logged and not sent.
        if (probeResult == null) {
            return;
        }

        handler.post(new Runnable() {

            @Override
            public void run() {
                HashMap probResultMap = probeResult.toHashMap();
                if (probResultMap == null) {
                    Log.E("AlipayRtcClient", "Invalid probe result ,ignore sending.");
                    return;
                }
                reportEventToServer(
                        ReportEventEnum.VIDEO_CODEC_PERF_PROBE_RESULT_EVENT,
                        true,
                        probResultMap);
            }
        });
    }

    /**
     * 处理通话质量统计相关
     */
    private void sendCallQualityStatsticsInfo(final StatisticsManager.ReportInfo<StreamHandlerInfo> reportInfo) {
        // Precondition: reportInfo.extraInfo must be non-null when the task runs, because
        // sessionId and streamId are read from it before signalSender is checked.
        Log.I("AlipayRtcClient", "sendCallQualityStatsticsInfo");
        handler.post(new Runnable() {

            @Override
            public void run() {
                QualityReportReqInfo qualityReportReq = new QualityReportReqInfo();
                qualityReportReq.info.report = reportInfo.report;
                qualityReportReq.info.sessionId = reportInfo.extraInfo.sessionId;
                qualityReportReq.info.streamId = reportInfo.extraInfo.streamId;
                if (signalSender != null) {
                    signalSender.qualityStatistic(qualityReportReq);
                } else {
                    Log.E("AlipayRtcClient", "sendCallQualityStatsticsInfo runnable :signalSender == null");
                }
            }
        });
    }

    private void sendCallTimeCostInfo(final StatisticsManager.ReportInfo<StreamHandlerInfo> reportInfo) {
        // Sends nothing, and logs nothing, when report or extraInfo is null or signalSender is
        // unset.
        Log.I("AlipayRtcClient", "sendCallTimeCostInfo");
        handler.post(new Runnable() {

            @Override
            public void run() {
                if (reportInfo.report != null && reportInfo.extraInfo != null) {
                    TimeReportReqInfo qualityReportReq = new TimeReportReqInfo();
                    qualityReportReq.info.report = reportInfo.report;
                    qualityReportReq.info.sessionId = reportInfo.extraInfo.sessionId;
                    qualityReportReq.info.streamId = reportInfo.extraInfo.streamId;
                    if (signalSender != null) {
                        signalSender.timeStatistic(qualityReportReq);
                    }
                }
            }
        });

    }

    private void initPeerconnectionParams() {
        // Publish parameters use the microphone source and false for the fourth argument;
        // subscribe parameters use AUDIO_SOURCE_NULL and true. Both read the current switch
        // fields, so call this after those are set.
        Log.I("AlipayRtcClient", "initPeerconnectionParams");
        publishParams = initPCParameters(true, false, PublishAudioSource.AUDIO_SOURCE_MIC, false);
        subscribeParams = initPCParameters(false, true, PublishAudioSource.AUDIO_SOURCE_NULL, true);
    }

    private PeerConnectionClient.PeerConnectionParameters initPCParameters(boolean isPublish, boolean isSubscribe, PublishAudioSource pubSource, boolean cConcealForwardMethod) {
        // Only the first four arguments differ between publish and subscribe; the literals and
        // switch fields are shared. Since needAudioProcessing returns true, the argument built
        // from !audioProcessing is always false.
        boolean audioProcessing = needAudioProcessing();
        PeerConnectionClient.PeerConnectionParameters peerConnectionParameters =
                new PeerConnectionClient.PeerConnectionParameters(
                        isPublish, isSubscribe, pubSource, cConcealForwardMethod,
                        loopback,
                        tracing,
                        1280,
                        720,
                        1280,
                        720,
                        30,
                        1000,
                        "H264 Baseline",
                        videoCodecHwAcceleration,
                        videoFlexfecEnabled,
                        32,
                        "opus",
                        !audioProcessing,
                        false,
                        false,
                        useOpenSLES,
                        disableBuiltInAEC,
                        disableBuiltInAGC,
                        disableBuiltInNS,
                        disableWebRtcAGCAndHPF,
                        enableRtcEventLog,
                        null,
                        true);

        return peerConnectionParameters;
    }

    private boolean needAudioProcessing() {
        // Always returns true; the log line is its only other effect.
        Log.I("AlipayRtcClient", "needAudioProcessing");
        return true;
    }

    //////////// 房间管理功能

    private StreamHandlerInfo findSubscribeStreamInfoForFeedId(String feedId) {
        // Returns the first subscribed record whose feedInfo.feedId equals feedId, or null for a
        // null id or no match; records with null feed info are skipped.
        StreamHandlerInfo info = null;
        if (feedId != null) {
            synchronized (subscriberStreamHandlerInfos) {
                for (StreamHandlerInfo streamHandlerInfo : subscriberStreamHandlerInfos) {
                    if (streamHandlerInfo != null
                            && streamHandlerInfo.feedInfo != null
                            && streamHandlerInfo.feedInfo.feedId != null
                            && streamHandlerInfo.feedInfo.feedId.equals(feedId)) {
                        info = streamHandlerInfo;
                        break;
                    }
                }
            }
        }

        return info;
    }

    private StreamHandlerInfo findSubscribeStreamInfoForStreamId(String streamId) {
        // Same scan as the feed-id lookup, but matches on the record's own streamId.
        StreamHandlerInfo info = null;
        if (streamId != null) {
            synchronized (subscriberStreamHandlerInfos) {
                for (StreamHandlerInfo streamHandlerInfo : subscriberStreamHandlerInfos) {
                    if (streamHandlerInfo != null
                            && streamHandlerInfo.streamId != null
                            && streamHandlerInfo.streamId.equals(streamId)) {
                        info = streamHandlerInfo;
                        break;
                    }
                }
            }
        }
        return info;
    }

    private boolean isNormalFeed(String feedId) {
        // The answer comes entirely from roomManager; this wrapper only adds the log line.
        Log.I("AlipayRtcClient", "isNormalFeed, " + feedId);
        return roomManager.isNormalFeed(feedId);
    }

    private boolean isNormalUser(String pUserId) {
        Log.I("AlipayRtcClient", "isNormalUser");
        return roomManager.isNormalUser(pUserId);
    }

    private boolean addFeedInfo(FeedInfo feedInfo) {
        // Returns roomManager's result; the log shows the participant count from before the add.
        Log.I("AlipayRtcClient", "addFeedInfo, " + feedInfo + " currentRoomParticipants.size=" + roomManager.getNumOfParticipants());
        return roomManager.addFeedInfo(feedInfo);
    }

    private void removeFeedInfo(FeedInfo feedInfo) {
        Log.I("AlipayRtcClient", "removeFeedInfo, " + feedInfo);
        roomManager.removeFeedInfo(feedInfo);
    }

    private void addParticipantInfo(ParticipantInfo participantInfo) {
        Log.I("AlipayRtcClient", "addParticipantInfo, " + participantInfo);
        roomManager.addParticipantInfo(participantInfo);
    }

    private void removeParticipantInfo(String pUserId) {
        Log.I("AlipayRtcClient", "removeParticipantInfo, " + pUserId);
        roomManager.removeParticipantInfo(pUserId);
    }

    //////////// ~房间管理功能

    private StreamHandlerInfo startCameraPreviewInner() {
        // Camera preview is a custom publish with the camera video source, so it follows that path
        // and returns its record.
        Log.I("AlipayRtcClient", "startCameraPreviewInner");
        StreamHandlerInfo handlerInfo = startCustomPublish(PublishVideoSource.VIDEO_SOURCE_CAMERA);
        return handlerInfo;
    }

    /*
     * Builds and owns the WebRTC peer connection factory for this client and creates the local publish
     * streams that run on it. createPeerConnectionFactory must run first. It initializes the native
     * library with field trials and a log bridge, builds the audio device module and hardware codec
     * factories on the shared root EGL context, and installs the factory-wide mixed-audio observer.
     * Each start*Publish method then builds a StreamHandlerInfo whose PeerConnectionHandler uses that
     * factory, the shared roomParameters and fresh handler options, and passes handler events and
     * errors on through notifyEvent and notifyError. Preview first-frame notices reach eventListener
     * only after the preview view itself has been handed out.
     */

    /**
     * Builds a microphone-only publish stream. Returns null without creating anything when
     * RECORD_AUDIO is not granted. On API 23 and later it asks for the permission with request
     * code 1025. Below that, permissions cannot be requested at run time, so it reports error -105
     * instead. Callers must handle a null result.
     */
    private StreamHandlerInfo startOnlyAudioPublish()
    {
        Log.I("AlipayRtcClient", "startOnlyAudioPublish");
        if(!AppCommonUtility.hasPermission("android.permission.RECORD_AUDIO"))
        {
            Log.D("AlipayRtcClient", "startOnlyAudioPublish, request permission");
            if (Build.VERSION.SDK_INT >= 23)
            {
                requesetPermission(new String[] { "android.permission.RECORD_AUDIO" }, 1025);
            } else {
                notifyError(-105, "no mic permission");
            }
            return null;
        }

        StreamHandlerInfo audioInfo = new StreamHandlerInfo(pcfactoryResourceReleaseCompleteListener);

        // Applied to the result of publishParams.copy(): video sending off and the microphone as
        // audio source, matching the VIDEO_SOURCE_NULL passed to the handler below.
        PeerConnectionClient.PeerConnectionParameters params0 = publishParams.copy();
        params0.videoSend =false;
        params0.audioSource = PublishAudioSource.AUDIO_SOURCE_MIC;

        // No capturer, renderer or third view argument is passed. Handler events and errors go to
        // notifyEvent and notifyError, while the statistics, close, frame and stutter callbacks
        // are ignored for this stream.
        audioInfo.handler = new PeerConnectionHandler(ContextUtility.getContext(),
                artvcViewHandler.getRootEglBase(), params0, null, null, null,
                new PeerConnectionEvents(audioInfo),
                new PeerConnectionHandler.EventNotifier() {
                    @Override
                    public void setStatisticManager(StatisticsManager statisticManager) {
                    }
                    @Override
                    public void onEvent(int what, String msg, Bundle extra) {
                        notifyEvent(what, msg, extra);
                    }

					@Override
					public void onError(int what, String msg, Bundle extra) {
						notifyError(what, msg, extra);
					}
                    @Override
                    public void onClose() {
                    }

                    @Override
                    public void onFirstFrameArrived() {
                    }
                    @Override
                    public void onViewFrameSizeChanged(int width, int height) {

                    }
                    @Override
                    public void onRemoteVideoFrameRender(long renderTs) {

                    }
                    @Override
                    public void onRemoteVideoStutter(long stutterTs, long duration) {

                    }
					@Override
					public void onRemoteVideoCation(long ts) {

					}
				} , factory,PublishVideoSource.VIDEO_SOURCE_NULL,this.roomParameters,createPeerConnectionHandlerOptions());

        // An audio-only stream has no view; its feed gets no uid and a feedId built from the
        // current time in milliseconds, with VIDEO_SOURCE_NULL as media source.
        audioInfo.artvcView = null;
        FeedInfo feedInfo = new FeedInfo();
        feedInfo.uid = null;
        feedInfo.feedId = "" + System.currentTimeMillis();
        feedInfo.mediaSource = PublishVideoSource.VIDEO_SOURCE_NULL;
        audioInfo.feedInfo = feedInfo;

        return audioInfo;
    }

    /**
     * Builds a publish stream that carries only a data channel: no video, AUDIO_SOURCE_NULL,
     * datachannelEnable set and VIDEO_SOURCE_DATACHANNEL as source. Unlike the audio path it
     * checks no permission and never returns null.
     */
    private StreamHandlerInfo startOnlyDatachannelPublish()
    {
        Log.I("AlipayRtcClient", "startOnlyDatachannelPublish");

        final StreamHandlerInfo publishStreamHandlerInfo = new StreamHandlerInfo(pcfactoryResourceReleaseCompleteListener);

        PeerConnectionClient.PeerConnectionParameters params0 = publishParams.copy();
        params0.videoSend = false;
        params0.audioSource = PublishAudioSource.AUDIO_SOURCE_NULL;
        params0.datachannelEnable = true;

        publishStreamHandlerInfo.handler = new PeerConnectionHandler(ContextUtility.getContext(),
                artvcViewHandler.getRootEglBase(), params0, null, null, null,
                new PeerConnectionEvents(publishStreamHandlerInfo),
                new PeerConnectionHandler.EventNotifier() {
                    @Override
                    public void setStatisticManager(StatisticsManager statisticManager) {
                    }
                    @Override
                    public void onEvent(int what, String msg, Bundle extra) {
                        notifyEvent(what, msg, extra);
                    }

					@Override
					public void onError(int what, String msg, Bundle extra) {
						notifyError(what, msg, extra);
					}
                    @Override
                    public void onClose() {
                    }

                    @Override
                    public void onFirstFrameArrived() {
                    }
                    @Override
                    public void onViewFrameSizeChanged(int width, int height) {

                    }
                    @Override
                    public void onRemoteVideoFrameRender(long renderTs) {

                    }
                    @Override
                    public void onRemoteVideoStutter(long stutterTs, long duration) {

                    }
					@Override
					public void onRemoteVideoCation(long ts) {

					}
				} , factory,PublishVideoSource.VIDEO_SOURCE_DATACHANNEL,this.roomParameters,createPeerConnectionHandlerOptions());

        // Messages arriving on this stream's data channel go to eventExtendListener with the
        // stream's feedInfo and a final true argument. A listener exception is caught and logged,
        // so it does not escape into the data channel callback.
        publishStreamHandlerInfo.handler.setOnDatachannelMsgListener(new OnMessageListener()
        {
            // Created once per listener, so the gate on size logging applies to this stream alone.
            final TimesLimiter timesLimiter = new TimesLimiter(3000,3);
            @Override
            public void onDataChannelRecv(byte[] msg, boolean binary)
            {
                // Only the size log depends on updateAndCheck(); forwarding to the listener below
                // happens for every message regardless.
                if(timesLimiter.updateAndCheck())
                {
                    Log.I("AlipayRtcClient", "onDataChannelRecv " + msg.length);
                }
                try
                {
                    if(eventExtendListener!=null)
                    {
                        // feedInfo is read when a message arrives, so it refers to the FeedInfo
                        // assigned further down, after this listener was registered.
                        eventExtendListener.onDatachannelMsg(publishStreamHandlerInfo.feedInfo, msg, binary, true);
                    }
                }catch (Exception e)
                {
                    Log.E("AlipayRtcClient", "onDataChannelRecv: " + e);
                }
            }
        });

        publishStreamHandlerInfo.artvcView = null;
        FeedInfo feedInfo = new FeedInfo();
        feedInfo.uid = null;
        feedInfo.feedId = "" + System.currentTimeMillis();
        // The tag holds the source enum as text, the same value stored in mediaSource.
        feedInfo.setTag("" + PublishVideoSource.VIDEO_SOURCE_DATACHANNEL);
        feedInfo.mediaSource = PublishVideoSource.VIDEO_SOURCE_DATACHANNEL;
        publishStreamHandlerInfo.feedInfo = feedInfo;

        return publishStreamHandlerInfo;
    }

	/**
	 * Builds a video publish stream for the camera or a custom source. It picks a preview view and
	 * wires its capturer and renderer into a PeerConnectionHandler that uses publishParams
	 * directly. It then announces the preview to eventListener. Camera sources use the
	 * onCameraPreview* callbacks; every other source uses the onCustomPublishPreview* ones, with
	 * the source passed along.
	 */
	private StreamHandlerInfo startCustomPublish(final PublishVideoSource videoSource)
	{
		Log.I("AlipayRtcClient", "startCustomPublish, " + videoSource);
		
		// The plugin renderer is used only when this config allows it and a plugin view factory is
		// registered; otherwise the view comes from artvcViewHandler.
		boolean useBloxRenderer = MpaasConfig.canUseBloxRenderer();
		
		final StreamHandlerInfo streamInfo = new StreamHandlerInfo(pcfactoryResourceReleaseCompleteListener);

        // Shared between the renderer callback and this method, always touched under the
        // hasBeenCameraPreviewInfo lock. One flag records whether the first-frame notice is still
        // owed; the other records whether the preview info has been sent.
        final BooleanChangeable needFirstFrameRendered = new BooleanChangeable(true);
        final BooleanChangeable hasBeenCameraPreviewInfo = new BooleanChangeable(false);
        // Sends the preview first-frame notice and marks the stream's view as rendered; when
        // eventListener is null it does nothing, not even the mark.
        final Runnable firstFrameRenderedRunnable = new Runnable() {
            @Override
            public void run()
            {
                if(eventListener != null)
                {
                    if(videoSource == PublishVideoSource.VIDEO_SOURCE_CAMERA)
                    {
                        eventListener.onCameraPreviewFirstFrame();
                    }
                    else
                    {
                        eventListener.onCustomPublishPreviewFirstFrame(videoSource);
                    }

                    if(streamInfo != null&& !streamInfo.viewIsRendered)
                    {
                        streamInfo.viewIsRendered = true;
                    }
                }
            }
        };

        ArtvcViewPluginFactory artvcViewPluginFactory = pluginCollector.artvcViewPluginFactory;
        Log.V("AlipayRtcClient", "pub useBloxRenderer=" + useBloxRenderer + ",artvcViewPluginFactory=" + artvcViewPluginFactory);
        RendererEventsAdapter rendererEvents = new RendererEventsAdapter() {
            @Override
            public void onFirstFrameRendered() {
                // The first-frame callback is only delivered once the preview info has been handed out
                synchronized (hasBeenCameraPreviewInfo)
                {
                    // Before the info has been sent, this call does nothing and leaves
                    // needFirstFrameRendered true, so the notice is given from the end of
                    // startCustomPublish instead.
                    if(hasBeenCameraPreviewInfo.getBool()) {
                        needFirstFrameRendered.setBool(false);
                        Log.D("AlipayRtcClient", "needFirstFrameRendered no");
                        firstFrameRenderedRunnable.run();
                    }
                }
            }
            @Override
            public void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation) {
                Log.I("AlipayRtcClient", "onFrameResolutionChanged, pub feedInfo = " + videoSource + ", videoWidth = " + videoWidth + ", videoHeight = " + videoHeight + ", rotation = " + rotation);
            }
        };

		VideoCapturer previewCapturer = null;
		VideoSink previewRenderer = null;
        ArtvcViewInner previewView = null;

        // If the chosen source returns no view, capturer and renderer stay null and are passed to
        // the handler as null.
        if(useBloxRenderer && artvcViewPluginFactory!=null) {
            ArtvcViewPlugin view = artvcViewPluginFactory.createView(ContextUtility.getContext(),true,rendererEvents);
            previewView = view;
            if(previewView!=null) {
                previewCapturer = view.getVideoCapturer();
                previewRenderer = view.getViewRenderer();
            }
        } else {
            ArtvcViewWebrtc view = artvcViewHandler.getVideoView(rendererEvents);
            previewView = view;
            if(previewView!=null) {
                previewCapturer = view.getVideoCapturer();
                previewRenderer = view.getViewRenderer();
            }
        }
        // Keeps the screen on while the preview view exists.
        if (previewView != null) {
            previewView.setKeepScreenOn(true);
        }

		// publishParams itself is passed, not a copy, and the chosen videoSource goes in as the
		// stream's source.
		streamInfo.handler = new PeerConnectionHandler(ContextUtility.getContext(),
				artvcViewHandler.getRootEglBase(), publishParams, previewCapturer, previewRenderer, null,
				new PeerConnectionEvents(streamInfo),
				new PeerConnectionHandler.EventNotifier() {
					@Override
					public void setStatisticManager(StatisticsManager statisticManager) {
					}
					@Override
					public void onEvent(int what, String msg, Bundle extra) {
						notifyEvent(what, msg, extra);
					}

					@Override
					public void onError(int what, String msg, Bundle extra) {
						notifyError(what, msg, extra);
					}
					@Override
					public void onClose() {
					}

					@Override
					public void onFirstFrameArrived() {
					}
					@Override
					public void onViewFrameSizeChanged(int width, int height) {

					}
					@Override
					public void onRemoteVideoFrameRender(long renderTs) {

					}
					@Override
					public void onRemoteVideoStutter(long stutterTs, long duration) {

					}
					@Override
					public void onRemoteVideoCation(long ts) {

					}
				} , factory, videoSource,this.roomParameters,createPeerConnectionHandlerOptions());

		streamInfo.artvcView = previewView;
		
        FeedInfo feedInfo = new FeedInfo();
        feedInfo.uid = null;
        // Unlike the audio and data channel paths, the feedId here is empty, not a time value.
        feedInfo.feedId = "";
        feedInfo.mediaSource = videoSource;
        streamInfo.feedInfo = feedInfo;

        // Holding this lock while the info is sent and the flag is set stops onFirstFrameRendered
        // from firing the first-frame notice between those steps, which keeps the info ahead of
        // the notice.
        synchronized (hasBeenCameraPreviewInfo) {
            if(eventListener!=null) {
                if(videoSource == PublishVideoSource.VIDEO_SOURCE_CAMERA)
                {
                    eventListener.onCameraPreviewInfo(previewView);
                }
                else
                {
                    eventListener.onCustomPublishPreviewInfo(videoSource, previewView);
                }
            }
            hasBeenCameraPreviewInfo.setBool(true);
            // Covers a first frame rendered before the info was sent: that callback left
            // needFirstFrameRendered true, so the notice goes out here, right after the info.
            if(needFirstFrameRendered.getBool()) {
                Log.D("AlipayRtcClient", "needFirstFrameRendered after info");
                firstFrameRenderedRunnable.run();
            }
        }

        return streamInfo;
    }

	/**
	 * Each handler gets new options carrying the shared managerFunctionCallback and a listener
	 * that passes errors to reportError with no extra bundle.
	 */
	private PeerConnectionHandlerOptions createPeerConnectionHandlerOptions() {
		PeerConnectionHandlerOptions options = new PeerConnectionHandlerOptions();
		options.functionCallback = managerFunctionCallback;
		options.eventListener = new ErrorEventListener() {
			@Override
			public void onError(int type, String description) {
				reportError(type, description, null);
			}
		};
		return options;
	}

	/**
	 * Sets up the factory in a fixed order: global initialize with field trials and the log
	 * bridge, optional trace capture, then the audio device module, codec factories, the factory
	 * itself, the encoder negotiator and the mixed-audio hook. If initialize fails, it reports
	 * -1009 and returns before anything else is created, leaving factory as it was.
	 */
	private void createPeerConnectionFactory()
	{
		Log.I("AlipayRtcClient", "createPeerConnectionFactory");
		isFactoryError = false;

        final Logging.Severity internalLogSeverity = Logging.Severity.LS_INFO;
        final Logging.Severity fieldTrailLogSeverity = Logging.Severity.LS_VERBOSE;
		// Native log lines are forwarded at the lowest threshold, LS_VERBOSE, so every severity
		// reaches the switch below and maps to the matching Log level; LS_NONE goes to Log.P and
		// any other value is dropped.
		PeerConnectionFactory.InitializationOptions initializationOptions =
				PeerConnectionFactory.InitializationOptions.builder(ContextUtility.getContext())
						.setFieldTrials(getFieldTrialsWhenInitPeerConnectionFactory())
						.setEnableInternalTracer(true)
                        .setInjectableLogger(new Loggable() {
                            @Override
                            public void onLogMessage(String message, Logging.Severity severity, String tag) {

                                switch (severity)
                                {
                                    case LS_NONE:
                                        Log.P(tag, message);
                                        break;
                                    case LS_ERROR:
                                        Log.E(tag, message);
                                        break;
                                    case LS_WARNING:
                                        Log.W(tag, message);
                                        break;
                                    case LS_INFO:
                                        Log.I(tag, message);
                                        break;
                                    case LS_VERBOSE:
                                        Log.V(tag, message);
                                        break;
                                    default:
                                        break;
                                }

                            }
                        },fieldTrailLogSeverity)
						.createInitializationOptions();
		boolean initialized = PeerConnectionFactory.initialize(initializationOptions);
		if (tracing)
		{
			// Writes the internal trace to webrtc-trace.txt at the root of external storage.
			PeerConnectionFactory.startInternalTracingCapture(
					Environment.getExternalStorageDirectory().getAbsolutePath()
					+ File.separator + "webrtc-trace.txt");
		}
		if(!initialized)
		{
			notifyError(-1009, "PeerConnectionFactory initialize failed.");
			return;
		}

		// create audio device
        adm = createJavaAudioDevice();

		PeerConnectionFactory.Options options = new PeerConnectionFactory.Options();
		if (loopback)
		{
			// If local loopback is enabled then we do not filter any network
    		// interfaces.
			options.networkIgnoreMask = 0;
		}
		Log.D("AlipayRtcClient", "Factory networkIgnoreMask option: " + options.networkIgnoreMask);
		// For example, the default "H264 Baseline" gives false and "H264 High" gives true; the
		// result is the encoder factory's high profile argument.
		boolean highProfile = "H264 High".equals(videoCodec);

		ToolSet.assertTrue(videoCodecHwAcceleration, "videoCodecHwAcceleration");

		// Encoder and decoder factories share the root EGL context from artvcViewHandler, the same
		// base handed to every PeerConnectionHandler.
		final DefaultVideoEncoderFactory nodeEncoderFactory = new DefaultVideoEncoderFactory(
				artvcViewHandler.getRootEglBase().getEglBaseContext(), true, highProfile);

        DefaultVideoDecoderFactory decoderFactory = new DefaultVideoDecoderFactory(
                artvcViewHandler.getRootEglBase().getEglBaseContext());

		synchronized (mutexObject){
            // A factory left from an earlier call is disposed before being replaced, so only one
            // exists at a time.
            if(factory != null) {
                Log.E("AlipayRtcClient", "PC factory is not null before create!pcfactory");
                factory.dispose();
                factory = null;
            }

			factory = PeerConnectionFactory.builder()
					.setOptions(options)
					.setAudioDeviceModule(adm)
					.setVideoEncoderFactory(nodeEncoderFactory)
					.setVideoDecoderFactory(decoderFactory)
					.createPeerConnectionFactory();

            if(factory == null) {
                Log.E("AlipayRtcClient", "PC factory is null");
            }
		}

		Log.D("AlipayRtcClient", "Peer connection factory created.");
		// The factory was built with adm, so this client drops its own handle now; the field still
		// refers to the released module.
		adm.release();

		// The negotiator wraps the same encoder factory given to the PeerConnectionFactory and is
		// handed that factory on the next line.
		encoderNegotiator = new EncoderNegotiator(nodeEncoderFactory,encoderDecoderManagerListener,handler);

		encoderNegotiator.SetPeerconnectionFactory(factory);
        if(!videoCodecHwAcceleration) {
            throw new RuntimeException("EncoderNegotiator init fail");
        }
		// The factory-level observer reads audioDataObserver once into a local. A concurrent
		// switch to null, as the mind-algorithm observer does on error, therefore cannot land
		// between the null check and the call.
		factory.registerDataObserver(new PeerConnectionFactory.AudioDataObserver() {
			@Override
			public void OnMixedData(ByteBuffer data) {
				final PeerConnectionFactory.AudioDataObserver audioCallback = audioDataObserver;
				if(audioCallback != null && enableAudioDataObserver) {
					audioCallback.OnMixedData(data);
				}
			}
		});

        // Created only on the first call; later factory rebuilds keep the same engine and model
        // manager.
        if(csEngine == null) {
            csEngine = new RTCCSEngine();
        }

        if(modelManager == null) {
            modelManager = ModelManager.getInstance();
        }
	}

    /**
     * Wraps a mind-algorithm plugin as a mixed-audio consumer and sets mindalgoNoError to true.
     * For each buffer it first counts the call. If the plugin reports an error, it clears
     * audioDataObserver, which stops delivery from the factory-level observer, and marks the
     * error. Otherwise it hands the buffer over and runs processing only when setByteBuffer
     * accepts it.
     */
    private PeerConnectionFactory.AudioDataObserver createAudioDataObserver(final MindAudioProcPluginProtocol mindalgo) {
        Log.D("AlipayRtcClient", "createAudioDataObserver mindalgo=" + mindalgo);
        mindalgoNoError = true;

        return new PeerConnectionFactory.AudioDataObserver() {
            final TimesCounter timesCounter = new TimesCounter(300);
            @Override
            public void OnMixedData(ByteBuffer data) {
                timesCounter.update();
                if(mindalgo.isEncounterError()) {
                    Log.W("AlipayRtcClient", "mindalgo error,");
                    audioDataObserver = null;
                    mindalgoNoError = false;
                    return;
                }

                if (mindalgo.setByteBuffer(data)) {
                    mindalgo.processAudioData();
                }
            }
        };

    }

    /**
     * Builds the field trial string by concatenation in a fixed order: general experiments, then
     * the audio processing string if non-empty, then SVC trials if enabled, then fixed congestion
     * control, FEC and NACK entries. Pieces are joined with no separator, so each must already end
     * in "/" in the Name/Group/ form.
     */
    private String getFieldTrials() {
        FieldTrialExperiments fieldTrialExperiments = new FieldTrialExperiments();

        // Each sub-config is registered with ConfigManager before its string is read.
        ConfigManager.getInstance().registerSubConfig(fieldTrialExperiments);
        String fieldTrailStr = fieldTrialExperiments.getFieldTrials();

        AudioProcessAlipayConfig audioProcessApConfig = new AudioProcessAlipayConfig();
        ConfigManager.getInstance().registerSubConfig(audioProcessApConfig);
        String audioRedpacketConfig = audioProcessApConfig.getFieldTrailStr();
        // A null or empty audio string is skipped. For example, with "A/Enabled/" from the
        // experiments and an empty audio string, the result so far is still "A/Enabled/".
        if(audioRedpacketConfig!=null && audioRedpacketConfig.length() >0)
        {
            fieldTrailStr = fieldTrailStr + audioRedpacketConfig;
        }

        SvcExperiment svcConfig = ConfigManager.getInstance().getSvcExperiment();
        if(svcConfig.enable)
        {
            fieldTrailStr += svcConfig.getFieldTrailStr();
        }
        //拥塞控制策略变更
        fieldTrailStr += "WebRTC-Video-BBR-RTP-TRANSPORT-CC/Enabled-300,0.8,0.1/";
        //开启FEC
        fieldTrailStr += "WebRTC-RSFEC/Enabled/";

        //优化nack分组策略
        fieldTrailStr += "WebRTC-NackOptimization2/Enabled/";

        // The NACK parameters sit in the group part after "Enabled-", separated by commas, like
        // the congestion control entry above.
        fieldTrailStr += "WebRTC-Video-NackOptimization2/Enabled-20,1,50/";
        Log.I("AlipayRtcClient","getFieldTrials="+fieldTrailStr);

        return fieldTrailStr;
    }

	/*
	 * Builds the audio device module for an RTC session and keeps the client's bookkeeping for
	 * published streams, unpublished streams and their timeouts. Audio record and playback callbacks
	 * from the device module are turned into listener errors, server reports and timing samples in the
	 * shared StatisticsManager objects, and the sample appends are posted to taskHandler. Published
	 * and unpublished stream infos live in two lists, each guarded by locking on the list itself.
	 * Room, publish and subscribe timeouts are delayed handler messages whose what codes are stored in
	 * maps, so that a later remove call can cancel the right message and recycle its index.
	 */

	/**
	 * 获取webrtc的fieldtrials配置
	 */
	private String getFieldTrialsWhenInitPeerConnectionFactory() {
		// A new sub-config is registered on every call, and its field-trial string is what the
		// method returns.
		AudioProcessAlipayConfig audioProcessAlipayConfig = new AudioProcessAlipayConfig();
		ConfigManager.getInstance().registerSubConfig(audioProcessAlipayConfig);

		return audioProcessAlipayConfig.getFieldTrailStr();
	}

	// Creates the audio device module with the record and playout error callbacks.
	JavaAudioDeviceModule createJavaAudioDevice() {
		// With the default false this only logs a warning, and the Java builder below is used in
		// both cases.
		if (!useOpenSLES) {
			Log.W("AlipayRtcClient", "External OpenSLES ADM not implemented yet.");
		}

		// Set audio record error callbacks.
		JavaAudioDeviceModule.AudioRecordErrorCallback audioRecordErrorCallback = new JavaAudioDeviceModule.AudioRecordErrorCallback() {
			@Override
			public void onWebRtcAudioRecordInitError(String s) {
				Log.E("AlipayRtcClient", "onWebRtcAudioRecordInitError: " + s);
				audioCaptureError(s);
				if (roomReportInfo != null) {
					roomReportInfo.lastEventCode = 101;
				}
			}

			@Override
			public void onWebRtcAudioRecordStartError(
					JavaAudioDeviceModule.AudioRecordStartErrorCode audioRecordStartErrorCode, String s) {
				Log.E("AlipayRtcClient", "onWebRtcAudioRecordStartError: "
						+ audioRecordStartErrorCode + ". " + s);
				// A device conflict and other start failures both raise error -1008, but the
				// Bundle reason is -2 for a conflict and -1 otherwise.
				if (audioRecordStartErrorCode == JavaAudioDeviceModule.AudioRecordStartErrorCode.AUDIO_RECORD_DEVICE_CONFLICT) {
					audioDeviceConflict(s);
				} else {
					audioCaptureError(s);
				}
				if (roomReportInfo != null) {
					roomReportInfo.lastEventCode = 101;
				}
			}

			@Override
			public void onWebRtcAudioRecordError(String s) {
				Log.E("AlipayRtcClient", "onWebRtcAudioRecordError: " + s);
				audioCaptureError(s);
				if (roomReportInfo != null) {
					roomReportInfo.lastEventCode = 101;
				}
			}

			@Override
			public void onWebRtcAudioRecordUnexpectedMuteEvent(int second, boolean isConflict) {
				Log.W("AlipayRtcClient", "onWebRtcAudioRecordUnexpectedMuteEvent second=" + second + " isConflict=" + isConflict);
				// The server payload holds the muted duration in seconds and the conflict flag as
				// 1 or 0, and the listener then gets common event 105 with the duration in its
				// text.
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("durationS", second);
				jsonObject.put("isConflict", isConflict ? 1 : 0);
				reportEventToServer(391, "AUDIO_ZERO_DATA_CAPUTRED", jsonObject);

				if (eventListener != null) {
					eventListener.onCommonEvent(105, "durationSecond=" + second, null);
				}
			}

			@Override
			public void onWebRtcAudioFrameArrived() {
				StatisticsManager statisticsManager = fstPublishStatisticsManager;
				if (statisticsManager != null) {
					statisticsManager.lastAudioRecordFrameMs = System.currentTimeMillis();
				}
			}

			@Override
			public void onWebRtcLocalAudioCation(long durationMs, int numOfConflict) {
				reportCation(durationMs, numOfConflict);
			}

			// Posted to taskHandler so the four stutter lists are appended on the handler thread,
			// and one entry is added to each list per stutter, which keeps index i of every list
			// describing the same event.
			private void reportCation(final long reportDurationMs, final int numOfConflict) {
				taskHandler.post(new Runnable() {
					@Override
					public void run() {
						StatisticsManager statisticsManager = fstPublishStatisticsManager;
						if (statisticsManager != null) {
							Long timestampMs = System.currentTimeMillis();
							statisticsManager.audioRecordCatonTimestamp.add(timestampMs);
							statisticsManager.audioRecordCatonDurationMs.add(reportDurationMs);
							statisticsManager.audioRecordCatonConflict.add(numOfConflict);
							Long fgbgCondition = -1l;
							if (userFgbgCondition != null) {
								fgbgCondition = Long.valueOf(userFgbgCondition.value);
							}
							statisticsManager.audioRecordCatonFgbg.add(fgbgCondition);
						}
					}
				});
			}
		};

		// Set audio track error callbacks.
		JavaAudioDeviceModule.AudioTrackErrorCallback audioTrackErrorCallback = new JavaAudioDeviceModule.AudioTrackErrorCallback() {
			@Override
			public void onWebRtcAudioTrackInitError(String s) {
				// Playback errors go through reportError, which raises -1015, while recording
				// errors raise -1008.
				Log.E("AlipayRtcClient", "onWebRtcAudioTrackInitError: " + s);
				reportError(s);
				if (roomReportInfo != null) {
					roomReportInfo.lastEventCode = 102;
				}
			}

			@Override
			public void onWebRtcAudioTrackStartError(
					JavaAudioDeviceModule.AudioTrackStartErrorCode audioTrackStartErrorCode,
					String s) {
				Log.E("AlipayRtcClient", "onWebRtcAudioTrackStartError: "
						+ audioTrackStartErrorCode + ". " + s);
				reportError(s);
				if (roomReportInfo != null) {
					roomReportInfo.lastEventCode = 102;
				}
			}

			@Override
			public void onWebRtcAudioTrackError(String s) {
				Log.E("AlipayRtcClient", "onWebRtcAudioTrackError: " + s);
				reportError(s);
				JSONObject jsonObject = new JSONObject();
				// Only the general track error also sends an AUDIO_PLAY_EVENT failure report, and
				// it carries the factory flag in errMsg.
				jsonObject.put("errMsg", s + ",isFactoryError=" + isFactoryError);
				reportEventToServer(ReportEventEnum.AUDIO_PLAY_EVENT, false, jsonObject);

				if (roomReportInfo != null) {
					roomReportInfo.lastEventCode = 102;
				}
			}

			@Override
			public void onWebRtcRemoteAudioCation(long durationMs) {
				reportCation(durationMs);
			}

			@Override
			public void onWebRtcAudioFirstFrameArrived() {
				long t = System.currentTimeMillis();
				reportEventToServer(ReportEventEnum.AUDIO_FIRST_FRAME, true, new JSONObject());
				JSONObject extraJsonObject = new JSONObject();
				// Time spent waiting between entering the room and starting the first subscribe is
				// taken out of the first-audio cost. For example, fstSubscribeB=1500,
				// inRoomE=1000, inRoomB=200 and t=3000 give a wait of 500 and a duration of
				// 3000-200-500=2300. A negative wait is clamped to 0.
				long roomWaitTime = StatsGlobalReportManager.getInstance().roomReporter.fstSubscribeB - StatsGlobalReportManager.getInstance().roomReporter.inRoomE;
				Log.I("AlipayRtcClient", "roomWaitTime=" + roomWaitTime);
				if (roomWaitTime< 0) roomWaitTime=0;
				extraJsonObject.put("duration", (t - StatsGlobalReportManager.getInstance().roomReporter.inRoomB - roomWaitTime));
				reportEventToServer(ReportEventEnum.FIRST_AUDIO_COSTTIME, true, extraJsonObject);

				// The first remote audio frame marks the call as established, and the status is
				// reported right after that.
				StatsGlobalReportManager.getInstance().roomReporter.mrtcCallEstablishStatus = SGRoomReporter.MRTCCallEstablishStatus.MRTCCallEstablishStatusSuccess;
				reportMrtcCallStatus();
			}

			@Override
			public void onWebRtcAudioFrameArrived() {
				StatisticsManager statisticsManager = fstSubscribeStatisticsManager;
				if (statisticsManager != null) {
					statisticsManager.lastAudioTrackFrameMs = System.currentTimeMillis();
				}
			}

			// Playback stutter samples record only a timestamp and a duration, with no conflict or
			// foreground data.
			private void reportCation(final long reportDurationMs) {
				taskHandler.post(new Runnable() {
					@Override
					public void run() {
						StatisticsManager statisticsManager = fstSubscribeStatisticsManager;
						if (statisticsManager != null) {
							Long timestampMs = System.currentTimeMillis();
							statisticsManager.audioTrackCatonTimestamp.add(timestampMs);
							statisticsManager.audioTrackCatonDurationMs.add(reportDurationMs);
						}
					}
				});
			}

			// Nothing is done when the track closes.
			@Override
			public void onClose() {
			}
		};

		// Set audio record samples ready callbacks.
		JavaAudioDeviceModule.SamplesReadyCallback samplesReadyCallback = null;

		// The module is built from the context held by ContextUtility, and the two flags are
		// passed to the hardware echo and noise settings as they stand.
		return JavaAudioDeviceModule.builder(ContextUtility.getContext())
				.setSamplesReadyCallback(samplesReadyCallback)
				.setUseHardwareAcousticEchoCanceler(disableBuiltInAEC)
				.setUseHardwareNoiseSuppressor(disableBuiltInNS)
				.setAudioRecordErrorCallback(audioRecordErrorCallback)
				.setAudioTrackErrorCallback(audioTrackErrorCallback)
				.createAudioDeviceModule();
	}


	/**
	 * signalSender must already be set, or this throws before the flag is mirrored.
	 */
	private synchronized void setInRoom(boolean value) {
		isCreateOrJoin = value;
		signalSender.setInRoom(value);
	}

	private synchronized boolean isInRoom() {
		return isCreateOrJoin;
	}

	/**
	 * The factory message is logged only while isFactoryError is false, and the listener always
	 * gets -1015 with " FE=" and the flag appended to the text.
	 */
	private void reportError(String errorMsg) {
		Log.I("AlipayRtcClient", "reportError, " + errorMsg);
		if (!isFactoryError) {
			Log.E("AlipayRtcClient", "create peer connection factory error! msg = " + errorMsg);
		}

		AlipayRtcClientEventListener listener = eventListener;
		if (listener != null) {
			listener.onError(-1015,
					errorMsg + " FE=" + isFactoryError, null);
		}
	}

	/**
	 * Reason -1 in the extras marks a plain capture failure, and audioDeviceConflict uses -2 with
	 * the same error code.
	 */
	private void audioCaptureError(String errorMsg) {
		Log.E("AlipayRtcClient", "audioCaptureError, " + errorMsg);
		if (eventListener != null) {
			Bundle extraInfos = new Bundle();
			extraInfos.putInt("reason", -1);
			eventListener.onError(-1008, errorMsg, extraInfos);
		}
	}

	private void audioDeviceConflict(String errorMsg) {
		Log.E("AlipayRtcClient", "audioDeviceConflict, " + errorMsg);
		if (eventListener != null) {
			Bundle extraInfos = new Bundle();
			extraInfos.putInt("reason", -2);
			eventListener.onError(-1008, errorMsg, extraInfos);
		}
	}

	/**
	 * Runs three checks in order: null config, already published, and no video and no audio
	 * source. The first one that fails sends PUBLISH_FAIL with its own reason text and returns
	 * false. For a null config the listener receives null as the config.
	 */
	private boolean checkPublishConfig(PublishConfig publishConfig) {
		if (null == publishConfig) {
			Log.E("AlipayRtcClient", "such config is null!");
			AlipayRtcClientEventListener listener = eventListener;
			if (null != listener) {
				listener.onPublishEvent(publishConfig, PublishEventCode.PUBLISH_FAIL, "config is null",
						null);
			}

			return false;
		}

		// 判断publish config之前是否已经发布过
		if (isPublishConfigDuplicated(publishConfig)) {
			Log.E("AlipayRtcClient", "such config has been published!");
			AlipayRtcClientEventListener listener = eventListener;
			if (null != listener) {
				listener.onPublishEvent(publishConfig, PublishEventCode.PUBLISH_FAIL,
						"config duplicated", null);
			}

			return false;
		}

		// 判断当前视频和音频流是否同时为无流，如果是同时无流，则无意义
		if (publishConfig.videoSource == PublishVideoSource.VIDEO_SOURCE_NULL
				&& publishConfig.audioSource == PublishAudioSource.AUDIO_SOURCE_NULL) {
			Log.E("AlipayRtcClient",
					"such config is invalid without any video source and audio source");
			AlipayRtcClientEventListener listener = eventListener;
			if (null != listener) {
				listener.onPublishEvent(publishConfig, PublishEventCode.PUBLISH_FAIL,
						"config invalid", null);
			}

			return false;
		}

		return true;
	}


	/**
	 * Two configs count as duplicates when their videoSource values match, whatever their audio
	 * sources are. For example, a second config with VIDEO_SOURCE_NULL is rejected when one with
	 * VIDEO_SOURCE_NULL is already stored. A null config is treated as a duplicate.
	 */
	private boolean isPublishConfigDuplicated(final PublishConfig config) {
		if (null == config) {
			return true;
		}

		synchronized (publishStreamHandlerInfos) {
			for (StreamHandlerInfo streamHandlerInfo : publishStreamHandlerInfos) {
				if (null != streamHandlerInfo && null != streamHandlerInfo.publishConfig) {
					if (streamHandlerInfo.publishConfig.videoSource == config.videoSource) {
						return true;
					}
				}
			}
		}

		return false;
	}


	/**
	 * Returns the first stored info whose config has this video source, and null when the source
	 * is null or nothing matches.
	 */
	private StreamHandlerInfo findPublishStreamHandlerInfoFromVideoSource(
			final PublishVideoSource videoSource) {
		StreamHandlerInfo findInfo = null;

		if (null != videoSource) {
			synchronized (publishStreamHandlerInfos) {
				for (StreamHandlerInfo streamHandlerInfo : publishStreamHandlerInfos) {
					if (null != streamHandlerInfo && null != streamHandlerInfo.publishConfig) {
						if (streamHandlerInfo.publishConfig.videoSource == videoSource) {
							findInfo = streamHandlerInfo;
							break;
						}
					}
				}
			}
		}

		return findInfo;
	}

	/**
	 * Matches with equals on streamId and skips entries whose stream id is null, so a null
	 * argument always gives null.
	 */
	private StreamHandlerInfo findPublishStreamHandlerInfoFromStreamId(final String streamId) {
		StreamHandlerInfo findInfo = null;

		if (null != streamId) {
			synchronized (publishStreamHandlerInfos) {
				for (StreamHandlerInfo streamHandlerInfo : publishStreamHandlerInfos) {
					if (null != streamHandlerInfo && null != streamHandlerInfo.streamId) {
						if (streamId.equals(streamHandlerInfo.streamId)) {
							findInfo = streamHandlerInfo;
							break;
						}
					}
				}
			}
		}

		return findInfo;
	}

	/**
	 * A null info is ignored, and nothing here checks for an info that is already in the list.
	 */
	private void storePublishStreamHandlerInfo(final StreamHandlerInfo streamHandlerInfo) {
		Log.D("AlipayRtcClient", "storePublishStreamHandlerInfo " + "info = "
				+ streamHandlerInfo + " hash=" + (streamHandlerInfo==null?null:streamHandlerInfo.hashCode()));
		if (null != streamHandlerInfo) {
			synchronized (publishStreamHandlerInfos) {
				Log.D("AlipayRtcClient", "storePublishStreamHandlerInfo " + "inner info = "
						+ streamHandlerInfo + " hash=" + (streamHandlerInfo==null?null:streamHandlerInfo.hashCode()));
				publishStreamHandlerInfos.add(streamHandlerInfo);
			}
		}
	}

	/**
	 * Matches by reference, not by equals, and breaks right after remove so the iterator never
	 * advances over the changed list.
	 */
	private void removePublishStreamHandlerInfo(final StreamHandlerInfo streamHandlerInfo) {
		Log.D("AlipayRtcClient", "removePublishStreamHandlerInfo " + "info="
				+ streamHandlerInfo + " hash=" + (streamHandlerInfo==null?null:streamHandlerInfo.hashCode()));
		if (null != streamHandlerInfo) {
			synchronized (publishStreamHandlerInfos) {
				for (StreamHandlerInfo _info : publishStreamHandlerInfos) {
					Log.D("AlipayRtcClient", "removePublishStreamHandlerInfo " + "_info="
							+ streamHandlerInfo);
					if (_info == streamHandlerInfo) {
						Log.D("AlipayRtcClient", "removePublishStreamHandlerInfo " + "inner _info="
								+ streamHandlerInfo + " hash=" + (streamHandlerInfo==null?null:streamHandlerInfo.hashCode()));
						publishStreamHandlerInfos.remove(_info);
						break;
					}
				}
			}
		}
	}

	/**
	 * Adds without a duplicate check, and a null info is dropped.
	 */
	private void storeUnpublishStreamHandlerInfo(final StreamHandlerInfo streamHandlerInfo) {
		if (null != streamHandlerInfo) {
			synchronized (unpublishStreamHandlerInfos) {
				unpublishStreamHandlerInfos.add(streamHandlerInfo);
			}
		}
	}

	/**
	 * Removal is by reference, with a break right after it so the loop stops once the list has
	 * changed.
	 */
	private void removeUnpublishStreamHandlerInfo(final StreamHandlerInfo streamHandlerInfo) {
		if (null != streamHandlerInfo) {
			synchronized (unpublishStreamHandlerInfos) {
				for (StreamHandlerInfo _info : unpublishStreamHandlerInfos) {
					if (streamHandlerInfo == _info) {
						unpublishStreamHandlerInfos.remove(_info);
						break;
					}
				}
			}
		}
	}

	/**
	 * Returns the first unpublished info whose stream id equals the argument, or null.
	 */
	private StreamHandlerInfo findUnpublishStreamHandlerInfoFromStreamId(final String streamId) {
		StreamHandlerInfo findInfo = null;
		if (null != streamId) {
			synchronized (unpublishStreamHandlerInfos) {
				for (StreamHandlerInfo streamHandlerInfo : unpublishStreamHandlerInfos) {
					if (null != streamHandlerInfo && null != streamHandlerInfo.streamId) {
						if (streamHandlerInfo.streamId.equals(streamId)) {
							findInfo = streamHandlerInfo;
							break;
						}
					}
				}
			}
		}
		return findInfo;
	}

	private PublishVideoSource StringToVideoSource(String videoSource) {
		return ToolSet.StringToVideoSource(videoSource);
	}

	/**
	 * permissions must be non-null. The request works only when ContextUtility holds an Activity,
	 * and any other context is reported as error -1009.
	 */
	public void requesetPermission(String[] permissions, int requestCode) {
		int length = permissions.length;
		for (int i = 0; i < length; i++) {
			Log.I("AlipayRtcClient", "requesetPermission, " + permissions[i] + ", code = "
					+ requestCode);
		}

		Context appContext = ContextUtility.getContext();
		Activity app = null;
		if (appContext instanceof Activity) {
			app = (Activity) appContext;
			app.requestPermissions(permissions, requestCode);
		} else {
			Log.E("AlipayRtcClient", "Request permission failed, with context is not activity, context = "+appContext);
			notifyError(-1009,
					"Request permission failed, with context is not activity, context = "+appContext);
		}
	}

	/**
	 * timeout is in seconds and is sent as message 1026, so timeout 10 fires after 10000 ms unless
	 * removeRoomTimeoutMsg runs first.
	 */
	private void sendRoomTimeoutMsg(int timeout) {
		Log.I("Timeout", "sendRoomTimeoutMsg, timeout = " + timeout);
		Message msg = new Message();
		msg.what = 1026;
		taskHandler.sendMessageDelayed(msg, timeout * 1000);
	}

	/**
	 * Loopback needs both the video dump test support and the "loopback" flag in InfoManager.
	 */
	private boolean supportLookback() {
		return ToolSet.supportVideoDumpTest() && InfoManager.getInstance().getBool("loopback");
	}

	/**
	 * Cancels every pending 1026 message, not only the latest one.
	 */
	private void removeRoomTimeoutMsg() {
		Log.I("Timeout", "removeRoomTimeoutMsg.");
		taskHandler.removeMessages(1026);
	}

	/**
	 * Each publish timeout takes its own what code from TimeoutEventIndex, so timers of different
	 * streams can be cancelled one by one. The info travels in msg.obj and is also stored as the
	 * key for removal.
	 */
	private void sendPublishTimeoutMsg(int timeout, StreamHandlerInfo streamHandlerInfo) {
		Log.I("Timeout", "sendPublishTimeoutMsg, timeout = " + timeout);
		Message msg = new Message();
		int index = TimeoutEventIndex.getPublishTimeoutIndex();
		msg.what = index;
		msg.obj = streamHandlerInfo;
		taskHandler.sendMessageDelayed(msg, timeout * 1000);
		synchronized (publishTimer) {
			publishTimer.put(streamHandlerInfo, index);
		}
	}

	/**
	 * -1 means no timer was stored. The handler removal and the index recycling happen outside the
	 * lock and only when a code was found, so a code is recycled only once.
	 */
	private void removePublishTimeoutMsg(StreamHandlerInfo streamHandlerInfo) {
		Log.I("Timeout", "removePublishTimeoutMsg.");
		int index = -1;
		if (null != streamHandlerInfo) {
			synchronized (publishTimer) {
				if (publishTimer.containsKey(streamHandlerInfo)) {
					index = publishTimer.get(streamHandlerInfo);
					publishTimer.remove(streamHandlerInfo);
				}
			}

			if (-1 != index) {
				taskHandler.removeMessages(index);
				TimeoutEventIndex.recyclePublishTimeoutIndex(index);
			}
		}
	}

	/**
	 * streamHandlerInfo and its feedInfo must be non-null, because the feed id becomes the key for
	 * the stored code.
	 */
	private void sendSubscribeTimeoutMsg(StreamHandlerInfo streamHandlerInfo, int timeout) {
		Log.I("Timeout", "sendSubscribeTimeoutMsg, timeout = " + timeout);
		Message msg = new Message();
		int index = TimeoutEventIndex.getSubscribeTimeoutIndex();
		msg.what = index;
		msg.obj = streamHandlerInfo;
		taskHandler.sendMessageDelayed(msg, timeout * 1000);
		synchronized (subscribeTimer) {
			subscribeTimer.put(streamHandlerInfo.feedInfo.feedId, index);
		}
	}

	/**
	 * Mirrors removePublishTimeoutMsg: an unknown or null feed id does nothing, otherwise the
	 * pending message is removed and its code recycled.
	 */
	private void removeSubscribeTimeoutMsg(String feedId) {
		Log.I("Timeout", "removeSubscribeTimeoutMsg.");

		int index = -1;

		if (null != feedId) {
			synchronized (subscribeTimer) {
				if (subscribeTimer.containsKey(feedId)) {
					Integer indexValue = subscribeTimer.get(feedId);
					if (null != indexValue) {
						index = indexValue.intValue();
					}

					subscribeTimer.remove(feedId);
				}
			}

			if (-1 != index) {
				taskHandler.removeMessages(index);
				TimeoutEventIndex.recycleSubscribeTimeoutIndex(index);
			}
		}
	}

    /*
     * Runs the timeout and reporting side of an RTC client. Invite, reply, publish, subscribe and
     * room-entry timers are posted as delayed messages on taskHandler. Each message uses an index from
     * TimeoutEventIndex as its code, and the index is kept in a map for its kind so the message can be
     * cancelled and the index recycled later. When a message fires, onTimeout works out the kind from
     * the index range, then releases resources, notifies the event listener and fills in report
     * results. Each timer map is locked on itself, and the file also hosts a screen-capture result
     * fragment and relays peer-connection events to signaling.
     */

    /**
     * Posts a message whose what is a fresh invite index and whose obj is the invite task id, then
     * records the index against params so removeInviteTimeoutMsg can cancel it by task id.
     */
    private void sendInviteTimeoutMsg(int timeout, final InviteTimeoutParams params) {
        Log.I("Timeout", "sendInviteTimeoutMsg, " + timeout);
        Message message = new Message();
        Integer timeoutIndex = TimeoutEventIndex.getInviteTimeoutIndex();
        message.what = timeoutIndex.intValue();
        message.obj = params.inviteTaskId;
        // timeout is in seconds. For example, 15 becomes a delay of 15000 ms.
        taskHandler.sendMessageDelayed(message, timeout * 1000);

        synchronized (inviteTimer) {
            inviteTimer.put(params, timeoutIndex);
        }
    }

    /**
     * Finds the first entry whose task id matches and removes it. It then recycles that entry's
     * index and drops any pending message with that what code. A null id or no match does nothing.
     */
    private void removeInviteTimeoutMsg(String inviteTaskId) {
        Log.I("Timeout", "removeInviteTimeoutMsg, " + inviteTaskId);
        int timeoutIndex = -1;
        if (inviteTaskId != null) {
            synchronized (inviteTimer) {
                Iterator<Map.Entry<InviteTimeoutParams, Integer>> it = inviteTimer.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<InviteTimeoutParams, Integer> map = it.next();
                    InviteTimeoutParams key = map.getKey();
                    if (key.inviteTaskId != null && key.inviteTaskId.equals(inviteTaskId)) {
                        timeoutIndex = map.getValue().intValue();
                        // The loop breaks right after this removal, so the iterator is never
                        // advanced after the map changes.
                        inviteTimer.remove(key);
                        break;
                    }
                }
            }
            // -1 means no entry matched, so there is no index to recycle and no message to cancel.
            if (timeoutIndex != -1) {
                TimeoutEventIndex.recycleInviteTimeoutIndex(timeoutIndex);
                taskHandler.removeMessages(timeoutIndex);
            }
        }
    }

    /**
     * Follows the invite pattern, but the map is keyed directly by the task id string, which is
     * also the message payload.
     */
    private void sendReplyTimeoutMsg(int timeout, final String taskId) {
        Log.I("Timeout", "sendReplyTimeoutMsg, " + timeout);
        Message message = new Message();
        Integer timeoutIndex = TimeoutEventIndex.getReplyTimeoutIndex();
        message.what = timeoutIndex.intValue();
        message.obj = taskId;
        taskHandler.sendMessageDelayed(message, timeout * 1000);

        synchronized (replyTimer) {
            replyTimer.put(taskId, timeoutIndex);
        }
    }

    /**
     * Cancels the message before recycling the index. Unlike the invite version, a miss is logged
     * as an error.
     */
    private void removeReplyTimeoutMsg(String inviteTaskId) {
        Log.I("Timeout", "removeReplyTimeoutMsg");
        int timeoutIndex = -1;

        synchronized (replyTimer) {
            Iterator<Map.Entry<String, Integer>> it = replyTimer.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, Integer> map = it.next();
                String key = map.getKey();
                if (key.equals(inviteTaskId)) {
                    timeoutIndex = map.getValue().intValue();
                    replyTimer.remove(key);
                    break;
                }
            }
        }

        if (timeoutIndex != -1) {
            taskHandler.removeMessages(timeoutIndex);
            TimeoutEventIndex.recycleReplyTimeoutIndex(timeoutIndex);
        } else {
            Log.E("AlipayRtcClient", "removeReplyTimeoutMsg failed");
        }
    }

    /**
     * Recycles every recorded index of all four kinds and empties their maps. The room timer is
     * cleared first through removeRoomTimeoutMsg.
     */
    private void clearAllTimeoutActions() {
        Log.I("Timeout", "clearAllTimeoutActions");
        removeRoomTimeoutMsg();

        synchronized (publishTimer) {
            for (Map.Entry<StreamHandlerInfo, Integer> entry : publishTimer.entrySet()) {
                TimeoutEventIndex.recyclePublishTimeoutIndex(entry.getValue());
            }
            publishTimer.clear();
        }
        synchronized (subscribeTimer) {
            for (Map.Entry<String, Integer> entry : subscribeTimer.entrySet()) {
                TimeoutEventIndex.recycleSubscribeTimeoutIndex(entry.getValue());
            }
            subscribeTimer.clear();
        }
        synchronized (inviteTimer) {
            for (Map.Entry<InviteTimeoutParams, Integer> entry : inviteTimer.entrySet()) {
                TimeoutEventIndex.recycleInviteTimeoutIndex(entry.getValue());
            }
            inviteTimer.clear();
        }
        synchronized (replyTimer) {
            for (Map.Entry<String, Integer> entry : replyTimer.entrySet()) {
                TimeoutEventIndex.recycleReplyTimeoutIndex(entry.getValue());
            }
            replyTimer.clear();
        }
        // Passing null removes every callback and message on the handler. This also covers
        // messages whose index is in no map, so no timeout fires after this call.
        taskHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Dispatches on the message code. 1026 is the room-entry timeout. The ranges 0–153, 256–409,
     * 512–665 and 768–921 are the publish, subscribe, invite and reply timeouts. Any other code is
     * ignored.
     */
    private void onTimeout(int msgIndex, Object info) {
        Log.I("AlipayRtcClient", "onTimeout, code = " + msgIndex + ", object = " + info);
        if (msgIndex == 1026) {
            // Leaves the room first, then notifies the listener. Finally it reports the room with
            // result -108 through a publish report built from the room values.
            leaveRoomInner();
            notifyError(-108, "Enter Room Timeout!");
            // report data
            if (null != roomReportInfo && null != reportManager) {
                roomReportInfo.roomResult = -108;
                // copy the room values into the report
                PublishReportInfo reportInfo = new PublishReportInfo();
                reportInfo = roomReportInfo.setValuesToPublishReportInfo(reportInfo);
                reportManager.reportData(0, reportInfo);
            }
        } else if (msgIndex >= 0 && msgIndex <= 153) {
            // Publish Timeout
            StreamHandlerInfo streamHandlerInfo = (StreamHandlerInfo) info;

            // A publish message carries its StreamHandlerInfo as obj. Without that object or its
            // publishConfig there is nothing to release or describe, and the map entry is left as
            // it is.
            if (streamHandlerInfo == null || streamHandlerInfo.publishConfig == null) {
                return;
            }
            releasePublishSource(streamHandlerInfo);

            Bundle bundle = new Bundle();
            // The video and audio sources go to the listener as enum ordinals, so it can tell
            // which publish failed.
            bundle.putInt("videoSource", streamHandlerInfo.publishConfig.videoSource.ordinal());
            bundle.putInt("audioSource", streamHandlerInfo.publishConfig.audioSource.ordinal());
            notifyError(-108, "Publish Timeout", bundle);
            // report
            if (null != streamHandlerInfo.publishReportInfo && null != reportManager) {
                // A signalResult of zero or below charges the timeout to signaling. A positive
                // value charges it to the peer connection instead. For example, signalResult 1
                // leads to peerConnectionResult = -108.
                if (streamHandlerInfo.publishReportInfo.signalResult <= 0) {
                    streamHandlerInfo.publishReportInfo.signalResult = -108;
                } else {
                    streamHandlerInfo.publishReportInfo.peerConnectionResult = -108;
                }
                reportManager.reportData(0, streamHandlerInfo.publishReportInfo);
            }
            // The map entry and index are freed only after the release, the notification and the
            // report.
            removePublishTimeoutMsg(streamHandlerInfo);
        } else if (msgIndex >= 256 && msgIndex <= 409) {
            // subscribe timeout
            StreamHandlerInfo streamHandlerInfo = (StreamHandlerInfo) info;
            Log.I("AlipayRtcClient", "subscribe timeout info=" + streamHandlerInfo);

            // The handler is released and dropped from the subscriber list before the listener is
            // notified.
            if (streamHandlerInfo != null) {
                // release resources
                releaseResource(streamHandlerInfo);
                removeSubscribeHandlerInfo(streamHandlerInfo);
                // notify
                Bundle bundle = new Bundle();
                bundle.putString("feedId", streamHandlerInfo.feedInfo.feedId);
                notifyError(-108, "Subscribe Timeout", bundle);
                // report
                if (null != streamHandlerInfo.subscribeReportInfo && null != reportManager) {
                    if (streamHandlerInfo.subscribeReportInfo.signalResult <= 0) {
                        streamHandlerInfo.subscribeReportInfo.signalResult = -108;
                    } else {
                        streamHandlerInfo.subscribeReportInfo.peerConnectionResult = -108;
                    }
                    reportManager.reportData(1,
                            streamHandlerInfo.subscribeReportInfo);
                }
            }
            // Needs feedInfo because the subscribe timer map is keyed by feed id. Without it, the
            // timer entry is not removed and no subscribe event is sent.
            if (streamHandlerInfo != null && streamHandlerInfo.feedInfo != null) {
                removeSubscribeTimeoutMsg(streamHandlerInfo.feedInfo.feedId);
                // subscribe event
                if (null != eventListener) {
                    eventListener.onSubscribeEvent(streamHandlerInfo.feedInfo, SubscribeEventCode.SUBSCRIBE_FAIL, "timeout", null);
                }
                // If an unsubscribe had already been requested on this stream, it is also finished
                // as a successful unsubscribe, and every waiting unsubscribe-finish listener is
                // called.
                if (streamHandlerInfo.isUnsubscribe) {
                    if(null != eventListener) {
                        eventListener.onUnsubscribeEvent(streamHandlerInfo.feedInfo, SubscribeEventCode.UNSUBSCRIBE_SUCCESS, "");
                    }
                    streamHandlerInfo.callAllUnsubscribeFinishListener(eventListener);
                }
            }
        } else if (msgIndex >= 512 && msgIndex <= 665) {
            Log.I("Timeout", "invite timeout, " + info);
            // Invite and reply messages carry the task id string as obj. Any other payload is
            // ignored, and no map entry is removed.
            if (info instanceof String) {
                String invitaTaskId = (String)info;
                // Only an invite that is still recorded in inviteTimer produces a callback.
                if (isInviteTaskIdValid(invitaTaskId)) {
                    Log.I("Timeout", "invite timeout, inviteTaskId = " + invitaTaskId);
                    ReplyOfInviteInfo replyInfo = new ReplyOfInviteInfo();
                    boolean hasResponse = false;
                    synchronized (inviteTimer) {
                        for (Map.Entry<InviteTimeoutParams, Integer> entry : inviteTimer.entrySet()) {
                            if (entry.getKey().inviteTaskId != null && entry.getKey().inviteTaskId.equals(invitaTaskId)) {
                                replyInfo.roomId = entry.getKey().roomId;
                                replyInfo.inviteeUid = entry.getKey().invitee;
                                // Reply value 4 and response code 5 are the values this method
                                // sends for an invite timeout.
                                replyInfo.reply = 4;
                                replyInfo.inviteId = invitaTaskId;
                                hasResponse = entry.getKey().hasResponse;
                                break;
                            }
                        }
                    }
                    if (null != eventListener) {
                        // If the invitee had already responded, the timeout is delivered as a
                        // reply notification built from the stored params. Otherwise the invite
                        // itself is reported as failed.
                        if (hasResponse) {
                            eventListener.onReplyOfInviteNotiry(replyInfo);
                        } else {
                            eventListener.onInviteResponse(invitaTaskId, 5, "invite failed with timeout!");
                        }
                    }
                }
                // Called whether or not the id was valid. With no matching entry it does nothing.
                removeInviteTimeoutMsg(invitaTaskId);
            }
        } else if (msgIndex >= 768 && msgIndex <= 921) {
            Log.I("Timeout", "reply timeout");
            if (info instanceof String) {
                String replyId = (String)info;
                if (null != eventListener) {
                    // Reply timeouts notify without any validity check, as long as a listener is
                    // set.
                    eventListener.onReplyResponse(replyId, 5, "reply timeout");
                }

                removeReplyTimeoutMsg(replyId);
            }
        }
    }

    /**
     * Returns false while any pending invite targets the same invitee, for example a second invite
     * to the same uid before the first timer is cleared. It returns true otherwise, including for
     * a null invitee.
     */
    private boolean isInviteValid(String invitee) {
        boolean res = true;
        synchronized (inviteTimer) {
            for (Map.Entry<InviteTimeoutParams, Integer> entry : inviteTimer.entrySet()) {
                if (entry != null && entry.getKey() != null && entry.getKey().invitee != null && entry.getKey().invitee.equals(invitee)) {
                    res = false;
                    break;
                }
            }
        }
        return res;
    }

    /**
     * Returns true only when no reply timer is recorded under this id.
     */
    private boolean isReplyValid(String replyId) {
        boolean res = true;
        synchronized (replyTimer) {
            for (Map.Entry<String, Integer> entry : replyTimer.entrySet()) {
                if (entry != null && entry.getKey() != null && entry.getKey().equals(replyId)) {
                    res = false;
                    break;
                }
            }
        }
        return res;
    }

    /**
     * Has the opposite sense to isInviteValid. It returns true only while a timer for this task id
     * is still recorded.
     */
    private boolean isInviteTaskIdValid(String invitaTaskId) {
        boolean res = false;
        synchronized (inviteTimer) {
            for (Map.Entry<InviteTimeoutParams, Integer> entry : inviteTimer.entrySet()) {
                if (entry != null && entry.getKey() != null && entry.getKey().inviteTaskId != null && entry.getKey().inviteTaskId.equals(invitaTaskId)) {
                    res = true;
                    break;
                }
            }
        }
        return res;
    }

    /**
     * Marks the pending invite as answered but leaves its timer running. When that timer fires,
     * onTimeout sends onReplyOfInviteNotiry instead of onInviteResponse. No match does nothing.
     */
    private void inviteTimerHasResponse(String inviteTaskId) {
        synchronized (inviteTimer) {
            for (Map.Entry<InviteTimeoutParams, Integer> entry : inviteTimer.entrySet()) {
                if (entry != null && entry.getKey() != null && entry.getKey().inviteTaskId != null && entry.getKey().inviteTaskId.equals(inviteTaskId)) {
                    entry.getKey().hasResponse = true;
                    break;
                }
            }
        }
    }

    /**
     * Resets subscribeRequestId to -1 and removes the handler while holding the list's lock. The
     * removal matches by the equals method of StreamHandlerInfo.
     */
    private void removeSubscribeHandlerInfo(StreamHandlerInfo handlerInfo) {
        synchronized (subscriberStreamHandlerInfos) {
            Log.I("AlipayRtcClient", "removeSubscribeHandlerInfo " + handlerInfo);
            handlerInfo.subscribeRequestId = -1L;
            subscriberStreamHandlerInfos.remove(handlerInfo);
        }
    }

    /**
     * Adds a headless fragment to the current activity, and the fragment's activity result reaches
     * this client as request code 1027. If the context is not an Activity, nothing happens. Any
     * throwable is reported to the listener as error -1012.
     */
    private void activeScreenCapturePermissionFragment() {
        try {
            final Context context = ContextUtility.getContext();
            if(context instanceof Activity) {
                fragment = PermissionFragment.newInstance();
                fragment.setResultCallback(new PermissionFragment.IResult() {
                    @Override
                    public void onActivityResult(int requestCode, int resultCode, Intent data) {
                        AlipayRtcClient.this.onActivityResult(1027, resultCode, data);
                        FragmentManager fragmentManager = ((Activity)context).getFragmentManager();
                        // commitAllowingStateLoss lets the removal go through even after the
                        // activity has saved its state. executePendingTransactions then applies
                        // the removal at once.
                        fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
                        fragmentManager.executePendingTransactions();
                    }
                    @Override
                    public void onRequestPermissionsResult(int requestCode,
                                                           String[] permissions, int[] grantResults) {
                    }
                });

                FragmentManager fragmentManager = ((Activity)context).getFragmentManager();
                // Executed immediately, so the fragment is attached before this method returns.
                fragmentManager.beginTransaction().add(fragment, "TAG_PERMISSION").commitAllowingStateLoss();
                fragmentManager.executePendingTransactions();
            }
        } catch (Throwable tr) {
            Log.E("AlipayRtcClient", "activeScreenCapturePermissionFragment failed, " + tr.getMessage());
            if (null != eventListener) {
                eventListener.onError(-1012, "Can not get Screen Capture Permission!", null);
            }
        }
    }

    /**
     * Collects room data that is copied into every publish or subscribe report sent for the room.
     */
    private class RoomReportInfo {
        // biz name
        public String bizName;
        // sub biz
        public String subBiz;
        // uid
        public String uid;
        // room type
        public int roomType;
        // room role
        public int roomRole;
        // room engine
        public int roomEngine;
        // room result
        public int roomResult;
        // room create result
        public int createOrJoinResponse;
        // begin timestamp
        public long beginTimestamp;
        // room id
        public String roomId;
        // received feeds and it's timestamp
        public Map<String, Integer> recvFeedsTimestamp = new HashMap<String, Integer>();
        public int lastEventCode = 0;
        /**
         * Copies the room values into the given publish report.
         */
        public PublishReportInfo setValuesToPublishReportInfo(PublishReportInfo publishReportInfo) {
            publishReportInfo.uid = uid;
            publishReportInfo.roomId = roomId;
            publishReportInfo.bizName = bizName;
            publishReportInfo.subBiz = subBiz;
            publishReportInfo.roomType = roomType;
            publishReportInfo.roomRole = roomRole;
            publishReportInfo.roomEngine = roomEngine;
            publishReportInfo.roomResult = roomResult;
            publishReportInfo.beginTimeStamp = beginTimestamp;
            publishReportInfo.createOrJoinResponse = createOrJoinResponse;
            // Returns the same object it was given, now filled in.
            return publishReportInfo;
        }
        /**
         * Copies the room values, and the feed's receive timestamp if known, into the given subscribe report.
         */
        public SubscribeReportInfo setValuesToSubscribeReportInfo(SubscribeReportInfo subscribeReportInfo) {
            subscribeReportInfo.uid = uid;
            subscribeReportInfo.roomId = roomId;
            subscribeReportInfo.bizName = bizName;
            subscribeReportInfo.subBiz = subBiz;
            subscribeReportInfo.roomType = roomType;
            subscribeReportInfo.roomRole = roomRole;
            subscribeReportInfo.roomEngine = roomEngine;
            subscribeReportInfo.roomResult = roomResult;
            subscribeReportInfo.beginTimeStamp = beginTimestamp;
            subscribeReportInfo.createOrJoinResponse = createOrJoinResponse;

            // recvFeed is set only when the report already names a feed and that feed has a
            // recorded value. Otherwise recvFeed keeps its previous value.
            if (null != subscribeReportInfo.feedId) {
                Integer value = recvFeedsTimestamp.get(subscribeReportInfo.feedId);
                if (null != value) {
                    subscribeReportInfo.recvFeed = value;
                }
            }
            return subscribeReportInfo;
        }
    }

    /**
     * One instance serves one stream handler. It relays that handler's local SDP and ICE
     * candidates to signaling.
     */
    private class PeerConnectionEvents implements PeerConnectionClient.PeerConnectionEvents {
        /**
         * Gates setCustomAudioListener to the first connect of a custom-audio publish; it never
         * goes back to true, so a reconnect on the same instance does not register the listener
         * again.
         */
        private boolean isFirstConnect = true;
        private StreamHandlerInfo info;
        /**
         * Debug encoder stats are produced only when this is non-null.
         */
        private StatisticInfo statisticInfo;
        /**
         * Last video size passed to onVideoSizeChangedTo; starting at 0 means the first positive
         * size is always reported.
         */
        private int vHeight = 0;
        private int vWidth = 0;
        /**
         * Zero means not disconnected; the first onDisconnected sets it, onConnected clears it,
         * and onPeerConnectionClosed uses it to measure reconnect time.
         */
        private long disconnectStartTime = 0;
        /**
         * One object reused every stats cycle: getRealTimeStatisticReport fills it and the
         * listener gets the same instance each time.
         */
        private RealTimeStatisticReport report = new RealTimeStatisticReport();


        public PeerConnectionEvents(StreamHandlerInfo info) {
            this.info = info;
            // Each connection gets its own StatisticInfo, built on the client's shared cpuMonitor.
            statisticInfo = new StatisticInfo(cpuMonitor);
        }

        @Override
        public void onLocalDescription(final SessionDescription sdp) {
            Log.D("AlipayRtcClient", "PeerConnectionEvents onLocalDescription sdp=" + sdp + handlerInfoStr());
            // Sets the video max bitrate before the SDP is sent. isOfferSdp decides whether the
            // SDP goes out as an offer or an answer.
            info.handler.setVideoMaxBitrate();
            sendOfferAnswerSdp(sdp, info.isOfferSdp, info);
        }

        @Override
        public void onIceCandidate(final IceCandidate candidate) {
            Log.D("AlipayRtcClient", "PeerConnectionEvents onIceCandidate candidate=" + candidate + handlerInfoStr());
            // Each local candidate is forwarded as soon as it arrives, tied to this handler.
            sendLocalIceCandidate(candidate, info);
        }

        @Override
        public void onIceCandidatesRemoved(final IceCandidate[] candidates) {
            Log.D("AlipayRtcClient", "PeerConnectionEvents onIceCandidatesRemoved" + handlerInfoStr());
            // Candidate removals are forwarded in the same way, so the remote side can drop those
            // candidates.
            sendLocalIceCandidateRemovals(candidates, info);
        }

        @Override
        public void onIceConnected() {
            Log.D("AlipayRtcClient", "PeerConnectionEvents onIceConnected" + handlerInfoStr());
            Log.I("stats|iceConnected", "");
        }

        @Override
        public void onIceDisconnected() {
            Log.D("AlipayRtcClient", "PeerConnectionEvents onIceDisconnected" + handlerInfoStr());
        }

        /*
         * Handles the peer-connection callbacks for one published or subscribed stream and turns them into
         * client-level events, reports and teardown. Each PeerConnectionEvents instance is bound to one
         * StreamHandlerInfo through its info field, which most callbacks use without a null check, so it
         * must be set before events arrive. A connect marks publish or subscribe success, stamps
         * first-success times in the global room reporter, may schedule a delayed re-report and notifies
         * the listener. A close reports reconnect time, notifies disconnect and unpublishes or
         * unsubscribes if the handler is still open. Stats callbacks feed each StatsReport array into the
         * stream's StatisticsManager and relay the derived real-time, bandwidth and video-size data. State
         * shared across streams lives in the outer client: hasBeenPub, hasBeenSub, roomParameters and the
         * lock on subscriberStreamHandlerInfos.
         */

        /**
         * publishConfig being non-null marks the stream as a publish; otherwise it is treated as a
         * subscribe.
         */
        @Override
        public void onConnected() {
            Log.I("AlipayRtcClient", "PeerConnectionEvents onConnected" + handlerInfoStr());
            // Clearing this means a disconnect that recovered is not later counted as reconnect
            // time on close.
            disconnectStartTime = 0;
            if (info.publishConfig != null) {
                long currenttime = System.currentTimeMillis();
                // isInvalid keeps only the first publish success time for the room.
                if (StatsGlobalReportManager.isInvalid(StatsGlobalReportManager.getInstance().roomReporter.pubSucT)) {
                    StatsGlobalReportManager.getInstance().roomReporter.pubSucT = currenttime;
                }
                hasBeenPub = true;
                // Reported only on the first connect of this stream: the time from answer to
                // connect, e.g. answer at 1000 ms and connect at 1350 ms gives 350; the assert
                // requires answerTime to be set first.
                if (!info.fstConnected) {
                    info.fstConnected = true;
                    ToolSet.assertTrue(info.answerTime > 0, "info.answerTime > 0");
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("duration", currenttime - info.answerTime);
                    reportEventToServer(ReportEventEnum.ICE_DTLS_COSTTIME, true, (jsonObject));
                }

                if (info.publishConfig.audioSource == PublishAudioSource.AUDIO_SOURCE_CUSTOM && isFirstConnect) {
                    isFirstConnect = false;
                    setCustomAudioListener(info, info.publishConfig);
                }
            } else {
                if (StatsGlobalReportManager.isInvalid(StatsGlobalReportManager.getInstance().roomReporter.subSucT)) {
                    StatsGlobalReportManager.getInstance().roomReporter.subSucT = System.currentTimeMillis();
                }
                hasBeenSub = true;
            }
            // The delay is 50 ms if a subscription has also connected, else 5000 ms; the runnable
            // captures the room id and skips the re-report if the room changed or the id was null.
            if (hasBeenPub && reportEventEnable == false) {
                final String roomId = roomParameters.roomId;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (roomId != null && roomId.equals(roomParameters.roomId)) {
                            reReportEventToServer();
                        } else {
                            Log.D("AlipayRtcClient", "reReportEventToServer roomId not match,roomId=" + roomId);
                        }
                    }
                }, hasBeenSub ? 50 : 5000);
            }

            synchronized (subscriberStreamHandlerInfos) {
                info.condition = 2;
            }
            // If unsubscribe was asked for while connecting, it is torn down now instead of
            // reporting success; isConnected stays false, so the later close takes the
            // early-return path.
            if (info.isUnsubscribe) {
                UnsubscribeConfig unsubscribeConfig = new UnsubscribeConfig();
                unsubscribeConfig.feedInfo = info.feedInfo;
                unsubscribe(unsubscribeConfig);
            } else {
                info.isConnected = true;

                // Stats reporting and the bitrate cap are turned on only once the stream is really
                // connected.
                info.handler.setStatsReportEnable();
                info.handler.setVideoMaxBitrate();
                if (info.publishConfig != null) {
                    if (PublishVideoSource.VIDEO_SOURCE_SCREEN.equals(info.publishConfig.videoSource)) {
                        Log.D("AlipayRtcClient", "VIDEO_SOURCE_SCREEN for MAINTAIN_RESOLUTION");
                        // Screen sharing keeps its resolution when the encoder must degrade.
                        info.handler.setVideoDegradationPreference(RtpParameters.DegradationPreference.MAINTAIN_RESOLUTION.value);
                    }
                }
                if (eventListener != null) {
                    if (info.publishConfig != null) {
                        eventListener.onPublishEvent(info.publishConfig, PublishEventCode.PUBLISH_SUCCESS, "", info.feedInfo);
                        // With lookback on, the client subscribes to its own feed 100 ms after
                        // publish success.
                        if (supportLookback()) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    SubscribeConfig config = new SubscribeConfig();
                                    config.info = info.feedInfo;
                                    Log.D("AlipayRtcClient", "subscribe myself feedinfo=" + info.feedInfo);
                                    subscribe(config);
                                }
                            }, 100);
                        }
                    } else {
                        if (isNormalFeed(info.feedInfo.feedId)) { //过滤特殊流,不回调给用户
                            eventListener.onSubscribeEvent(info.feedInfo, SubscribeEventCode.SUBSCRIBE_SUCCESS, "", null);
                        }
                    }
                }

                if (info.statisticsManager != null) {
                    info.statisticsManager.EndEstablishConnecting("connected");
                }
                // isOfferSdp picks the publish or subscribe report; pcConnectComplete is
                // milliseconds since beginTimeStamp, cast to int.
                if (info.isOfferSdp) {
                    info.publishReportInfo.peerConnectionResult = 0;
                    info.publishReportInfo.pcConnectComplete = (int)(System.currentTimeMillis() - info.publishReportInfo.beginTimeStamp);

                } else {
                    info.subscribeReportInfo.peerConnectionResult = 0;
                    info.subscribeReportInfo.pcConnectComplete = (int)(System.currentTimeMillis() - info.subscribeReportInfo.beginTimeStamp);

                }
            }
        }

        /**
         * Only records when disconnection began, keeping the earliest time across repeated calls;
         * no listener is told here, and onPeerConnectionError also goes through this.
         */
        @Override
        public void onDisconnected() {
             Log.D("AlipayRtcClient", "PeerConnectionEvents onPeerConnectionDisconnected" + handlerInfoStr());
             if (disconnectStartTime <= 0) {
                 disconnectStartTime = System.currentTimeMillis();
             }
        }

        /**
         * A stream that never connected, or was already handled, only fires its finish listeners
         * and returns with no report data; a connected one is marked closed, notified, torn down,
         * then reported.
         */
        @Override
        public void onPeerConnectionClosed() {
            Log.I("AlipayRtcClient", "PeerConnectionEvents onPeerConnectionClosed, isConnected === " + (info != null ? info.isConnected : null) + handlerInfoStr());
            if (info == null) {
                return;
            }
            if (!info.isConnected) {
                if (info.publishConfig != null) {
                    Log.I("AlipayRtcClient", "is publish");
                    if (info.unpublishFinishAutoListener != null) {
                        info.unpublishFinishAutoListener.onReplyFinish();
                    }
                } else {
                    Log.I("AlipayRtcClient", "is subscribe");
                    info.callAllUnsubscribeFinishListener(eventListener);
                    if (eventListener != null && info.isUnsubscribe && isNormalFeed(info.feedInfo.feedId)) { //过滤特殊流,不回调给用户
                        eventListener.onUnsubscribeEvent(info.feedInfo, SubscribeEventCode.UNSUBSCRIBE_SUCCESS, "");
                    }
                }
                return;
            }

            // Cleared before unpublish or unsubscribe is called, so a later close event for the
            // same info takes the not-connected path above.
            info.isConnected = false;

            // Without an eventListener all notifications and the automatic teardown are skipped,
            // but the closing report below still runs.
            if (eventListener != null) {
                if (info.publishConfig != null) {
                    Log.I("AlipayRtcClient", "is publish");
                    // Reconnect time, e.g. disconnected at 10000 ms and closed at 13000 ms reports
                    // 3000.
                    if (disconnectStartTime > 0) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("duration", System.currentTimeMillis() - disconnectStartTime);
                        reportEventToServer(ReportEventEnum.ICE_TRY_RECONNECT_TIME, true, (jsonObject));
                    }
                    if (eventListener != null && (isNormalFeed(info.feedInfo.feedId))) {
                        eventListener.onPublishEvent(info.publishConfig, PublishEventCode.PUBLISH_DISCONNECT, "pub peer connection close", info.feedInfo);
                    }
                    if (info.unpublishFinishAutoListener != null) {
                        info.unpublishFinishAutoListener.onReplyFinish();
                    }
                    // Unpublish runs only while the handler is still open, so an already closed
                    // handler is not torn down twice.
                    if (info.handler != null && !info.handler.isClosed()) {
                        Log.I("AlipayRtcClient", "disconnect：call unpublish");
                        UnpublishConfig unpublishConfig = new UnpublishConfig();
                        unpublishConfig.videoSource = info.publishConfig.videoSource;
                        unpublishConfig.audioSource = info.publishConfig.audioSource;
                        unpublish(unpublishConfig);
                    }
                } else {
                    Log.I("AlipayRtcClient", "is subscribe");
                    if (disconnectStartTime > 0) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("duration", System.currentTimeMillis() - disconnectStartTime);
                        reportEventToServer(ReportEventEnum.ICE_TRY_RECONNECT_TIME, true, (jsonObject));
                    }
                    // onRemoteViewStop fires only for subscriptions that receive video and whose
                    // view has already rendered.
                    if (info.subscribeConfig != null && info.subscribeConfig.options != null && info.subscribeConfig.options.recvVideo) {
                        if (info.viewIsRendered && isNormalFeed(info.feedInfo.feedId)) {
                            eventListener.onRemoteViewStop(info.feedInfo, info.artvcView);
                        }
                    }

                    if (info.feedInfo != null && isNormalFeed(info.feedInfo.feedId)) {
                        eventListener.onSubscribeEvent(info.feedInfo, SubscribeEventCode.SUBSCRIBE_DISCONNECT, "sub peer connection close", null);
                    }

                    if (info.isUnsubscribe && eventListener != null && info.feedInfo != null  && isNormalFeed(info.feedInfo.feedId)) {
                        eventListener.onUnsubscribeEvent(info.feedInfo, SubscribeEventCode.UNSUBSCRIBE_SUCCESS, "");
                    }
                    // Finish listeners run after the disconnect and unsubscribe callbacks.
                    info.callAllUnsubscribeFinishListener(eventListener);
                    if(info.subscribeConfig != null && info.handler != null) {
                        if (!info.handler.isClosed()) {
                            Log.I("AlipayRtcClient", "disconnect：call unsubscribe");
                            UnsubscribeConfig unsubscribeConfig = new UnsubscribeConfig();
                            unsubscribeConfig.feedInfo = info.subscribeConfig.info;
                            unsubscribe(unsubscribeConfig);
                        }
                    }

                }

            }
            // pcClosedCode copies roomReportInfo.lastEventCode, which has no null check here;
            // report type 0 is publish and 1 is subscribe.
            if (info.isOfferSdp) {
                info.publishReportInfo.pcClosed = (int)(System.currentTimeMillis() - info.publishReportInfo.beginTimeStamp);
                info.publishReportInfo.pcClosedCode = roomReportInfo.lastEventCode;
                if (reportManager != null) {
                    reportManager.reportData(0, info.publishReportInfo);
                }
            } else {
                info.subscribeReportInfo.pcClosed = (int)(System.currentTimeMillis() - info.subscribeReportInfo.beginTimeStamp);
                info.subscribeReportInfo.pcClosedCode = roomReportInfo.lastEventCode;
                if (reportManager != null) {
                    reportManager.reportData(1, info.subscribeReportInfo);
                }
            }
        }

        /**
         * Stats are parsed only after connect; any Throwable while parsing is logged at debug
         * level and swallowed, so this callback never throws.
         */
        @Override
        public void onPeerConnectionStatsReady(final StatsReport[] reports) {
            Log.D("AlipayRtcClient", "onPeerConnectionStatsReady" + handlerInfoStr());
            if (!info.isConnected) {
                // 仅在连接建立后解析统计数据
                return;
            }

            if (reports != null && reports.length > 0) {
                try {
                    int length = reports.length;

                    // Debug stats go out before the StatisticsManager check, so they reach the
                    // listener even when no manager exists.
                    if (statisticInfo != null && eventListener != null) {
                        StatisticInfoForDebug statisticInfoForDebug = statisticInfo.updateEncoderStatistics(reports);
                        eventListener.onStatisticDebugInfo(statisticInfoForDebug, info.feedInfo);
                    }

                    if (info.statisticsManager == null) {
                        return;
                    }

                    // The whole array is parsed by SSRC once before the per-report passes below.
                    info.statisticsManager.startReport();
                    info.statisticsManager.parseValueWithSSRCArray(reports);
                    for (int i = 0; i < length; i++) {
                        StatsReport report = reports[i];
                        // Each report is classified once and the flags steer the per-value
                        // parsers.
                        boolean isChannelAudio = AlipayRtcClient.this.isChannelAudio(report);
                        boolean isSelectCanndidatePairId = AlipayRtcClient.this.isSelectCanndidatePairId(report);
                        boolean isVideoBweType = AlipayRtcClient.this.isVideoBweType(report);
                        info.statisticsManager.parseValueWithSSRC(report);
                        // Only reports whose id contains "send" count; the listener fires when
                        // either dimension differs from the last one sent and both new ones are
                        // positive, e.g. 640x360 then 1280x720 fires once for the change.
                        if (eventExtendListener != null && report.id.contains("send") && (vHeight != info.statisticsManager.vHeight || vWidth != info.statisticsManager.vWidth)) {
                            if (info.statisticsManager.vHeight > 0 && info.statisticsManager.vWidth > 0) {
                                vHeight = info.statisticsManager.vHeight;
                                vWidth = info.statisticsManager.vWidth;
                                eventExtendListener.onVideoSizeChangedTo(vWidth, vHeight, info.artvcView, info.feedInfo);
                            }
                        }

                        for (StatsReport.Value value : report.values) {
                            APStatsReport.Value value1 = new APStatsReport.Value(value.name, value.value);
                            info.statisticsManager.parseValueWithSelectCandidatePairId(isChannelAudio, value1);
                            info.statisticsManager.parseSelectChannelValues(isSelectCanndidatePairId, value, report.timestamp);
                            info.statisticsManager.parseVideoBweInfo(isVideoBweType, value);
                            if (isSelectCanndidatePairId) {
                                if ("googLocalCandidateType".equals(value.name)) {
                                    // route is static and is set only while empty, so the first
                                    // local candidate type from a selected pair, seen by any
                                    // stream, is the one kept.
                                    if (TextUtils.isEmpty(StatisticsManager.route)) {
                                        Log.D("AlipayRtcClient", "onPeerConnectionStatsReady route=" + value.value);
                                        StatisticsManager.route = value.value;
                                    }
                                }
                            }
                        }

                    }

                    // CPU usage is recorded once per stats cycle, not per report.
                    info.statisticsManager.recordCpuUsage();

                    if (eventListener != null) {
                        // This is the field, not the loop variable of the same name, which is in
                        // scope only inside the loop.
                        info.statisticsManager.getRealTimeStatisticReport(report);
                        eventListener.onRealTimeStatisticInfo(report, info.feedInfo);
                        // Low bandwidth sends true and enough sends false; if neither check holds,
                        // no callback is made.
                        if (info.statisticsManager.isBandwidthLow()) {
                            eventListener.onBandwidthImportanceChangeNotify(true, info.statisticsManager.getCurrentAvailableWidth(), info.feedInfo);
                        } else if (info.statisticsManager.isBandwidthEnough()) {
                            eventListener.onBandwidthImportanceChangeNotify(false, info.statisticsManager.getCurrentAvailableWidth(), info.feedInfo);
                        }
                    }

                    // The automatic video mute applies only when feedInfo.uid is null and the
                    // config enables it; every cycle mutes below the threshold and unmutes at or
                    // above it.
                    if (info.feedInfo != null && info.feedInfo.uid == null
                            && ConfigManager.getInstance().getCommonConfig().lowBandwidthStopVideo) {
                        if (ConfigManager.getInstance().getCommonConfig().lowBandwidthThreshold > info.statisticsManager.getCurrentAvailableWidth()) {
                            AlipayRtcClient.this.muteLocalVideo(null, true);
                        } else {
                            AlipayRtcClient.this.muteLocalVideo(null, false);
                        }
                    }

                } catch (Throwable e) {
                    Log.D("AlipayRtcClient", "onPeerConnectionStatsReady exp=" + e.toString());
                }

            }

        }

        /**
         * Sends error code 204 with the feed's fields as strings (a null field becomes "null"
         * through concatenation), then records the start of disconnection; info.feedInfo must be
         * non-null.
         */
        @Override
        public void onPeerConnectionError(String description) {
            Log.E("AlipayRtcClient", "PeerConnectionEvents onPeerConnectionError msg=" + description + handlerInfoStr());
            if (eventListener != null) {
                String pubsub = info.publishConfig != null ? "pub" : "sub";
                Bundle bundle = new Bundle();
                bundle.putString("mediaSource", ""+info.feedInfo.mediaSource);
                bundle.putString("uid", ""+info.feedInfo.uid);
                bundle.putString("feedId", ""+info.feedInfo.feedId);
                bundle.putString("pubsub", pubsub);
                eventListener.onError(204,
                        "onPeerConnectionError msg=" + description + " " + pubsub, bundle);

            }

            onDisconnected();
        }

        /**
         * Only logs; a null codec means the remote side has no video.
         */
        @Override
        public void onRemoteSdpCodec(VideoCodecInfo videoCodecInfo) {
            Log.E("AlipayRtcClient", "PeerConnectionEvents onRemoteSdpCodec codec=" + videoCodecInfo + handlerInfoStr());
            if (videoCodecInfo == null) {
                Log.D("AlipayRtcClient", "no video,no need to updateStreamCodec");
            }
        }

        /**
         * Passes the probe result on with this stream's info.
         */
        @Override
        public void onVideoCodecPerformanceProbeResult(RTCVideoCodecPerformanceProbeResult probeResult) {
            sendVideoCodecPerformanceProbeResult(probeResult, info);
        }

        /**
         * A new encoder needs the bitrate cap applied again.
         */
        @Override
        public void onEncoderChanged() {
            info.handler.setVideoMaxBitrate();
        }

        /**
         * Builds a log suffix such as " ::feedId=f1,streamId=s1,pub-PCEs"; the pub/sub tag is
         * empty when neither config is set.
         */
        private String handlerInfoStr() {
            if (info == null) {
                return "null";
            }
            String pubsub = "";
            if (info.publishConfig != null) {
                pubsub = "pub";
            }else if (info.subscribeConfig != null) {
                pubsub = "sub";
            }
            String info1 = info.feedInfo == null ? "feedInfo == null" : (info.feedInfo.feedId == null ? "feedId == null": info.feedInfo.feedId);
            return " ::feedId=" + info1 + ",streamId=" + info.streamId + "," + pubsub + "-PCEs";
        }
    }
}
