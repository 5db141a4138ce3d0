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
package com.alipay.mobile.artvc.client;
import android.os.Bundle;
import android.text.TextUtils;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.artvc.config.ConfigManager;
import com.alipay.mobile.artvc.constants.PublishAudioSource;
import com.alipay.mobile.artvc.constants.PublishEventCode;
import com.alipay.mobile.artvc.constants.PublishVideoSource;
import com.alipay.mobile.artvc.constants.ReportEventEnum;
import com.alipay.mobile.artvc.constants.SubscribeEventCode;
import com.alipay.mobile.artvc.log.Log;
import com.alipay.mobile.artvc.params.SubscribeConfig;
import com.alipay.mobile.artvc.params.UnpublishConfig;
import com.alipay.mobile.artvc.params.UnsubscribeConfig;
import com.alipay.mobile.artvc.report.ReportManager;
import com.alipay.mobile.artvc.statistic.APStatsReport;
import com.alipay.mobile.artvc.statistic.RealTimeStatisticReport;
import com.alipay.mobile.artvc.statistic.StatisticInfo;
import com.alipay.mobile.artvc.statistic.StatisticInfoForDebug;
import com.alipay.mobile.artvc.statistic.StatisticsManager;
import com.alipay.mobile.artvc.statistic.global.StatsGlobalReportManager;
import com.alipay.mobile.artvc.utilities.HandlerWrapper;
import com.alipay.mobile.artvc.utils.ToolSet;
import java.util.ArrayList;
import java.util.List;
import org.elsavia.RTCVideoCodecPerformanceProbeResult;
import org.elsavia.RtpParameters;
import org.elsavia.StatsReport;
import org.elsavia.VideoCodecInfo;

public class AlipayRtcClient {

    /**
     * Also used as the monitor when onConnected changes info.condition, so code that locks this
     * list sees that change consistently.
     */
    private final List<StreamHandlerInfo> subscriberStreamHandlerInfos = new ArrayList<StreamHandlerInfo>();
    private AlipayRtcClientEventListener eventListener = null;
    private AlipayRtcClientEventExtendListener eventExtendListener = null;
    private RoomParameters roomParameters = new RoomParameters();
    private String uid;
    private HandlerWrapper handler;
    private ReportManager reportManager = null;
    private RoomReportInfo roomReportInfo = null;
    /**
     * While false, a connected publish schedules reReportEventToServer from onConnected.
     */
    private boolean reportEventEnable = false;
    /**
     * Set once any publish connects and never reset in this code; together with hasBeenSub it
     * decides whether and how soon the re-report runs.
     */
    private boolean hasBeenPub = false;
    private boolean hasBeenSub = false;

    private class PeerConnectionEvents implements PeerConnectionClient.PeerConnectionEvents {

        /**
         * Gates setCustomAudioListener to the first connect of a custom-audio publish; it never
         * goes back to true, so a reconnect on the same instance does not register the listener
         * again.
         */
        private boolean isFirstConnect = true;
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

        private StreamHandlerInfo info;
        /**
         * One object reused every stats cycle: getRealTimeStatisticReport fills it and the
         * listener gets the same instance each time.
         */
        private RealTimeStatisticReport report = new RealTimeStatisticReport();
        /**
         * Debug encoder stats are produced only when this is non-null.
         */
        private StatisticInfo statisticInfo;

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
                                eventExtendListener.onVideoSizeChangedTo(vHeight, vWidth, info.artvcView, info.feedInfo);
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
