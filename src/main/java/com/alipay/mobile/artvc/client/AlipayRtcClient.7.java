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
package com.alipay.mobile.artvc.client;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import com.alipay.mobile.artvc.constants.PublishAudioSource;
import com.alipay.mobile.artvc.constants.PublishVideoSource;
import com.alipay.mobile.artvc.constants.VideoProfile;
import com.alipay.mobile.artvc.log.Log;
import com.alipay.mobile.artvc.monitor.CpuMonitor;
import com.alipay.mobile.artvc.params.FeedInfo;
import com.alipay.mobile.artvc.params.Msg4Send;
import com.alipay.mobile.artvc.params.Msg4SendDc;
import com.alipay.mobile.artvc.params.Msg4SendReqInfo;
import com.alipay.mobile.artvc.params.ParticipantInfo;
import com.alipay.mobile.artvc.params.PublishConfig;
import com.alipay.mobile.artvc.params.RemoteAudioInfo;
import com.alipay.mobile.artvc.params.ResultType;
import com.alipay.mobile.artvc.params.VideoFormat;
import com.alipay.mobile.artvc.statistic.global.StatsGlobalReportManager;
import com.alipay.mobile.artvc.transfer.SignalSender;
import com.alipay.mobile.artvc.utilities.AppCommonUtility;
import com.alipay.mobile.artvc.utilities.HandlerWrapper;
import com.alipay.mobile.artvc.utils.ToolSet;
import com.alipay.mobile.artvc.video.BitmapListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.elsavia.ScreenCapturerAndroid;

public class AlipayRtcClient {

    /**
     * Stays null until it is set outside the shown code; while it is null, enalbeSpeaker does
     * nothing and reports nothing.
     */
    private AppRTCAudioManager audioManager = null;
    /**
     * Holds one record per subscribed remote feed. Lookups here match on feedId or on
     * FeedInfo.equals, and these loops run without locking, unlike the publish list.
     */
    private final List<StreamHandlerInfo> subscriberStreamHandlerInfos = new ArrayList<>();
    /**
     * Holds one record per publishing video source, found through
     * findPublishStreamHandlerInfoFromVideoSource; the state getters lock on this list while they
     * iterate it.
     */
    private final List<StreamHandlerInfo> publishStreamHandlerInfos = new ArrayList<>();
    /**
     * Package-private. isPreviewStarted treats any view held here as a started preview, whatever
     * source is asked about.
     */
    StreamHandlerInfo cameraPreviewHandlerInfo = null;
    private SignalSender signalSender;
    private final RoomManager roomManager = new RoomManager();
    private AlipayRtcClientEventListener eventListener = null;
    /**
     * Replayed by publishInner when a camera or mic grant arrives, or when a suspended publish
     * request is retried.
     */
    private PublishConfig currentPublishConfig;
    /**
     * Published only once onActivityResult receives request 1027 with an OK result.
     */
    private PublishConfig screenSharedPublishConfig;
    /**
     * Its uid is compared in snapshot to tell the local user's feed from a remote one.
     */
    private RoomParameters roomParameters = new RoomParameters();
    private String uid;
    /**
     * These three flags mark a permission request that came back with an empty permissions array;
     * they are checked at the end of every later non-empty result.
     */
    private boolean previewPermissionRequestSuspended = false;
    private boolean publishPermissionRequestSuspended = false;
    private boolean photoStatePermissionRequestSuspended = false;
    private CpuMonitor cpuMonitor;
    private HandlerWrapper handler;
    /**
     * Volatile so that sendMessage, which may run on another thread, sees the latest session id
     * when it stamps outgoing messages.
     */
    private volatile String currentSessionId;

    /**
     * Static, so the last screen-capture consent outcome is shared by all client instances and
     * outlives this object.
     */
    public static int mediaProjectionPermissionResultCode;
    public static Intent mediaProjectionPermissionResultData;

    /**
     * Run after the result for request 1026 arrives, whether or not the phone-state permission was
     * granted.
     */
    private Runnable createOrJoinRoomRunnable;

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

}
