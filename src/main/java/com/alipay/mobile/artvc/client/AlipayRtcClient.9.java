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
package com.alipay.mobile.artvc.client;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.artvc.constants.PublishAudioSource;
import com.alipay.mobile.artvc.constants.PublishVideoSource;
import com.alipay.mobile.artvc.constants.ReportEventEnum;
import com.alipay.mobile.artvc.engine.AlipayRtcEngineAudioTrackListener;
import com.alipay.mobile.artvc.engine.AlipayRtcMeidaInfo;
import com.alipay.mobile.artvc.engine.RtcEnvCheckListener;
import com.alipay.mobile.artvc.log.Log;
import com.alipay.mobile.artvc.params.CustomAudioOptions;
import com.alipay.mobile.artvc.params.FeedInfo;
import com.alipay.mobile.artvc.params.P2PInfo;
import com.alipay.mobile.artvc.params.ParticipantInfo;
import com.alipay.mobile.artvc.params.PublishConfig;
import com.alipay.mobile.artvc.params.QualityReportReqInfo;
import com.alipay.mobile.artvc.params.RtcEnvCheckParam;
import com.alipay.mobile.artvc.params.RtcEnvCheckResult;
import com.alipay.mobile.artvc.params.SubscribeConfig;
import com.alipay.mobile.artvc.params.TimeReportReqInfo;
import com.alipay.mobile.artvc.statistic.QualityReport;
import com.alipay.mobile.artvc.statistic.StatisticsManager;
import com.alipay.mobile.artvc.statistic.global.StatsGlobalReportManager;
import com.alipay.mobile.artvc.transfer.SignalSender;
import com.alipay.mobile.artvc.utilities.HandlerWrapper;
import com.alipay.mobile.artvc.utilities.InnerTest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import org.elsavia.RTCVideoCodecPerformanceProbeResult;
import org.elsavia.StatsReport;
import org.elsavia.audio.JavaAudioDeviceModule;

/**
 * handler and signalSender must be assigned before autoSubscribe, checkRtcEnv or customRawRequest
 * is called, because those methods use them directly; the two synchronized auto-subscribe methods
 * share this instance's monitor.
 */
public class AlipayRtcClient {

    // PC参数债构造参数 start
    // 视频FlexFEC开关
    @InnerTest
    public static boolean videoFlexfecEnabled;
    // 是否禁用webrtc AGC与HPF
    private boolean disableWebRtcAGCAndHPF = false;
    // 是否打开pc rtc event log
    private boolean enableRtcEventLog = false;
    // 是否开启硬件加速
    private boolean videoCodecHwAcceleration = true;
    // loopback模式
    private boolean loopback = false;
    /**
     * Like the switches above, tracing is read only when initPCParameters builds parameters, so
     * changing it after initPeerconnectionParams does not alter parameter objects already built.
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

    // PC参数债构造参数 end

    // 是否开启自动订阅，默认开启
    private boolean autoSubscribe = true;

    // 自动订阅使用此订阅参数
    private SubscribeConfig autoSubscribeConfig = new SubscribeConfig();

    /**
     * Cached ICE candidates keyed by stream id; processCacheIceMsg replays and empties the map
     * while holding the map's own monitor, so other access should lock the same object.
     */
    private final HashMap<String, Set<P2PInfo>> iceMsgQueue = new HashMap<>();//key = streamId
    /**
     * Subscribed stream records; both lookups lock this list while scanning and return the first
     * match.
     */
    private final List<StreamHandlerInfo> subscriberStreamHandlerInfos = new ArrayList<>();
    // 房间管理器
    private final RoomManager roomManager = new RoomManager();

    /**
     * Receives errors and preview-stop callbacks; every use checks for null, so with no listener
     * those events are only logged.
     */
    private AlipayRtcClientEventListener eventListener = null;
    /**
     * Built by initPeerconnectionParams for publishing; subscribeParams below is its subscribing
     * counterpart.
     */
    private PeerConnectionClient.PeerConnectionParameters publishParams = null;
    private PeerConnectionClient.PeerConnectionParameters subscribeParams = null;
    /**
     * Volatile so a session id written on one thread is seen by tasks on the handler thread and by
     * customRawRequest.
     */
    private volatile String currentSessionId;//内部维护的sessionId
    private HandlerWrapper handler;
    private SignalSender signalSender;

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
}
