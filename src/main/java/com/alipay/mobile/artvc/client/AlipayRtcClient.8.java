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
package com.alipay.mobile.artvc.client;

import android.graphics.Bitmap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.artvc.config.ConfigManager;
import com.alipay.mobile.artvc.constants.PublishVideoSource;
import com.alipay.mobile.artvc.dragonfly.transfer.DeviceHeartbeatReq;
import com.alipay.mobile.artvc.dragonfly.transfer.OnlineDevicesReq;
import com.alipay.mobile.artvc.dragonfly.transfer.RoomCodeReq;
import com.alipay.mobile.artvc.e2ee.RTCE2EEManagerAdapter;
import com.alipay.mobile.artvc.log.Log;
import com.alipay.mobile.artvc.params.AlipayRtcOptions;
import com.alipay.mobile.artvc.params.FeedInfo;
import com.alipay.mobile.artvc.params.HeartbeatReqInfo;
import com.alipay.mobile.artvc.params.P2PInfo;
import com.alipay.mobile.artvc.plugin.ArtvcViewPluginFactory;
import com.alipay.mobile.artvc.plugin.PluginCollector;
import com.alipay.mobile.artvc.statistic.global.StatsGlobalReportManager;
import com.alipay.mobile.artvc.transfer.SignalSender;
import com.alipay.mobile.artvc.utilities.HandlerWrapper;
import java.util.ArrayList;
import java.util.List;
import org.elsavia.IceCandidate;
import org.elsavia.SessionDescription;

public class AlipayRtcClient {

    //平台信息，用于数据上报
    private String bizName;
    private String subBiz;
    private String uid;

    /**
     * Becomes true once any offer or answer arrives; until then incoming candidates stay queued in
     * mIceQueue instead of being applied.
     */
    private boolean isSDPRecv = false;
    /**
     * Pending incoming signalling messages, guarded by synchronizing on the list itself. SDP
     * messages are put at the front and candidates at the back.
     */
    private List<P2PInfo> mIceQueue = new ArrayList<P2PInfo>();
    /**
     * Volatile because the heartbeat runnable reads it on the handler thread when filling
     * HeartbeatReqInfo.sessionId.
     */
    private volatile String currentSessionId;

    /**
     * Records for subscribed (remote) streams, searched by feed, feed id or stream id to route
     * effects and incoming signalling.
     */
    private final List<StreamHandlerInfo> subscriberStreamHandlerInfos = new ArrayList<>();
    /**
     * Records for locally published streams, searched by video source or stream id.
     */
    private final List<StreamHandlerInfo> publishStreamHandlerInfos = new ArrayList<>();

    private SignalSender signalSender;

    private final RoomManager roomManager = new RoomManager();

    //本地房间信息缓存
    private RoomParameters roomParameters = new RoomParameters();

    //内部默认接管插件，业务可替换
    private PluginCollector pluginCollector = new PluginCollector();

    /**
     * Runs signalling sends, queue updates and the heartbeat tasks, so work posted to it runs in
     * posting order.
     */
    private HandlerWrapper handler;
    /**
     * A second handler used only by the costly repost and remove helpers below.
     */
    private HandlerWrapper handlerCostly;

    /**
     * Heartbeat period in milliseconds, set by parseConfig from a value given in seconds.
     */
    private int heartbeatInterval;

    private String deviceToken;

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
     * Device heartbeat period in seconds; the device heartbeat task multiplies it by 1000 when
     * rescheduling.
     */
    private int deviceHeartbeatInterval;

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

    private HandlerWrapper.HandlerWrapperRunnable heartbeatRunnable;
    private HandlerWrapper.HandlerWrapperRunnable deviceHeartbeatRunnable;

    private HandlerWrapper.HandlerWrapperRunnable getRoomCodeRunnable;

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

}
