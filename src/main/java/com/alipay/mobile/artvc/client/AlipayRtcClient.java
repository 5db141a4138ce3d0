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
import android.content.Intent;
import com.alipay.mobile.artvc.config.CodecExperiments;
import com.alipay.mobile.artvc.config.DegradationPreferenceConfig;
import com.alipay.mobile.artvc.constants.ReportEventEnum;
import com.alipay.mobile.artvc.crossplatform.api.RTCCSEngine;
import com.alipay.mobile.artvc.log.Log;
import com.alipay.mobile.artvc.manager.ARTVCManagerFunctionCallback;
import com.alipay.mobile.artvc.monitor.CpuMonitor;
import com.alipay.mobile.artvc.monitor.UserLeaveConditionEnum;
import com.alipay.mobile.artvc.neuralnetwork.ModelManager;
import com.alipay.mobile.artvc.params.EventReportReqInfo;
import com.alipay.mobile.artvc.params.P2PInfo;
import com.alipay.mobile.artvc.params.PublishConfig;
import com.alipay.mobile.artvc.params.SubscribeConfig;
import com.alipay.mobile.artvc.plugin.MindalgoPluginFactory;
import com.alipay.mobile.artvc.plugin.PluginCollector;
import com.alipay.mobile.artvc.report.ReportManager;
import com.alipay.mobile.artvc.statistic.StatisticsManager;
import com.alipay.mobile.artvc.utilities.HandlerWrapper;
import com.alipay.mobile.artvc.utilities.InnerTest;
import com.alipay.mobile.artvc.utilities.PermissionFragment;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.elsavia.PeerConnectionFactory;
import org.elsavia.audio.JavaAudioDeviceModule;

/**
 * RTC客户端
 *
 */
public class AlipayRtcClient {
    
    /**
     * Created eagerly, so this reference is non-null from construction.
     */
    private DegradationPreferenceConfig degradationPreferenceConfig = new DegradationPreferenceConfig();
    
    /**
     * Lock shared by the factory release listener and forceReleasePcFactory; every read or write
     * of factory and of the release count happens while holding it.
     */
    final Object mutexObject = new Object();
    // 当前session id
    private volatile String currentSessionId;
    
    /**
     * Starts false, unlike the auto publish and subscribe flags below, which start true.
     */
    private boolean reportEventEnable = false;
    // 是否自动推流
    private boolean autoPublish = true;
    // 是否自动订阅
    private boolean autoSubscribe = true;
    
    private boolean enableAudioDataObserver = true;

    /**
     * The three listeners stay null until assigned, so callers must null-check before invoking
     * them.
     */
    private RemoteUserEventListener remoteUserEventListener = null;
    private AlipayRtcClientEventListener eventListener = null;
    private AlipayRtcClientEventExtendListener eventExtendListener = null;

    /**
     * The regular publish config is kept apart from the screen-share one below, so each stream
     * type keeps its own settings.
     */
    private PublishConfig currentPublishConfig;
    private PublishConfig screenSharedPublishConfig;

    /**
     * Both auto configs are built with default constructors up front, so a default config object
     * exists even if the caller never supplies one.
     */
    private PublishConfig autoPublishConfig = new PublishConfig();
    private SubscribeConfig autoSubscribeConfig = new SubscribeConfig();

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
    @InnerTest
    public static boolean videoFlexfecEnabled;
    @InnerTest
    public static boolean videoRSFecEnabled;

    /**
     * SDP信息是否收到
     */
    private boolean isSDPRecv = false;

    private static final String TAG = "AlipayRtcClient";

    /**
     * Each key maps to a Set, so a P2PInfo equal to one already stored for that key is not added
     * twice; mIceQueue below is a List and keeps order and duplicates.
     */
    private final HashMap<String, Set<P2PInfo>> iceMsgQueue = new HashMap<>();
    private List<P2PInfo> mIceQueue = new ArrayList<>();

    private AppRTCAudioManager audioManager = null;

    private JavaAudioDeviceModule adm;
    private PeerConnectionFactory factory;
    /**
     * Starts false and is tracked separately from factory being null.
     */
    private boolean isFactoryError = false;
    private CpuMonitor cpuMonitor;
    private EncoderNegotiator encoderNegotiator;
    private ARTVCManagerFunctionCallback managerFunctionCallback;

    private String bizName;
    private String subBiz;
    private String uid;
    private String sign;
    private String deviceToken;

