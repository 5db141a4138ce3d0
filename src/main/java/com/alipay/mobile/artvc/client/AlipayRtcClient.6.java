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
package com.alipay.mobile.artvc.client;
import android.os.Build;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.artvc.config.MpaasConfig;
import com.alipay.mobile.artvc.constants.PublishVideoSource;
import com.alipay.mobile.artvc.constants.ReportEventEnum;
import com.alipay.mobile.artvc.constants.SubscribeEventCode;
import com.alipay.mobile.artvc.log.Log;
import com.alipay.mobile.artvc.monitor.InterruptMonitor;
import com.alipay.mobile.artvc.params.LocalAudioInfo;
import com.alipay.mobile.artvc.params.LocalVideoInfo;
import com.alipay.mobile.artvc.params.PublishConfig;
import com.alipay.mobile.artvc.params.RemoteVideoInfo;
import com.alipay.mobile.artvc.params.SubscribeConfig;
import com.alipay.mobile.artvc.params.SubscribeReqInfo;
import com.alipay.mobile.artvc.params.UnpublishConfig;
import com.alipay.mobile.artvc.params.UnsubscribeConfig;
import com.alipay.mobile.artvc.params.UnsubscribeReqInfo;
import com.alipay.mobile.artvc.report.params.SubscribeReportInfo;
import com.alipay.mobile.artvc.statistic.StatisticsManager;
import com.alipay.mobile.artvc.statistic.global.StatsGlobalReportManager;
import com.alipay.mobile.artvc.transfer.SignalSender;
import com.alipay.mobile.artvc.utilities.AppCommonUtility;
import com.alipay.mobile.artvc.utilities.HandlerWrapper;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.elsavia.PeerConnectionFactory;
import org.elsavia.audio.JavaAudioDeviceModule;
import org.elsavia.audio.WebRtcAudioRecord;

public class AlipayRtcClient {




    /**
     * Starts true. setAutoSubscribeConfig clears it when a config receives no video, audio or
     * datachannel, and no shown code sets it back to true.
     */
    private boolean autoSubscribe = true;
    private PublishConfig autoPublishConfig = new PublishConfig();
    private SubscribeConfig autoSubscribeConfig = new SubscribeConfig();
    /**
     * subscribe matches entries here by the feedId string, but unsubscribe matches them with
     * feedInfo.equals, so the two lookups can disagree if FeedInfo equality is not based on
     * feedId.
     */
    private final List<StreamHandlerInfo> subscriberStreamHandlerInfos = new ArrayList<StreamHandlerInfo>();//包括正在订阅和订阅完成的list
    /**
     * Entries are added while holding the subscriberStreamHandlerInfos monitor, not this list's
     * own monitor.
     */
    private final List<StreamHandlerInfo> unsubscribeStreamHandlerInfos = new ArrayList<StreamHandlerInfo>();//正在unsubsribe的list
    /**
     * muteAllLocalVideo and muteAllLocalAudio iterate this list while holding its own monitor.
     */
    private final List<StreamHandlerInfo> publishStreamHandlerInfos = new ArrayList<StreamHandlerInfo>();
    /**
     * Set by startCameraPreview and cleared by stopPreview. switchCamera and muteLocalVideo use it
     * when no camera stream is being published.
     */
    StreamHandlerInfo cameraPreviewHandlerInfo = null;
    private HandlerWrapper handler;
    private SignalSender signalSender;

    private AlipayRtcClientEventListener eventListener = null;

    private JavaAudioDeviceModule adm;
    private PeerConnectionFactory factory;
    
    
    /**
     * setBackCameraDefault changes this only when it is non-null, so a call made while it is null
     * has no effect.
     */
    private PeerConnectionClient.PeerConnectionParameters publishParams = null;
    private RoomReportInfo roomReportInfo = null;

    /**
     * Cleared by unsubscribe when the stream being removed owns this same manager instance.
     */
    private StatisticsManager fstSubscribeStatisticsManager = null;

    /**
     * Volatile so that subscribe, which may run on another thread, reads the latest session id
     * when it stamps the request.
     */
    private volatile String currentSessionId;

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

    private boolean previewPermissionRequestSuspended = false;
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

}
