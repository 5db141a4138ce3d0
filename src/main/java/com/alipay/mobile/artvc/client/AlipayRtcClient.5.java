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
package com.alipay.mobile.artvc.client;
import android.Manifest;
import android.os.Build;
import com.alipay.mobile.artvc.config.DegradationPreferenceConfig;
import com.alipay.mobile.artvc.config.MpaasConfig;
import com.alipay.mobile.artvc.constants.PublishAudioSource;
import com.alipay.mobile.artvc.constants.PublishEventCode;
import com.alipay.mobile.artvc.constants.PublishVideoSource;
import com.alipay.mobile.artvc.constants.VideoProfile;
import com.alipay.mobile.artvc.log.Log;
import com.alipay.mobile.artvc.monitor.InterruptMonitor;
import com.alipay.mobile.artvc.params.PublishConfig;
import com.alipay.mobile.artvc.params.PublishReqInfo;
import com.alipay.mobile.artvc.params.UnpublishConfig;
import com.alipay.mobile.artvc.params.UnpublishReqInfo;
import com.alipay.mobile.artvc.params.VideoFormat;
import com.alipay.mobile.artvc.report.ReportManager;
import com.alipay.mobile.artvc.report.params.MRTCCallEstablishStatusInfo;
import com.alipay.mobile.artvc.report.params.PublishReportInfo;
import com.alipay.mobile.artvc.statistic.StatisticsManager;
import com.alipay.mobile.artvc.statistic.global.StatsGlobalReportManager;
import com.alipay.mobile.artvc.transfer.SignalSender;
import com.alipay.mobile.artvc.utilities.AppCommonUtility;
import com.alipay.mobile.artvc.utilities.HandlerWrapper;
import com.alipay.mobile.artvc.utils.ToolSet;
import java.util.ArrayList;
import java.util.List;
import org.elsavia.RtpParameters;

public class AlipayRtcClient {

    /**
     * reportMrtcCallStatus also reports while this is true, provided reportManager is set, before
     * isInRoom() holds.
     */
    private boolean isOnTheWayRoom = false;                         // 是否即将进入房间
    /**
     * Registry of active published streams, found by video source. The bulk unpublish methods hold
     * its monitor and loop over a copy, so removals made by unpublish do not disturb the loop.
     */
    private final List<StreamHandlerInfo> publishStreamHandlerInfos = new ArrayList<StreamHandlerInfo>();
    /**
     * Camera preview opened before publishing. publishInner adopts it for a camera publish and
     * sets this to null, so the same preview is never handed to two streams.
     */
    StreamHandlerInfo cameraPreviewHandlerInfo = null;
    private AlipayRtcClientEventListener eventListener = null;
    /**
     * Set by publishInner only after checkPublishConfig passes. This happens before the permission
     * checks, so a publish stopped for permission still leaves it set.
     */
    private PublishConfig currentPublishConfig;
    /**
     * Set by publish for every screen-source config, including one that is then rejected as a
     * duplicate.
     */
    private PublishConfig screenSharedPublishConfig;
    private RoomParameters roomParameters = new RoomParameters();
    private ReportManager reportManager = null;
    private RoomReportInfo roomReportInfo = null;
    private SignalSender signalSender;
    private HandlerWrapper handler;
    /**
     * Copied into every PublishReqInfo; volatile because it is read when a request is built.
     */
    private volatile String currentSessionId;
    /**
     * Reset to false each time publishInner reaches its permission checks.
     */
    private boolean publishPermissionRequestSuspended = false;

    /**
     * Gates both degradation-preference methods; when disabled, the setter does nothing and the
     * getter returns a fixed value.
     */
    private DegradationPreferenceConfig degradationPreferenceConfig = new DegradationPreferenceConfig();

    /**
     * Cleared by unpublish when the stream being removed owns this same statistics manager.
     */
    private StatisticsManager fstPublishStatisticsManager = null;

    /**
     * Reports at most once per global room reporter. The flag is tested and set under the
     * StatsGlobalReportManager class lock, so two threads cannot both report. The flag is set even
     * when the conditions below send nothing, so a later call will not report either.
     */
    private void reportMrtcCallStatus() {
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
        VideoFormat localVideoFormat;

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
        }

        // Screen profiles use videoCustomMaxBitrate when it is positive; a value of 0 keeps the
        // profile's default bitrate. Every other profile takes all its values from the VideoFormat
        // built for that profile.
        if (config.videoProfile == VideoProfile.PROFILE_SCREEN_15 || config.videoProfile == VideoProfile.PROFILE_SCREEN_30) {
            localVideoFormat = new VideoFormat(config.videoProfile);
            if (config.videoCustomMaxBitrate > 0) {
                localVideoFormat.videoBitrate = config.videoCustomMaxBitrate;
            }
        } else {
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
}