    private Runnable createOrJoinRoomRunnable;
    private boolean isCreateOrJoin = false;
    private boolean isOnTheWayRoom = false;

    private int heartbeatInterval;
    private HandlerWrapper.HandlerWrapperRunnable heartbeatRunnable;
    private int deviceHeartbeatInterval;
    private HandlerWrapper.HandlerWrapperRunnable deviceHeartbeatRunnable;
    private HandlerWrapper.HandlerWrapperRunnable getRoomCodeRunnable;
    private HandlerWrapper.HandlerWrapperRunnable getVolumeRunnable = null;

    private PeerConnectionClient.PeerConnectionParameters publishParams = null;
    private PeerConnectionClient.PeerConnectionParameters subscribeParams = null;
    private RoomParameters roomParameters = new RoomParameters();

    private boolean disableWebRtcAGCAndHPF = false;
    private boolean enableRtcEventLog = false;
    private boolean loopback = false;
    private boolean tracing = false;
    private boolean useOpenSLES = false;
    private boolean disableBuiltInAEC = false;
    private boolean disableBuiltInAGC = false;
    private boolean disableBuiltInNS = false;
    /**
     * Default codec name, used unless changed elsewhere.
     */
    private String videoCodec = "H264 Baseline";
    private boolean frontCamera = true;
    private CodecExperiments codecExperiments = new CodecExperiments();

    private ReportManager reportManager = null;
    private RoomReportInfo roomReportInfo = null;
    /**
     * Final list with initial capacity 16; the capacity is only a sizing hint and the list can
     * grow past it.
     */
    private final ArrayList<EventReportReqInfo> reportEventList = new ArrayList<>(16);

    private boolean previewPermissionRequestSuspended = false;
    private boolean publishPermissionRequestSuspended = false;
    private boolean photoStatePermissionRequestSuspended = false;
    private PermissionFragment fragment = null;

    // -----订阅流相关---------------------------------------------------------
    private final List<StreamHandlerInfo> subscriberStreamHandlerInfos = new ArrayList<StreamHandlerInfo>();
    // -----取消订阅流相关---------------------------------------------------------
    private final List<StreamHandlerInfo> unsubscribeStreamHandlerInfos = new ArrayList<StreamHandlerInfo>();
    // -----发布流相关---------------------------------------------------------
    private final List<StreamHandlerInfo> publishStreamHandlerInfos = new ArrayList<StreamHandlerInfo>();
    // -----取消发布流相关---------------------------------------------------------
    private final List<StreamHandlerInfo> unpublishStreamHandlerInfos = new ArrayList<StreamHandlerInfo>();

    /**
     * Static, so a media projection result stored here is visible to all instances and survives a
     * client being replaced.
     */
    public static int mediaProjectionPermissionResultCode;

    public static Intent mediaProjectionPermissionResultData;

    /**
     * Keyed by String; putting a task under an existing key replaces the earlier task.
     */
    private final HashMap<String, Runnable> participantOnEnterTasks = new HashMap<>();
    StreamHandlerInfo cameraPreviewHandlerInfo = null;

    private final RoomManager roomManager = new RoomManager();
    // 是否需要房间口令
    private boolean needRoomCode = false;

    public static final int REQUEST_CODE_BLUETOOTH_CONNECT = 1028;

    private PeerConnectionFactory.AudioDataObserver audioDataObserver;
    /**
     * 推拉流持续时间
     */
    private final Map<StreamHandlerInfo, Integer> publishTimer = new HashMap<>();
    /**
     * Timer maps are final and created eagerly, so they can be cleared but never replaced.
     */
    private final HashMap<String, Integer> subscribeTimer = new HashMap<>();
    private final Map<InviteTimeoutParams, Integer> inviteTimer = new HashMap<>();
    private final Map<String, Integer> replyTimer = new HashMap<>();
    private long publishBeginTime = -1;
    private boolean hasBeenPub = false;
    private boolean hasBeenSub = false;

    private StatisticsManager fstPublishStatisticsManager = null;
    private StatisticsManager fstSubscribeStatisticsManager = null;

    MindalgoPluginFactory mindalgoPluginFactory = null;
    private PluginCollector pluginCollector = new PluginCollector();
    private RTCCSEngine csEngine = null;
    private boolean mindalgoNoError = false;
    private ModelManager modelManager = null;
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


}
