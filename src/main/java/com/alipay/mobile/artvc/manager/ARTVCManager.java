/*
 * Wraps one real-time audio/video client (rtcClient) in a facade that apps call to create or join
 * rooms, publish and subscribe streams, mute tracks and tune video encoding. The constructor
 * starts a dedicated handler thread and builds the client. Client callbacks arrive through
 * clientEventListener and artvcEventExtendListener, which report selected events to the server and
 * then forward them to the app's eventListener and eventExtendListener. Entering a room sets
 * isInRoom and posts initMonitor to the main looper, which starts the audio manager and the
 * interrupt, network and CPU monitors; onLeaveRoom posts releaseMonitor to tear them down.
 * Foreground and background changes from userLeaveHintMonitor pause or restore local sending per
 * backend config and drive the floating window, while clean() resets shared state so the instance
 * can be reused.
 */
package com.alipay.mobile.artvc.manager;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.artvc.alipayLog.AlipayLog;
import com.alipay.mobile.artvc.alipayReport.AlipayReporter;
import com.alipay.mobile.artvc.client.ARTVCView;
import com.alipay.mobile.artvc.client.AlipayRtcClient;
import com.alipay.mobile.artvc.client.AlipayRtcClientEventExtendListener;
import com.alipay.mobile.artvc.client.AlipayRtcClientEventListener;
import com.alipay.mobile.artvc.client.AppRTCAudioManager;
import com.alipay.mobile.artvc.client.AudioListener;
import com.alipay.mobile.artvc.client.RemoteUserEventListener;
import com.alipay.mobile.artvc.client.UnpublishFinishListener;
import com.alipay.mobile.artvc.client.UnsubscribeFinishListener;
import com.alipay.mobile.artvc.config.ConfigManager;
import com.alipay.mobile.artvc.config.DegradationPreferenceConfig;
import com.alipay.mobile.artvc.config.LockWhenNearConfig;
import com.alipay.mobile.artvc.constants.PublishAudioSource;
import com.alipay.mobile.artvc.constants.PublishEventCode;
import com.alipay.mobile.artvc.constants.PublishVideoSource;
import com.alipay.mobile.artvc.constants.ReportEventEnum;
import com.alipay.mobile.artvc.constants.SubscribeEventCode;
import com.alipay.mobile.artvc.constants.VideoProfile;
import com.alipay.mobile.artvc.dragonfly.transfer.DeviceRegisterReq;
import com.alipay.mobile.artvc.engine.AlipayRtcEngineAudioTrackListener;
import com.alipay.mobile.artvc.engine.AlipayRtcMeidaInfo;
import com.alipay.mobile.artvc.engine.FloatingWindowEventListener;
import com.alipay.mobile.artvc.engine.RtcEnvCheckListener;
import com.alipay.mobile.artvc.log.Log;
import com.alipay.mobile.artvc.monitor.CpuMonitor;
import com.alipay.mobile.artvc.monitor.InterruptMonitor;
import com.alipay.mobile.artvc.monitor.NetMonitor;
import com.alipay.mobile.artvc.monitor.RunnableWithFgbg;
import com.alipay.mobile.artvc.monitor.UserLeaveConditionEnum;
import com.alipay.mobile.artvc.monitor.UserLeaveHintMonitor;
import com.alipay.mobile.artvc.params.AlipayRtcOptions;
import com.alipay.mobile.artvc.params.CreateRoomParams;
import com.alipay.mobile.artvc.params.FeedInfo;
import com.alipay.mobile.artvc.params.FgServiceParams;
import com.alipay.mobile.artvc.params.InviteInfo;
import com.alipay.mobile.artvc.params.InviteParams;
import com.alipay.mobile.artvc.params.JoinRoomParams;
import com.alipay.mobile.artvc.params.LocalAudioInfo;
import com.alipay.mobile.artvc.params.LocalVideoInfo;
import com.alipay.mobile.artvc.params.Msg4Receive;
import com.alipay.mobile.artvc.params.Msg4Send;
import com.alipay.mobile.artvc.params.Msg4SendDc;
import com.alipay.mobile.artvc.params.ParticipantInfo;
import com.alipay.mobile.artvc.params.ParticipantLeaveInfo;
import com.alipay.mobile.artvc.params.PublishConfig;
import com.alipay.mobile.artvc.params.RemoteAudioInfo;
import com.alipay.mobile.artvc.params.RemoteVideoInfo;
import com.alipay.mobile.artvc.params.ReplyOfInviteInfo;
import com.alipay.mobile.artvc.params.ReplyOfInviteParam;
import com.alipay.mobile.artvc.params.ReportEventMsg;
import com.alipay.mobile.artvc.params.ResultType;
import com.alipay.mobile.artvc.params.RoomInfo;
import com.alipay.mobile.artvc.params.RtcEnvCheckParam;
import com.alipay.mobile.artvc.params.RtcEnvCheckResult;
import com.alipay.mobile.artvc.params.ScreenCaptureServiceCfg;
import com.alipay.mobile.artvc.params.SubscribeConfig;
import com.alipay.mobile.artvc.params.UnpublishConfig;
import com.alipay.mobile.artvc.params.UnsubscribeConfig;
import com.alipay.mobile.artvc.plugin.ArtvcViewPluginFactory;
import com.alipay.mobile.artvc.report.ReportInterface;
import com.alipay.mobile.artvc.report.ReportManager;
import com.alipay.mobile.artvc.statistic.RealTimeStatisticReport;
import com.alipay.mobile.artvc.statistic.StatisticInfoForDebug;
import com.alipay.mobile.artvc.statistic.global.SGRoomReporter;
import com.alipay.mobile.artvc.statistic.global.StatsGlobalReportManager;
import com.alipay.mobile.artvc.transfer.SignalSender;
import com.alipay.mobile.artvc.utilities.AppCommonUtility;
import com.alipay.mobile.artvc.utilities.ContextUtility;
import com.alipay.mobile.artvc.utilities.HandlerWrapper;
import com.alipay.mobile.artvc.utilities.ListenerManager;
import com.alipay.mobile.artvc.utils.InfoManager;
import com.alipay.mobile.artvc.utils.ToolSet;
import com.alipay.mobile.artvc.utils.floating.FloatingManager;
import com.alipay.mobile.artvc.websocket.WebSocketProcessor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.elsavia.RtpParameters;
import org.elsavia.audio.WebRtcAudioRecord;

public class ARTVCManager {
    private static final String TAG = "ARTVCManager";
    /**
     * Created on the main looper by initMonitor and stopped and nulled by releaseMonitor. The
     * client built in the constructor receives null here, because initMonitor has not run yet;
     * updateMonitor hands the real instance over later.
     */
    private AppRTCAudioManager audioManager;
    private ConfigManager configManager;
    private CpuMonitor cpuMonitor;
    private FloatingManager floatingManager;
    private InterruptMonitor interruptMonitor;
    /**
     * Exists only when the InfoManager flag "lockWhenNear" and LockWhenNearConfig.enable are both
     * true. It is released when the user leaves, acquired again on return, and released and nulled
     * by releaseMonitor.
     */
    private MrtcWakeLock mrtcWakeLock;
    private NetMonitor netMonitor;
    /**
     * Kept on the manager so that initRtcClient can pass it to a client created after
     * setRemoteUserEventListener was called.
     */
    private RemoteUserEventListener remoteUserEventListener;
    /**
     * Null until setSignalSender is called, so the constructor's initRtcClient passes null and
     * initSignalSender supplies the sender to the client later.
     */
    private SignalSender signalSender;
    /**
     * The app-facing sink for client events; each forwarding callback below checks it for null, so
     * events are only logged while no listener is set.
     */
    private ARTVCEventListener eventListener = null;
    private ARTVCEventExtendListener eventExtendListener = null;
    private AlipayRtcClient rtcClient = null;
    /**
     * Guards creation of rtcClient in initRtcClient and the updateMonitor call in initMonitor,
     * which can run on the caller's thread and on the main looper respectively.
     */
    private final Object mutexObject = new Object();
    /**
     * Together with currentSubBiz, this is the key for ConfigManager lookups (background policy,
     * floating window, experiment flags). createRoom, joinRoom and setAlipayRtcOptions set it;
     * clean() leaves it unchanged.
     */
    private String currentBizName = null;
    private String currentSubBiz = null;
    /**
     * Created by initLogger before the client exists, so the client and any later signal sender
     * share this one instance.
     */
    private ReportManager reportManager = null;
    public final UserLeaveHintMonitor userLeaveHintMonitor;
    /**
     * Remembers whether the app last left each publish source sending (true) or muted (false).
     * Only camera and mic entries are written, and the return branch of userLeaveHintListener
     * reads them to restore the state the app chose.
     */
    private Map<PublishVideoSource, Boolean> publishVideoStatus = new HashMap();
    private Map<PublishAudioSource, Boolean> publishAudioStatus = new HashMap();
    /**
     * Per-feed subscribe state keyed by feedId, written only through the String overload of
     * updateMediaStatus.
     */
    private Map<String, Boolean> subscribeVideoStatus = new HashMap();
    private Map<String, Boolean> subscribeAudioStatus = new HashMap();
    /**
     * Set true when a room entry succeeds and false by leaveRoom. It gates the background mute
     * logic and decides whether the floating-window listener may skip its automatic pause or
     * resume.
     */
    private boolean isInRoom = false;
    /**
     * Holds the DegradationPreference int for each video source, applied to the client on every
     * PUBLISH_SUCCESS. It starts from the defaults in resetDegradationPreference and can be
     * overwritten by cloud config or by the app.
     */
    private HashMap<PublishVideoSource, Integer> degradationPreferenceMap = new HashMap<>();
    /**
     * TRUE marks a source whose preference the app set explicitly. setDegradationCloudPrefer skips
     * such sources, so a cloud value never replaces a user choice.
     */
    private HashMap<PublishVideoSource, Boolean> degradationPreferenceUserMap = new HashMap<>();
    /**
     * Passed to ConfigManager.registerSubConfig on each room entry; a null camera, screen or
     * custom field means the cloud gave no value for that source.
     */
    private DegradationPreferenceConfig degradationPreferenceConfig = new DegradationPreferenceConfig();
    /**
     * Selects SPEAKER_PHONE (true) or EARPIECE as the expected device when the audio manager
     * starts. onLeaveRoom and clean reset it to true.
     */
    private boolean isEnableSpeaker = true;
    /**
     * Prevents a second startForegroundService call while one is running; stopServiceForeground
     * clears it.
     */
    private boolean isServiceForegroundCreated = false;
    private Class serviceForegroundClaz = null;
    /**
     * Read by startServiceForeground at room entry. configFgService replaces it and clean()
     * restores a default instance.
     */
    private FgServiceParams fgServiceParams = new FgServiceParams();
    private FloatingWindowEventListener floatingWindowEventListener = null;
    /**
     * Receives device switches from the audio manager, stores the selected device and passes it on
     * to the app and the server.
     */
    private AppRTCAudioManager.AudioManagerEvents audioManagerEvents = new AppRTCAudioManager.AudioManagerEvents() {
        @Override
        public void onAudioDeviceChanged(AppRTCAudioManager.AudioDevice audioDevice, Set<AppRTCAudioManager.AudioDevice> availableDevices) {
            Log.I(ARTVCManager.TAG, "onAudioDeviceChanged, selected = " + audioDevice);
            ARTVCManager.this.currentAudioDevice = audioDevice;
            if (ARTVCManager.this.eventListener != null) {
                // The app and the server both receive the ordinal of the selected AudioDevice, so
                // reordering that enum changes the reported mode numbers.
                ARTVCManager.this.eventListener.onCurrentAudioPlayoutMode(audioDevice.ordinal());
                HashMap params = new HashMap();
                params.put("mode", Integer.valueOf(audioDevice.ordinal()));
                ARTVCManager.this.rtcClient.reportEventToServer(331, "onCurrentAudioPlayoutMode", params);
            }
        }
    };
    private AppRTCAudioManager.AudioDevice currentAudioDevice = null;
    /**
     * Only types 0 and 1 are handled; any other type is logged and ignored.
     */
    private InterruptMonitor.APInterruptListener interruptListener = new InterruptMonitor.APInterruptListener() {
        @Override
        public void onInterrupt(int type) {
            Log.I(ARTVCManager.TAG, "onInterrupt, type = " + type);
            if (type == 0) {
                // Goes through clientEventListener rather than straight to the app, so the -1014
                // branch of onError reports PHONE_CALL_ON and sets roomReporter.isPhoneCall before
                // the app sees the error.
                ARTVCManager.this.clientEventListener.onError(-1014, "phone call", null);
                if (ARTVCManager.this.rtcClient != null) {
                    Log.I(ARTVCManager.TAG, "unsubscribeAllAudio and unpublishAllAudio");
                    // Audio is unsubscribed and unpublished entirely rather than muted, and the
                    // type 1 branch below does not bring it back; it only reports and notifies.
                    ARTVCManager.this.rtcClient.unsubscribeAllAudio();
                    ARTVCManager.this.rtcClient.unpublishAllAudio();
                    return;
                }
                return;
            }
            if (type == 1) {
                if (ARTVCManager.this.rtcClient != null) {
                    // Reported under the event name PHONE_CALL_OFF, and the app then gets common
                    // event 103 instead of an error.
                    ARTVCManager.this.rtcClient.reportEventToServer(374, "PHONE_CALL_OFF");
                }
                if (ARTVCManager.this.eventListener != null) {
                    ARTVCManager.this.eventListener.onCommonEvent(103, "phone call", null);
                }
            }
        }
    };
    private NetMonitor.APNetChangeListener netChangeListener = new NetMonitor.APNetChangeListener() {
        @Override
        public void onNetWorkChanged(int networkMode) {
            Log.I(ARTVCManager.TAG, "onNetWorkChanged, networkMode = " + networkMode);
            if (ARTVCManager.this.eventListener != null) {
                // Both the app callback and the server report sit inside the eventListener check,
                // so without an app listener a network change is only logged.
                int networkType = AppCommonUtility.adapteNetwork(networkMode);
                ARTVCManager.this.eventListener.onCurrentNetworkType(networkType);
                if (ARTVCManager.this.rtcClient != null) {
                    // type 1 is reported as 2, type 2 as 1, everything else as 0
                    int reportedType = 2;
                    if (networkType != 1) {
                        reportedType = networkType == 2 ? 1 : 0;
                    }
                    HashMap params = new HashMap();
                    params.put("networkType", Integer.valueOf(reportedType));
                    ARTVCManager.this.rtcClient.reportEventToServer(383, "Network_Changed", params);
                }
            }
        }
    };
    private UserLeaveHintMonitor.APUserLeaveHintListener userLeaveHintListener = new UserLeaveHintMonitor.APUserLeaveHintListener() {
        @Override
        public void onUserLeaveOrReturn(UserLeaveConditionEnum condition) {
            boolean micEnabled;
            boolean cameraEnabled;
            Log.I(ARTVCManager.TAG, "onUserLeaveOrReturn, " + condition + ", isInRoom = " + ARTVCManager.this.isInRoom);
            // Does nothing before a client exists or outside a room, so leaving the app before a
            // room is entered never mutes anything here.
            if (ARTVCManager.this.rtcClient == null || !ARTVCManager.this.isInRoom) {
                return;
            }
            // The background policy is fetched on each event with the current biz keys, so a
            // config change between leave and return applies to the return.
            ConfigManager.BackgroundConfig config = ARTVCManager.this.configManager.getConfig(ARTVCManager.this.currentBizName, ARTVCManager.this.currentSubBiz);
            // The client is told the new condition before any mute below, so it sees the
            // foreground state before the mute calls reach it.
            ARTVCManager.this.rtcClient.setUserLeaveReturnCondition(condition);
            if (condition == UserLeaveConditionEnum.USER_LEAVE) {
                if (ARTVCManager.this.mrtcWakeLock != null) {
                    ARTVCManager.this.mrtcWakeLock.release();
                }
                if (ARTVCManager.this.rtcClient != null) {
                    // Reported as ACTIVITY_PAUSE; the mutes that follow use freshly built
                    // LocalVideoInfo and LocalAudioInfo objects with their default field values,
                    // not the app's own info objects.
                    ARTVCManager.this.rtcClient.reportEventToServer(301, "ACTIVITY_PAUSE");
                    if (config.stopCameraSendInBackground) {
                        // Goes to rtcClient directly, not through muteLocalVideo of this class, so
                        // publishVideoStatus keeps the app's choice for the return branch.
                        ARTVCManager.this.rtcClient.muteLocalVideo(new LocalVideoInfo(), true);
                    }
                    if (config.stopAudioSendInBackground) {
                        ARTVCManager.this.rtcClient.muteLocalAudio(new LocalAudioInfo(), true);
                        return;
                    }
                    return;
                }
                return;
            }
            if (condition == UserLeaveConditionEnum.USER_RETURN) {
                if (ARTVCManager.this.mrtcWakeLock != null) {
                    // Reacquired only if the wake lock was created by initMonitor; with the lock
                    // disabled, both leave and return skip it.
                    ARTVCManager.this.mrtcWakeLock.acquire();
                }
                if (ARTVCManager.this.rtcClient != null) {
                    ARTVCManager.this.rtcClient.reportEventToServer(302, "ACTIVITY_RESUME");
                }
                // restore the send state the user had chosen before leaving
                if (config.stopCameraSendInBackground) {
                    // Searches for the camera entry. If the app never muted or unmuted the camera
                    // through this manager, the loop ends with cameraEnabled true and the camera
                    // is unmuted on return. Example: muteLocalVideo(camera, true) stored
                    // camera=false, so this calls muteLocalVideo(..., !false), which keeps the
                    // camera muted.
                    Iterator it = ARTVCManager.this.publishVideoStatus.entrySet().iterator();
                    // micEnabled starts as true on both paths, so a missing mic entry in
                    // publishAudioStatus means the mic is unmuted on return.
                    micEnabled = true;
                    while (true) {
                        if (it.hasNext()) {
                            Map.Entry entry = (Map.Entry) it.next();
                            if (entry.getKey() == PublishVideoSource.VIDEO_SOURCE_CAMERA) {
                                cameraEnabled = ((Boolean) entry.getValue()).booleanValue();
                                break;
                            }
                        } else {
                            cameraEnabled = true;
                            break;
                        }
                    }
                    if (ARTVCManager.this.rtcClient != null) {
                        ARTVCManager.this.rtcClient.muteLocalVideo(new LocalVideoInfo(), !cameraEnabled);
                    }
                } else {
                    micEnabled = true;
                }
                if (config.stopAudioSendInBackground) {
                    // Same lookup for the mic. Example: muteAllLocalAudio(false) stored mic=true,
                    // so the call below passes !true and unmutes.
                    Iterator audioIt = ARTVCManager.this.publishAudioStatus.entrySet().iterator();
                    while (true) {
                        if (audioIt.hasNext()) {
                            Map.Entry audioEntry = (Map.Entry) audioIt.next();
                            if (audioEntry.getKey() == PublishAudioSource.AUDIO_SOURCE_MIC) {
                                micEnabled = ((Boolean) audioEntry.getValue()).booleanValue();
                                break;
                            }
                        } else {
                            break;
                        }
                    }
                    if (ARTVCManager.this.rtcClient != null) {
                        ARTVCManager.this.rtcClient.muteLocalAudio(new LocalAudioInfo(), !micEnabled);
                    }
                }
            }
        }
    };
    /**
     * A second leave/return listener that drives only the floating window. It runs even without a
     * client or room, and beforeCreateJoinRoom also calls it directly.
     */
    private UserLeaveHintMonitor.APUserLeaveHintListener userLeaveHintFloatingManagerListener = new UserLeaveHintMonitor.APUserLeaveHintListener() {
        @Override
        public void onUserLeaveOrReturn(UserLeaveConditionEnum condition) {
            Log.I("APMFloatingManager", "onUserLeaveOrReturn");
            if (ARTVCManager.this.floatingManager == null) {
                return;
            }
            // Both default to true, so with no floatingWindowEventListener the window opens on
            // every leave and closes on every return.
            boolean shouldResume = true;
            boolean shouldPause = true;
            try {
                if (ARTVCManager.this.floatingWindowEventListener != null) {
                    Log.D(ARTVCManager.TAG, "isInRoom = " + ARTVCManager.this.isInRoom);
                    // Inside a room, the app can turn off the automatic opening by returning false
                    // from willOpenAutomaticly; openFloatingWindow then becomes the way to show
                    // the window.
                    if (!ARTVCManager.this.floatingWindowEventListener.willOpenAutomaticly() && ARTVCManager.this.isInRoom) {
                        shouldPause = false;
                    }
                    if (!ARTVCManager.this.floatingWindowEventListener.willCloseAutomaticly() && ARTVCManager.this.isInRoom) {
                        shouldResume = false;
                    }
                }
            } catch (Exception e) {
                Log.E(ARTVCManager.TAG, e.getMessage());
            }
            if (condition == UserLeaveConditionEnum.USER_RETURN && shouldResume) {
                ARTVCManager.this.floatingManager.onAppResume();
            } else if (condition == UserLeaveConditionEnum.USER_LEAVE && shouldPause) {
                ARTVCManager.this.floatingManager.onAppPause(ARTVCManager.this.floatingWindowEventListener);
            }
        }
    };
    /**
     * The main adapter for client callbacks. Most methods log and forward to eventListener; the
     * ones with extra steps add server reports, room state changes or degradation handling.
     */
    private AlipayRtcClientEventListener clientEventListener = new AlipayRtcClientEventListener() {
        @Override
        public void onBandwidthImportanceChangeNotify(boolean isLowBandwidth, double bandwidth, FeedInfo feedInfo) {
            Log.I(ARTVCManager.TAG, "onBandwidthImportanceChangeNotify");
            if (ARTVCManager.this.eventListener != null) {
                if (ARTVCManager.this.rtcClient != null) {
                    // A missing feedInfo is sent to the server as the text "null", so the report
                    // is still made.
                    String feedId = feedInfo == null ? "null" : feedInfo.feedId;
                    JSONObject json = new JSONObject();
                    json.put("feedId", (Object) ("" + feedId));
                    json.put("bandWidth", (Object) Double.valueOf(bandwidth));
                    // The server gets LowBand_Begin (381) or LowBand_End (382) depending on the
                    // flag; both reports happen only when the app has a listener, since they sit
                    // inside that check.
                    if (isLowBandwidth) {
                        ARTVCManager.this.rtcClient.reportEventToServer(381, "LowBand_Begin", json);
                    } else {
                        ARTVCManager.this.rtcClient.reportEventToServer(382, "LowBand_End", json);
                    }
                }
                ARTVCManager.this.eventListener.onBandwidthImportanceChangeNotify(isLowBandwidth, bandwidth, feedInfo);
            }
        }

        @Override
        public void onCameraPreviewFirstFrame() {
            Log.I(ARTVCManager.TAG, "onCameraPreviewFirstFrame");
            if (ARTVCManager.this.eventListener != null) {
                ARTVCManager.this.eventListener.onCameraPreviewFirstFrame();
            }
        }

        @Override
        public void onCameraPreviewInfo(ARTVCView view) {
            Log.I(ARTVCManager.TAG, "onCameraPreviewInfo");
            if (ARTVCManager.this.eventListener != null) {
                ARTVCManager.this.eventListener.onCameraPreviewInfo(view);
            }
        }

        @Override
        public void onCameraPreviewStop() {
            Log.I(ARTVCManager.TAG, "onCameraPreviewStop");
            if (ARTVCManager.this.eventListener != null) {
                ARTVCManager.this.eventListener.onCameraPreviewStop();
            }
        }

        @Override
        public void onCommonEvent(int eventCode, String eventMsg, Bundle extra) {
            Log.I(ARTVCManager.TAG, "onCommonEvent");
            if (ARTVCManager.this.eventListener != null) {
                ARTVCManager.this.eventListener.onCommonEvent(eventCode, eventMsg, extra);
            }
        }

        @Override
        public void onCurrentOnlineUsers(List<String> users) {
            Log.I(ARTVCManager.TAG, "onCurrentOnlineUsers");
            if (ARTVCManager.this.eventListener != null) {
                ARTVCManager.this.eventListener.onCurrentOnlineUsers(users);
            }
        }

        @Override
        public void onCustomPublishPreviewFirstFrame(PublishVideoSource videoSource) {
            Log.I(ARTVCManager.TAG, "onCustomPublishPreviewInfo");
            if (ARTVCManager.this.eventListener != null) {
                ARTVCManager.this.eventListener.onCustomPublishPreviewFirstFrame(videoSource);
            }
        }

        @Override
        public void onCustomPublishPreviewInfo(PublishVideoSource videoSource, ARTVCView view) {
            Log.I(ARTVCManager.TAG, "onCustomPublishPreviewInfo");
            if (ARTVCManager.this.eventListener != null) {
                ARTVCManager.this.eventListener.onCustomPublishPreviewInfo(videoSource, view);
            }
        }

        @Override
        public void onCustomPublishPreviewStop(PublishVideoSource videoSource) {
            Log.I(ARTVCManager.TAG, "onCustomPublishPreviewInfo");
            if (ARTVCManager.this.eventListener != null) {
                ARTVCManager.this.eventListener.onCustomPublishPreviewStop(videoSource);
            }
        }

        @Override
        public void onEnterRoom(int result) {
            Log.I(ARTVCManager.TAG, "onEnterRoom");
            // The foreground service, the audio-listener hook and the cloud degradation
            // preferences are all applied before the result is checked, so they also run for a
            // failed entry.
            ARTVCManager.this.startServiceForeground();
            ARTVCManager.this.setDefaultAudioListener();
            // Done on every room entry, so cloud values are in degradationPreferenceMap before
            // later PUBLISH_SUCCESS events read it.
            setDegradationCloudPrefer();
            if (ARTVCManager.this.eventListener != null) {
                ARTVCManager.this.eventListener.onEnterRoom(result);
            }
            // Only result 0 marks the room as entered and starts the monitors; any other result
            // reaches the app but leaves isInRoom false.
            if (result == 0) {
                ARTVCManager.this.isInRoom = true;
                ARTVCManager.this.initMonitor();
            }
        }

        @Override
        public void onError(int errorCode, String errorMsg, Bundle extra) {
            Log.I(ARTVCManager.TAG, "onError");
            if (ARTVCManager.this.rtcClient != null) {
                // The server payload is errMsg plus every key from extra, copied as raw Bundle
                // values; an extra key named "errMsg" overwrites the message.
                JSONObject json = new JSONObject();
                json.put("errMsg", (Object) errorMsg);
                if (extra != null) {
                    for (String key : extra.keySet()) {
                        json.put(key, extra.get(key));
                    }
                }
                // Maps codes to server events: -1015 ERROR_OPEN_TRACK, -1014 PHONE_CALL_ON without
                // the payload plus the isPhoneCall flag, -1008 ERROR_OPEN_MIC, -1007
                // ERROR_OPEN_CAMERA, and -106, -105 and -104 to the named permission events. -1005
                // and -1004 get no server report, and any other code goes out as ON_ERROR_DEFAULT
                // with "code" added.
                if (errorCode == -1015) {
                    ARTVCManager.this.rtcClient.reportEventToServer(368, "ERROR_OPEN_TRACK", json);
                } else if (errorCode == -1014) {
                    ARTVCManager.this.rtcClient.reportEventToServer(373, "PHONE_CALL_ON");
                    StatsGlobalReportManager.getInstance().roomReporter.isPhoneCall = true;
                } else if (errorCode != -1008) {
                    if (errorCode != -1007) {
                        if (errorCode != -1005 && errorCode != -1004) {
                            switch (errorCode) {
                                case -106:
                                    ARTVCManager.this.rtcClient.reportEventToServer(365, "ERROR_READ_PHONE_STATE_PERMISSION", json);
                                    break;
                                case -105:
                                    ARTVCManager.this.rtcClient.reportEventToServer(364, "ERROR_MIC_PERMISSION", json);
                                    break;
                                case -104:
                                    ARTVCManager.this.rtcClient.reportEventToServer(363, "ERROR_CAMERA_PERMISSION", json);
                                    break;
                                default:
                                    json.put("code", (Object) Integer.valueOf(errorCode));
                                    ARTVCManager.this.rtcClient.reportEventToServer(ReportEventEnum.ON_ERROR_DEFAULT, true, json);
                                    break;
                            }
                        }
                    } else {
                        ARTVCManager.this.rtcClient.reportEventToServer(366, "ERROR_OPEN_CAMERA", json);
                    }
                } else {
                    ARTVCManager.this.rtcClient.reportEventToServer(ReportEventEnum.ERROR_OPEN_MIC, false, json);
                }
            }
            // The app is notified whether or not a server report was made, and also when no client
            // exists.
            if (ARTVCManager.this.eventListener != null) {
                ARTVCManager.this.eventListener.onError(errorCode, errorMsg, extra);
            }
            // After the app has seen error -115 or -116, the floating window's room state is left
            // as well.
            if (ARTVCManager.this.floatingManager != null && (errorCode == -115 || errorCode == -116)) {
                ARTVCManager.this.floatingManager.leaveRoom();
            }
        }

        @Override
        public void onInviteNotify(InviteInfo inviteInfo) {
            Log.I(ARTVCManager.TAG, "onInviteNotify");
            if (ARTVCManager.this.eventListener != null) {
                ARTVCManager.this.eventListener.onInviteNotify(inviteInfo);
            }
        }

        @Override
        public void onInviteReply(ReplyOfInviteInfo replyOfInviteInfo) {
            Log.I(ARTVCManager.TAG, "onInviteReply");
            if (ARTVCManager.this.eventListener != null) {
                ARTVCManager.this.eventListener.onInviteReply(replyOfInviteInfo);
            }
        }

        @Override
        public void onInviteResponse(String inviteId, int code, String msg) {
            Log.I(ARTVCManager.TAG, "onInviteResponse");
            if (ARTVCManager.this.eventListener != null) {
                ARTVCManager.this.eventListener.onInviteResponse(inviteId, code, msg);
            }
        }

        @Override
        public void onLeaveRoom(int result) {
            // The speaker preference goes back to true so the next room starts on speakerphone;
            // isInRoom is not changed here because leaveRoom already cleared it.
            ARTVCManager.this.isEnableSpeaker = true;
            Log.I(ARTVCManager.TAG, "onLeaveRoom");
            if (ARTVCManager.this.eventListener != null) {
                ARTVCManager.this.eventListener.onLeaveRoom(result);
            }
            // Runs after the app callback; releaseMonitor posts the teardown to the main looper,
            // so it happens asynchronously.
            ARTVCManager.this.releaseMonitor();
        }

        @Override
        public void onMsgReceive(Msg4Receive msg4Receive) {
            Log.I(ARTVCManager.TAG, "onMsgReceive");
            if (ARTVCManager.this.eventListener != null) {
                ARTVCManager.this.eventListener.onMsgReceive(msg4Receive);
            }
        }

        @Override
        public void onMsgSend(int code, String msg, long msgId) {
            Log.I(ARTVCManager.TAG, "onMsgSend");
            if (ARTVCManager.this.eventListener != null) {
                ARTVCManager.this.eventListener.onMsgSend(code, msg, msgId);
            }
        }

        @Override
        public void onParticipantsEnter(List<ParticipantInfo> participants) {
            Log.I(ARTVCManager.TAG, "onParticipantsEnter");
            if (ARTVCManager.this.eventListener != null) {
                ARTVCManager.this.eventListener.onParticipantsEnter(participants);
            }
        }

        @Override
        public void onParticipantsLeave(List<ParticipantLeaveInfo> participants) {
            Log.I(ARTVCManager.TAG, "onParticipantsLeave");
            if (ARTVCManager.this.eventListener != null) {
                ARTVCManager.this.eventListener.onParticipantsLeave(participants);
            }
        }

        @Override
        public void onPublishEvent(PublishConfig publishConfig, PublishEventCode publishEventCode, String eventDetail, FeedInfo feedInfo) {
            Log.I(ARTVCManager.TAG, "onPublishEvent");
            // On success, the cached preference for the published source is pushed to the client.
            // Example: with the defaults, a camera publish applies the BALANCED value and a screen
            // publish applies MAINTAIN_RESOLUTION.
            if (publishEventCode == PublishEventCode.PUBLISH_SUCCESS) {
                Log.I(ARTVCManager.TAG, "auto set pub videoDegradationPreference:" + ARTVCManager.this.degradationPreferenceMap.size());
                Integer preference = ARTVCManager.this.degradationPreferenceMap.get(publishConfig.videoSource);
                Log.I(ARTVCManager.TAG, "auto set pub videoDegradationPreference:" + preference + " videoSource=" + publishConfig.videoSource);
                if (preference != null) {
                    // The debug log turns the int back into a DegradationPreference name by
                    // comparing it with the UNDEFINED, MAINTAIN_FRAMERATE, BALANCED and
                    // MAINTAIN_RESOLUTION values, printing "null" when none matches.
                    Log.W("debug", "设置模式：" + (preference.intValue() == RtpParameters.DegradationPreference.UNDEFINED.value ? RtpParameters.DegradationPreference.UNDEFINED.name : preference.intValue() == RtpParameters.DegradationPreference.MAINTAIN_FRAMERATE.value ? RtpParameters.DegradationPreference.MAINTAIN_FRAMERATE.name : preference.intValue() == RtpParameters.DegradationPreference.BALANCED.value ? RtpParameters.DegradationPreference.BALANCED.name : preference.intValue() == RtpParameters.DegradationPreference.MAINTAIN_RESOLUTION.value ? RtpParameters.DegradationPreference.MAINTAIN_RESOLUTION.name : "null"));
                    ARTVCManager.this.rtcClient.setPublishVideoDegradationPreference(publishConfig.videoSource, preference.intValue());
                }
            }
            // Any publish event with a negative code is also reported to the server as
            // ON_ERROR_DEFAULT with the code and detail.
            if (publishEventCode.getVal() < 0 && ARTVCManager.this.rtcClient != null) {
                JSONObject json = new JSONObject();
                json.put("code", (Object) Integer.valueOf(publishEventCode.getVal()));
                json.put("errMsg", (Object) eventDetail);
                ARTVCManager.this.rtcClient.reportEventToServer(ReportEventEnum.ON_ERROR_DEFAULT, true, json);
            }
            if (ARTVCManager.this.eventListener != null) {
                ARTVCManager.this.eventListener.onPublishEvent(publishConfig, publishEventCode, eventDetail, feedInfo);
            }
        }

        @Override
        public void onPublishNotify(FeedInfo feedInfo) {
            Log.I(ARTVCManager.TAG, "onPublishNotify");
            if (ARTVCManager.this.eventListener != null) {
                ARTVCManager.this.eventListener.onPublishNotify(feedInfo);
            }
        }

        @Override
        public void onRealTimeStatisticInfo(RealTimeStatisticReport realTimeStatisticReport, FeedInfo feedInfo) {
            // Logs the full report and feed at info level on each statistics callback before
            // forwarding them.
            Log.I(ARTVCManager.TAG, "onRealTimeStatisticInfo report=" + realTimeStatisticReport + "\n" + feedInfo);
            if (ARTVCManager.this.eventListener != null) {
                ARTVCManager.this.eventListener.onRealTimeStatisticInfo(realTimeStatisticReport, feedInfo);
            }
        }

        @Override
        public void onRecordFinished(String recordInfo) {
            Log.I(ARTVCManager.TAG, "onRecordFinished");
            if (ARTVCManager.this.eventListener != null) {
                ARTVCManager.this.eventListener.onRecordFinished(recordInfo);
            }
        }

        @Override
        public void onRecordInfo(String recordInfo) {
            Log.I(ARTVCManager.TAG, "onRecordInfo");
            if (ARTVCManager.this.eventListener != null) {
                ARTVCManager.this.eventListener.onRecordInfo(recordInfo);
            }
        }

        @Override
        public void onRemoteViewFirstFrame(FeedInfo feedInfo, ARTVCView view) {
            Log.I(ARTVCManager.TAG, "onRemoteViewFirstFrame");
            if (ARTVCManager.this.eventListener != null) {
                ARTVCManager.this.eventListener.onRemoteViewFirstFrame(feedInfo, view);
            }
        }

        @Override
        public void onRemoteViewStop(FeedInfo feedInfo, ARTVCView view) {
            Log.I(ARTVCManager.TAG, "onRemoteViewStop");
            if (ARTVCManager.this.eventListener != null) {
                ARTVCManager.this.eventListener.onRemoteViewStop(feedInfo, view);
            }
        }

        @Override
        public void onReplyOfInviteNotiry(ReplyOfInviteInfo replyOfInviteInfo) {
            Log.I(ARTVCManager.TAG, "onReplyOfInviteNotify");
            if (ARTVCManager.this.eventListener != null) {
                ARTVCManager.this.eventListener.onReplyOfInviteNotiry(replyOfInviteInfo);
            }
        }

        @Override
        public void onReplyResponse(String replyId, int code, String msg) {
            Log.I(ARTVCManager.TAG, "onReplyResponse");
            if (ARTVCManager.this.eventListener != null) {
                ARTVCManager.this.eventListener.onReplyResponse(replyId, code, msg);
            }
        }

        @Override
        public void onRoomCode(String roomCode) {
            Log.I(ARTVCManager.TAG, "onRoomCode");
            if (ARTVCManager.this.eventListener != null) {
                ARTVCManager.this.eventListener.onRoomCode(roomCode);
            }
        }

        @Override
        public void onRoomInfo(RoomInfo roomInfo) {
            Log.I(ARTVCManager.TAG, "onRoomInfo");
            // Repeats the onEnterRoom setup. The room is marked entered only when roomInfo is
            // non-null, and inRoomE is stamped with the current time even when it is null.
            ARTVCManager.this.startServiceForeground();
            ARTVCManager.this.setDefaultAudioListener();
            setDegradationCloudPrefer();
            if (ARTVCManager.this.eventListener != null) {
                ARTVCManager.this.eventListener.onRoomInfo(roomInfo);
            }
            StatsGlobalReportManager.getInstance().roomReporter.inRoomE = System.currentTimeMillis();
            if (roomInfo != null) {
                StatsGlobalReportManager.getInstance().roomReporter.roomId = roomInfo.roomId;
                ARTVCManager.this.isInRoom = true;
                ARTVCManager.this.initMonitor();
            }
        }

        // Applies the cloud-configured degradation preference to every source the user has not set explicitly.
        private void setDegradationCloudPrefer() {
            RtpParameters.DegradationPreference degradationPreference = null;
            // The config object is registered again on each call, and its camera, screen and
            // custom fields are read right afterwards.
            ConfigManager.getInstance().registerSubConfig(ARTVCManager.this.degradationPreferenceConfig);
            // Visits every PublishVideoSource constant and maps it to the matching cloud field.
            for (PublishVideoSource videoSource : PublishVideoSource.values()) {
                switch (videoSource) {
                    case VIDEO_SOURCE_CAMERA:
                        degradationPreference = ARTVCManager.this.degradationPreferenceConfig.camera;
                        break;
                    case VIDEO_SOURCE_SCREEN:
                        degradationPreference = ARTVCManager.this.degradationPreferenceConfig.screen;
                        break;
                    case VIDEO_SOURCE_CUSTOM:
                        degradationPreference = ARTVCManager.this.degradationPreferenceConfig.custom;
                        break;
                    default:
                        break;
                }
                Boolean userSet = ARTVCManager.this.degradationPreferenceUserMap.get(videoSource);
                // A source is overwritten only when a cloud value exists and the user map holds
                // FALSE for it. Example: cloud camera = MAINTAIN_FRAMERATE and no app call has
                // marked the camera, so the camera entry becomes that value; after
                // setPublishVideoDegradationPreference(camera, ...) the entry is TRUE and the
                // cloud value is ignored.
                if (degradationPreference != null && userSet != null && !userSet.booleanValue()) {
                    ARTVCManager.this.degradationPreferenceMap.put(videoSource, Integer.valueOf(degradationPreference.value));
                }
            }
        }

        @Override
        public void onSnapShotComplete(Bitmap bitmap, FeedInfo feedInfo) {
            if (ARTVCManager.this.eventListener != null) {
                ARTVCManager.this.eventListener.onSnapShotComplete(bitmap, feedInfo);
            }
        }

        @Override
        public void onStatisticDebugInfo(StatisticInfoForDebug statisticInfoForDebug, FeedInfo feedInfo) {
            Log.I(ARTVCManager.TAG, "onStatisticDebugInfo");
            if (ARTVCManager.this.eventListener != null) {
                ARTVCManager.this.eventListener.onStatisticDebugInfo(statisticInfoForDebug, feedInfo);
            }
        }

        @Override
        public void onSubscribeEvent(FeedInfo feedInfo, SubscribeEventCode subscribeEventCode, String eventDetail, ARTVCView view) {
            Log.D(ARTVCManager.TAG, "onSubscribeEvent, feedInfo " + feedInfo + ", eventCode = " + subscribeEventCode + ", eventDetail = " + eventDetail + ", view = " + view);
            // A successful subscribe sets the room reporter's establish status to media stream
            // connected.
            if (subscribeEventCode == SubscribeEventCode.SUBSCRIBE_SUCCESS) {
                StatsGlobalReportManager.getInstance().roomReporter.mrtcCallEstablishStatus = SGRoomReporter.MRTCCallEstablishStatus.MRTCCallEstablishStatusMediaStreamConnected;
            }
            // Negative codes and SUBSCRIBE_DISCONNECT are reported to the server as
            // ON_ERROR_DEFAULT; in both branches the app then receives the event the same way.
            if (subscribeEventCode.getVal() < 0 || subscribeEventCode == SubscribeEventCode.SUBSCRIBE_DISCONNECT) {
                if (ARTVCManager.this.rtcClient != null) {
                    JSONObject json = new JSONObject();
                    json.put("code", (Object) Integer.valueOf(subscribeEventCode.getVal()));
                    json.put("errMsg", (Object) eventDetail);
                    ARTVCManager.this.rtcClient.reportEventToServer(ReportEventEnum.ON_ERROR_DEFAULT, true, json);
                }
                if (ARTVCManager.this.eventListener != null) {
                    ARTVCManager.this.eventListener.onSubscribeEvent(feedInfo, subscribeEventCode, eventDetail, view);
                    return;
                }
                return;
            }
            if (ARTVCManager.this.eventListener != null) {
                ARTVCManager.this.eventListener.onSubscribeEvent(feedInfo, subscribeEventCode, eventDetail, view);
            }
        }

        @Override
        public void onSubscribeNotify(FeedInfo feedInfo, String participantId) {
            Log.I(ARTVCManager.TAG, "onSubscribeNotify");
            if (ARTVCManager.this.eventListener != null) {
                ARTVCManager.this.eventListener.onSubscribeNotify(feedInfo, participantId);
            }
        }

        @Override
        public void onUnpublishEvent(UnpublishConfig unpublishConfig, PublishEventCode publishEventCode, String eventDetail) {
            Log.I(ARTVCManager.TAG, "onUnpublishEvent");
            if (ARTVCManager.this.eventListener != null) {
                ARTVCManager.this.eventListener.onUnpublishEvent(unpublishConfig, publishEventCode, eventDetail);
            }
        }

        @Override
        public void onUnpublishNotify(FeedInfo feedInfo) {
            Log.I(ARTVCManager.TAG, "onUnpublishNotify");
            if (ARTVCManager.this.eventListener != null) {
                ARTVCManager.this.eventListener.onUnpublishNotify(feedInfo);
            }
        }

        @Override
        public void onUnsubscribeEvent(FeedInfo feedInfo, SubscribeEventCode subscribeEventCode, String eventDetail) {
            Log.I(ARTVCManager.TAG, "onUnsubscribeEvent");
            if (ARTVCManager.this.eventListener != null) {
                ARTVCManager.this.eventListener.onUnsubscribeEvent(feedInfo, subscribeEventCode, eventDetail);
            }
        }

        @Override
        public void onUnsubscribeNotify(FeedInfo feedInfo, String participantId) {
            Log.I(ARTVCManager.TAG, "onUnsubscribeNotify");
            if (ARTVCManager.this.eventListener != null) {
                ARTVCManager.this.eventListener.onUnsubscribeNotify(feedInfo, participantId);
            }
        }

        @Override
        public void onUnsubscribeWithHandlerEvent(ArrayList<UnsubscribeFinishListener> listeners) {
            Log.I(ARTVCManager.TAG, "onUnsubscribeWithHandlerEvent");
            if (ARTVCManager.this.eventListener != null) {
                ARTVCManager.this.eventListener.onUnsubscribeWithHandlerEvent(listeners);
            }
        }
    };
    /**
     * Forwards the extended callbacks unchanged; with no listener set through
     * setEventExtendListener they are dropped.
     */
    private AlipayRtcClientEventExtendListener artvcEventExtendListener = new AlipayRtcClientEventExtendListener() {
        @Override
        public void onCustomRawResp(long requestId, int op, JSONObject response) {
            if (ARTVCManager.this.eventExtendListener != null) {
                ARTVCManager.this.eventExtendListener.onCustomRawResp(requestId, op, response);
            }
        }

        @Override
        public void onDatachannelMsg(FeedInfo feedInfo, byte[] data, boolean isBinary, boolean isLocal) {
            if (ARTVCManager.this.eventExtendListener != null) {
                ARTVCManager.this.eventExtendListener.onDatachannelMsg(feedInfo, data, isBinary, isLocal);
            }
        }

        @Override
        public void onLocalReportEvent(ReportEventMsg reportEventMsg) {
            if (ARTVCManager.this.eventExtendListener != null) {
                ARTVCManager.this.eventExtendListener.onLocalReportEvent(reportEventMsg);
            }
        }

        @Override
        public void onVideoSizeChangedTo(int width, int height, ARTVCView view, FeedInfo feedInfo) {
            Log.I(ARTVCManager.TAG, "onVideoSizeChangedTo");
            if (ARTVCManager.this.eventExtendListener != null) {
                ARTVCManager.this.eventExtendListener.onVideoSizeChangedTo(width, height, view, feedInfo);
            }
        }
    };
    private ARTVCManagerFunctionCallback artvcManagerFunctionCallback = new ARTVCManagerFunctionCallback() {
        // Runs the task right away when in foreground, otherwise once the user returns.
        @Override
        public UserLeaveHintMonitor.APUserLeaveHintListener runOnFg(final RunnableWithFgbg task, HandlerWrapper handlerWrapper) {
            Log.D(ARTVCManager.TAG, "runOnFg");
            // Without a handler the task runs on the main looper through mainThreadHandler.
            if (handlerWrapper == null) {
                handlerWrapper = ARTVCManager.this.mainThreadHandler;
            }
            final HandlerWrapper targetHandler = handlerWrapper;
            final Runnable wrappedRunnable = new Runnable() {
                @Override
                public void run() {
                    // The task gets the monitor so it can check the foreground state at the time
                    // it actually runs.
                    task.run(ARTVCManager.this.userLeaveHintMonitor);
                }
            };
            // In the foreground the task is posted at once and null is returned, because no
            // listener was registered.
            if (ARTVCManager.this.userLeaveHintMonitor.isForeground()) {
                Log.D(ARTVCManager.TAG, "isForeground");
                targetHandler.post(wrappedRunnable);
                return null;
            }
            // In the background a one-shot listener waits for USER_RETURN; it ignores USER_LEAVE
            // and is returned so it can be removed before it fires.
            UserLeaveHintMonitor.APUserLeaveHintListener returnListener = new UserLeaveHintMonitor.APUserLeaveHintListener() {
                @Override
                public void onUserLeaveOrReturn(UserLeaveConditionEnum condition) {
                    if (condition == UserLeaveConditionEnum.USER_RETURN) {
                        Log.D(ARTVCManager.TAG, "runOnFg USER_RETURN");
                        // Removes itself before posting, so a later return does not run the task a
                        // second time.
                        ARTVCManager.this.userLeaveHintMonitor.removeListener(this);
                        targetHandler.post(wrappedRunnable);
                    }
                }
            };
            ARTVCManager.this.userLeaveHintMonitor.setListener(returnListener);
            return returnListener;
        }
    };
    /**
     * Started in the constructor, handed to the client and exposed through getClientHandlerThread;
     * clean() does not stop it.
     */
    private HandlerThread clientHandlerThread = null;
    /**
     * Wraps the main looper; initMonitor and releaseMonitor post here, so their work runs in call
     * order on the main thread.
     */
    private HandlerWrapper mainThreadHandler = null;
    /**
     * Set only on the Android 12 and later path of initMonitor and run by
     * onRequestPermissionsResult for request code 1028; clean() drops it.
     */
    private Runnable startAudioManagerRunnable = null;

    public ARTVCManager(ARTVCEventListener eventListener) {
        this.eventListener = eventListener;
        // The thread must be started before initRtcClient below, because the client is built with
        // it.
        HandlerThread handlerThread = new HandlerThread("alipay_rtc_client_thread");
        this.clientHandlerThread = handlerThread;
        handlerThread.start();
        this.mainThreadHandler = new HandlerWrapper(new Handler(Looper.getMainLooper()), null);
        // initLogger creates reportManager, which initRtcClient passes to the client, so it has to
        // run before it.
        initLogger();
        initConfig();
        UserLeaveHintMonitor userLeaveHintMonitor = new UserLeaveHintMonitor();
        this.userLeaveHintMonitor = userLeaveHintMonitor;
        // Two listeners are registered: one for background muting and one for the floating window.
        userLeaveHintMonitor.setListener(this.userLeaveHintListener);
        userLeaveHintMonitor.setListener(this.userLeaveHintFloatingManagerListener);
        resetDegradationPreference();
        Log.I(TAG, TAG);
        // The client is built here with null signal sender, audio manager and CPU monitor;
        // setSignalSender and initMonitor supply these later.
        initRtcClient();
    }

    private void beforeCreateJoinRoom() {
        Log.D(TAG, "beforeCreateJoinRoom");
        UserLeaveHintMonitor userLeaveHintMonitor = this.userLeaveHintMonitor;
        // Create or join in the background gets no new leave event, so the floating-window leave
        // handling is run directly here.
        if (userLeaveHintMonitor != null && !userLeaveHintMonitor.isForeground()) {
            this.userLeaveHintFloatingManagerListener.onUserLeaveOrReturn(UserLeaveConditionEnum.USER_LEAVE);
        }
        UserLeaveHintMonitor userLeaveHintMonitor2 = this.userLeaveHintMonitor;
        if (userLeaveHintMonitor2 != null) {
            // Syncs the client with the current foreground state before the room request goes out.
            this.rtcClient.setUserLeaveReturnCondition(userLeaveHintMonitor2.isForeground() ? UserLeaveConditionEnum.USER_RETURN : UserLeaveConditionEnum.USER_LEAVE);
        }
        // Installs a default reporter when none is set, for example after clean() cleared it
        // through setReportInterface(null).
        if (this.reportManager.getReport() == null) {
            this.reportManager.setReporter(new AlipayReporter());
        }
    }

    private void floatManagerLeaveRoom() {
        // Synchronized on this, like initFloatingManager, so leaving cannot interleave with the
        // creation of the floating manager.
        synchronized (this) {
            FloatingManager floatingManager = this.floatingManager;
            if (floatingManager != null) {
                floatingManager.leaveRoom();
            }
        }
    }

    private void initConfig() {
        Log.I(TAG, "initConfig, inAlipay = false");
        this.configManager = ConfigManager.getInstance();
        // getDebugInfo("ConfigInited") reads this marker back.
        InfoManager.getInstance().put("ConfigInited", "no");
    }

    private void initFloatingManager() {
        synchronized (this) {
            Log.I(TAG, "initFloatingWindowManager.");
            // Uses the current biz keys, so it must run after createRoom or joinRoom has set them,
            // which both do before calling it.
            boolean floatingWindow = ConfigManager.getInstance().getFloatingWindowConfig().getParams(this.currentBizName, this.currentSubBiz).floatingWindow;
            // Created at most once until clean() nulls it, and only when FloatingManager.isOpen
            // accepts the configured flag.
            if (this.floatingManager == null && FloatingManager.isOpen(floatingWindow)) {
                Log.I(TAG, "init floating window");
                this.floatingManager = new FloatingManager(ContextUtility.getContext(), false);
            } else {
                Log.I(TAG, "FloatingManager do not init");
            }
        }
    }

    private void initLogger() {
        this.reportManager = new ReportManager();
        // The log adapter is installed only when ToolSet finds the logger factory class; otherwise
        // Log keeps its current logger.
        if (ToolSet.isLoggerFactoryClassExists()) {
            Log.setLogger(new AlipayLog());
        }
        Log.I(TAG, "initLogger, inAlipay =false, inDragonfly = false, inMpaas = true");
    }

    private void initMonitor() {
        Log.I(TAG, "initMonitor");
        this.mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.I(ARTVCManager.TAG, "initMonitor inner");
                // With no application context the whole monitor setup is skipped, and none of the
                // monitors or the audio manager are created.
                Context context = ContextUtility.getContext();
                if (context != null) {
                    if (InfoManager.getInstance().getBool("lockWhenNear")) {
                        LockWhenNearConfig lockWhenNearConfig = new LockWhenNearConfig();
                        ConfigManager.getInstance().registerSubConfig(lockWhenNearConfig);
                        Log.I(ARTVCManager.TAG, "mrtcWakeLock enable=" + lockWhenNearConfig.enable);
                        if (lockWhenNearConfig.enable) {
                            ARTVCManager.this.mrtcWakeLock = new MrtcWakeLock(context);
                            ARTVCManager.this.mrtcWakeLock.acquire();
                        }
                    }
                    Log.D(ARTVCManager.TAG, "Initializing the audio manager...");
                    ARTVCManager manager = ARTVCManager.this;
                    manager.audioManager = AppRTCAudioManager.create(context, manager.mainThreadHandler);
                    // A client missing at this point is created now, so it is built with the audio
                    // manager that was just made.
                    if (ARTVCManager.this.rtcClient == null) {
                        ARTVCManager.this.initRtcClient();
                    }
                    // On Android 12 and later the audio manager is created here but started only
                    // by the runnable after the permission result arrives; until then no device is
                    // selected.
                    if (ToolSet.isAndroidGE12()) {
                        Log.I(ARTVCManager.TAG, "Build.VERSION.SDK_INT = " + Build.VERSION.SDK_INT + " ,request permission BLUETOOTH_CONNECT");
                        // started from onRequestPermissionsResult once the bluetooth permission is answered
                        ARTVCManager.this.startAudioManagerRunnable = new Runnable() {
                            @Override
                            public void run() {
                                Log.D(ARTVCManager.TAG, "audioManager.start in runnable");
                                if (ARTVCManager.this.audioManager == null) {
                                    return;
                                }
                                // The speaker flag is read when the runnable runs, so an
                                // enableSpeaker call made while waiting for the permission still
                                // takes effect.
                                ARTVCManager.this.audioManager.setExpectedAudioDevice(ARTVCManager.this.isEnableSpeaker ? AppRTCAudioManager.AudioDevice.SPEAKER_PHONE : AppRTCAudioManager.AudioDevice.EARPIECE);
                                ARTVCManager.this.audioManager.start(ARTVCManager.this.audioManagerEvents);
                            }
                        };
                        if (Build.VERSION.SDK_INT >= 31) {
                            ToolSet.requestBtConnectPermission();
                        }
                    } else {
                        Log.D(ARTVCManager.TAG, "audioManager.start directly");
                        ARTVCManager.this.audioManager.setExpectedAudioDevice(ARTVCManager.this.isEnableSpeaker ? AppRTCAudioManager.AudioDevice.SPEAKER_PHONE : AppRTCAudioManager.AudioDevice.EARPIECE);
                        ARTVCManager.this.audioManager.start(ARTVCManager.this.audioManagerEvents);
                    }
                    ARTVCManager.this.interruptMonitor = new InterruptMonitor();
                    ARTVCManager.this.interruptMonitor.setListener(ARTVCManager.this.interruptListener);
                    ARTVCManager.this.interruptMonitor.startMonitor();
                    ARTVCManager manager2 = ARTVCManager.this;
                    manager2.netMonitor = new NetMonitor(context, manager2.netChangeListener);
                    ARTVCManager.this.netMonitor.startMonitor();
                    // The CPU monitor is created only where CpuMonitor.isSupported() is true;
                    // otherwise the client receives null.
                    if (CpuMonitor.isSupported()) {
                        ARTVCManager.this.cpuMonitor = new CpuMonitor(context);
                    }
                    // Holds mutexObject so this cannot interleave with client creation in
                    // initRtcClient on another thread.
                    synchronized (ARTVCManager.this.mutexObject) {
                        if (ARTVCManager.this.rtcClient != null) {
                            ARTVCManager.this.rtcClient.updateMonitor(ARTVCManager.this.audioManager, ARTVCManager.this.cpuMonitor);
                        }
                    }
                }
            }
        });
    }

    private void initRtcClient() {
        Log.I(TAG, "initRtcClient");
        // Returns early when a client already exists, so callers can invoke it without checking
        // first.
        synchronized (this.mutexObject) {
            if (this.rtcClient != null) {
                return;
            }
            // Passes the current signal sender, audio manager and CPU monitor, which are null when
            // called from the constructor.
            this.rtcClient = new AlipayRtcClient(this.signalSender, this.audioManager, this.clientHandlerThread);
            this.rtcClient.setEventListener(this.clientEventListener);
            this.rtcClient.setEventExtendListener(this.artvcEventExtendListener);
            this.rtcClient.setCpuMonitor(this.cpuMonitor);
            this.rtcClient.setReportManager(this.reportManager);
            this.rtcClient.setRemoteUserEventListener(this.remoteUserEventListener);
            this.rtcClient.setManagerFunctionCallback(this.artvcManagerFunctionCallback);
        }
    }

    private void releaseMonitor() {
        Log.I(TAG, "releaseMonitor");
        this.mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.I(ARTVCManager.TAG, "releaseMonitor inner");
                // Runs on the main looper after any initMonitor post that is still queued, so
                // setup and teardown cannot swap order; the CPU monitor is left in place.
                if (ARTVCManager.this.mrtcWakeLock != null) {
                    ARTVCManager.this.mrtcWakeLock.release();
                    ARTVCManager.this.mrtcWakeLock = null;
                }
                if (ARTVCManager.this.audioManager != null) {
                    ARTVCManager.this.audioManager.stop();
                    ARTVCManager.this.audioManager = null;
                }
                if (ARTVCManager.this.interruptMonitor != null) {
                    ARTVCManager.this.interruptMonitor.stopMonitor();
                    ARTVCManager.this.interruptMonitor = null;
                }
                if (ARTVCManager.this.netMonitor != null) {
                    ARTVCManager.this.netMonitor.stopMonitor();
                    ARTVCManager.this.netMonitor = null;
                }
            }
        });
    }

    private void resetDegradationPreference() {
        this.degradationPreferenceMap.clear();
        // Defaults: camera and custom use BALANCED, screen uses MAINTAIN_RESOLUTION, and all three
        // are marked as not set by the user, so cloud config may replace them.
        this.degradationPreferenceMap.put(PublishVideoSource.VIDEO_SOURCE_CAMERA, Integer.valueOf(RtpParameters.DegradationPreference.BALANCED.value));
        this.degradationPreferenceMap.put(PublishVideoSource.VIDEO_SOURCE_CUSTOM, Integer.valueOf(RtpParameters.DegradationPreference.BALANCED.value));
        this.degradationPreferenceMap.put(PublishVideoSource.VIDEO_SOURCE_SCREEN, Integer.valueOf(RtpParameters.DegradationPreference.MAINTAIN_RESOLUTION.value));
        this.degradationPreferenceUserMap.put(PublishVideoSource.VIDEO_SOURCE_CAMERA, Boolean.FALSE);
        this.degradationPreferenceUserMap.put(PublishVideoSource.VIDEO_SOURCE_CUSTOM, Boolean.FALSE);
        this.degradationPreferenceUserMap.put(PublishVideoSource.VIDEO_SOURCE_SCREEN, Boolean.FALSE);
    }

    private void setDefaultAudioListener() {
    }

    private synchronized void startServiceForeground() {
        Log.I(TAG, "startServiceForeground is=" + this.isServiceForegroundCreated + " sdk_int=" + Build.VERSION.SDK_INT);
        // Below API 28 this returns without starting the service or setting the flag.
        if (Build.VERSION.SDK_INT < 28) {
            return;
        }
        // Only when the caller asked for it, and once; clean() stops it.
        Context context = ContextUtility.getContext();
        // enable must be exactly TRUE; a null enable counts as off.
        if (this.isServiceForegroundCreated || !Boolean.TRUE.equals(this.fgServiceParams.enable) || context == null) {
            return;
        }
        Intent intent = new Intent(context, ARTVCForegroundService.class)
                .putExtra(ARTVCForegroundService.EXTRA_TITLE, this.fgServiceParams.title)
                .putExtra(ARTVCForegroundService.EXTRA_TEXT, this.fgServiceParams.text)
                .putExtra(ARTVCForegroundService.EXTRA_CHANNEL_NAME, this.fgServiceParams.notificationChannelName);
        context.startForegroundService(intent);
        this.isServiceForegroundCreated = true;
    }

    private synchronized void stopServiceForeground() {
        Context context = ContextUtility.getContext();
        // The flag is cleared even when there is no context, so a later start can try again.
        if (this.isServiceForegroundCreated && context != null) {
            context.stopService(new Intent(context, ARTVCForegroundService.class));
        }
        this.isServiceForegroundCreated = false;
    }

    /**
     * Synchronized on the manager; the stored value is true for sending and false for muted, and
     * any failure is logged rather than thrown.
     */
    private synchronized void updateMediaStatus(PublishAudioSource audioSource, boolean status) {
        Log.I(TAG, "updateMediaStatus, audioSource = " + audioSource + ", status = " + status);
        try {
            this.publishAudioStatus.put(audioSource, Boolean.valueOf(status));
        } catch (Throwable t) {
            Log.E(TAG, "updateMediaStatus failed, " + t.getMessage());
        }
    }

    private synchronized void updateMediaStatus(String feedId, boolean isVideo, boolean status) {
        Log.I(TAG, "updateMediaStatus, feedId = " + feedId + ", isVideo = " + isVideo + ", status = " + status);
        try {
            if (isVideo) {
                this.subscribeVideoStatus.put(feedId, Boolean.valueOf(status));
            } else {
                this.subscribeAudioStatus.put(feedId, Boolean.valueOf(status));
            }
        } catch (Throwable t) {
            Log.E(TAG, "updateMediaStatus failed, " + t.getMessage());
        }
    }

    private synchronized void updateMediaStatus(PublishVideoSource videoSource, boolean status) {
        Log.I(TAG, "updateMediaStatus, videoSource = " + videoSource + ", status = " + status);
        try {
            this.publishVideoStatus.put(videoSource, Boolean.valueOf(status));
        } catch (Throwable t) {
            Log.E(TAG, "updateMediaStatus failed, " + t.getMessage());
        }
    }

    /**
     * With the check disabled in config, the listener gets an empty result right away on the
     * caller's thread and the client is not involved.
     */
    public void checkRtcEnv(RtcEnvCheckParam rtcEnvCheckParam, RtcEnvCheckListener rtcEnvCheckListener) {
        if (!ConfigManager.getInstance().getRtcEnvCheckConfig().enable) {
            rtcEnvCheckListener.onCheckResult(new RtcEnvCheckResult());
        } else {
            this.rtcClient.checkRtcEnv(rtcEnvCheckParam, rtcEnvCheckListener);
        }
    }

    public void clean() {
        // Dropped first, so a permission result arriving after clean goes to the client instead of
        // starting the audio manager.
        this.startAudioManagerRunnable = null;
        this.floatingWindowEventListener = null;
        Log.I(TAG, "cleanARtcManager");
        this.isEnableSpeaker = true;
        this.fgServiceParams = new FgServiceParams();
        stopServiceForeground();
        ListenerManager.clear();
        AlipayRtcClient alipayRtcClient = this.rtcClient;
        if (alipayRtcClient != null) {
            // The client is cleaned but kept, so later calls reuse it instead of building a new
            // one.
            alipayRtcClient.clean();
        }
        InterruptMonitor interruptMonitor = this.interruptMonitor;
        if (interruptMonitor != null) {
            // Stopped synchronously here; releaseMonitor then finds interruptMonitor null and
            // posts only the wake lock, audio and network teardown.
            interruptMonitor.stopMonitor();
            this.interruptMonitor = null;
        }
        releaseMonitor();
        // The floating manager is dropped without leaveRoom; initFloatingManager creates a new one
        // at the next create or join.
        this.floatingManager = null;
        this.configManager.clean();
        resetDegradationPreference();
        InfoManager.getInstance().clean();
        WebSocketProcessor.cleanWssConfig();
        setReportInterface(null);
        // Resets the monitor to the foreground state, so runOnFg posts at once until a new leave
        // event arrives.
        this.userLeaveHintMonitor.resetForegroud(true);
    }

    public void config(String key, Object value) {
        // Values go straight into InfoManager, which clean() empties; for example initMonitor
        // reads the boolean "lockWhenNear" from there.
        InfoManager.getInstance().put(key, value);
    }

    public void configFgService(FgServiceParams fgServiceParams) {
        if (fgServiceParams == null) {
            fgServiceParams = new FgServiceParams();
        }
        // A null argument restores the defaults; the change takes effect at the next room entry,
        // where startServiceForeground runs.
        this.fgServiceParams = fgServiceParams;
    }

    public void configScreenCaptureService(ScreenCaptureServiceCfg screenCaptureServiceCfg) {
        InfoManager.getInstance().put("ScreenIcon", screenCaptureServiceCfg.icon);
    }

    public void connectToServerIfcould() {
        // Marks the room report as pre-built even when no signal sender exists and nothing is
        // connected.
        StatsGlobalReportManager.getInstance().roomReporter.isPreBuild = 1;
        SignalSender signalSender = this.signalSender;
        if (signalSender != null) {
            signalSender.connect();
        }
    }

    public void createRoom(final CreateRoomParams createRoomParams) {
        Log.I(TAG, "createRoom");
        // Creates the client first if needed, so createRoom works without an earlier preview or
        // configuration call.
        if (this.rtcClient == null) {
            initRtcClient();
        }
        StatsGlobalReportManager.getInstance().roomReporter.roomUid = createRoomParams.uid;
        StatsGlobalReportManager.getInstance().roomReporter.isJoin = false;
        StatsGlobalReportManager.getInstance().roomReporter.bizname = createRoomParams.bizName;
        StatsGlobalReportManager.getInstance().roomReporter.subbiz = createRoomParams.subBiz;
        StatsGlobalReportManager.getInstance().roomReporter.inRoomB = System.currentTimeMillis();
        // The biz keys are stored before initFloatingManager, which reads them.
        if (createRoomParams != null) {
            this.currentBizName = createRoomParams.bizName;
            this.currentSubBiz = createRoomParams.subBiz;
        }
        initFloatingManager();
        FloatingManager floatingManager = this.floatingManager;
        if (floatingManager != null) {
            // With a floating manager, the room request is sent from onCheckEnd after its
            // permission check, not directly from this method.
            floatingManager.createOrJoinRoom(new FloatingManager.OnFloatingPermissionCheckListener() {
                @Override
                public void onCheckEnd() {
                    ARTVCManager.this.beforeCreateJoinRoom();
                    ARTVCManager.this.rtcClient.createRoom(createRoomParams);
                }
            }, ContextUtility.getContext());
        } else {
            beforeCreateJoinRoom();
            this.rtcClient.createRoom(createRoomParams);
        }
    }

    public String getCurrentBizName() {
        return this.currentBizName;
    }

    public String getCurrentSubBiz() {
        return this.currentSubBiz;
    }

    public List<ParticipantInfo> getRemoteUsers() {
        Log.I(TAG, "getRemoteUsers");
        AlipayRtcClient alipayRtcClient = this.rtcClient;
        if (alipayRtcClient != null) {
            return alipayRtcClient.getRemoteParticipants();
        }
        return null;
    }

    public String invite(InviteParams inviteParams) {
        Log.I(TAG, "invite");
        if (this.rtcClient == null) {
            initRtcClient();
        }
        return this.rtcClient.invite(inviteParams);
    }

    public void joinCode(String code) {
        Log.I(TAG, "joinCode");
        AlipayRtcClient alipayRtcClient = this.rtcClient;
        if (alipayRtcClient != null) {
            alipayRtcClient.joinCode(code);
        }
    }

    public void joinRoom(final JoinRoomParams joinRoomParams) {
        Log.I(TAG, "joinRoom");
        if (this.rtcClient == null) {
            initRtcClient();
        }
        // Same flow as createRoom, but roomId is recorded and isJoin is true.
        StatsGlobalReportManager.getInstance().roomReporter.roomUid = joinRoomParams.uid;
        StatsGlobalReportManager.getInstance().roomReporter.roomId = joinRoomParams.roomId;
        StatsGlobalReportManager.getInstance().roomReporter.isJoin = true;
        StatsGlobalReportManager.getInstance().roomReporter.bizname = joinRoomParams.bizName;
        StatsGlobalReportManager.getInstance().roomReporter.subbiz = joinRoomParams.subBiz;
        StatsGlobalReportManager.getInstance().roomReporter.inRoomB = System.currentTimeMillis();
        if (joinRoomParams != null) {
            this.currentBizName = joinRoomParams.bizName;
            this.currentSubBiz = joinRoomParams.subBiz;
        }
        initFloatingManager();
        FloatingManager floatingManager = this.floatingManager;
        if (floatingManager != null) {
            floatingManager.createOrJoinRoom(new FloatingManager.OnFloatingPermissionCheckListener() {
                @Override
                public void onCheckEnd() {
                    ARTVCManager.this.beforeCreateJoinRoom();
                    ARTVCManager.this.rtcClient.joinRoom(joinRoomParams);
                }
            }, ContextUtility.getContext());
        } else {
            beforeCreateJoinRoom();
            this.rtcClient.joinRoom(joinRoomParams);
        }
    }

    public void leaveRoom() {
        Log.I(TAG, "leaveRoom");
        // The floating window leaves first, then the client. isInRoom is cleared at once, before
        // onLeaveRoom arrives and releases the monitors.
        floatManagerLeaveRoom();
        AlipayRtcClient alipayRtcClient = this.rtcClient;
        if (alipayRtcClient != null) {
            alipayRtcClient.leaveRoom();
        }
        this.isInRoom = false;
    }

    public void muteAllLocalAudio(boolean mute) {
        Log.I(TAG, "muteAllLocalAudio");
        AlipayRtcClient alipayRtcClient = this.rtcClient;
        // The mic state is recorded only when a client exists; muting all audio is stored as
        // mic=false for the return-from-background restore.
        if (alipayRtcClient != null) {
            alipayRtcClient.muteAllLocalAudio(mute);
            updateMediaStatus(PublishAudioSource.AUDIO_SOURCE_MIC, !mute);
        }
    }

    public void muteAllLocalVideo(boolean mute) {
        Log.I(TAG, "muteAllLocalVideo");
        AlipayRtcClient alipayRtcClient = this.rtcClient;
        if (alipayRtcClient != null) {
            // Recorded as the camera entry, even though all local video sources were muted.
            alipayRtcClient.muteAllLocalVideo(mute);
            updateMediaStatus(PublishVideoSource.VIDEO_SOURCE_CAMERA, !mute);
        }
    }

    public void muteAllRemoteAudio(boolean mute) {
        Log.I(TAG, "muteAllRemoteAudio");
        AlipayRtcClient alipayRtcClient = this.rtcClient;
        if (alipayRtcClient != null) {
            alipayRtcClient.muteAllRemoteAudio(mute);
        }
    }

    public void muteAllRemoteVideo(boolean mute) {
        Log.I(TAG, "muteAllRemoteVideo");
        AlipayRtcClient alipayRtcClient = this.rtcClient;
        if (alipayRtcClient != null) {
            alipayRtcClient.muteAllRemoteVideo(mute);
        }
    }

    public void muteLocalAudio(LocalAudioInfo localAudioInfo, boolean mute) {
        Log.I(TAG, "muteLocalAudio");
        AlipayRtcClient alipayRtcClient = this.rtcClient;
        if (alipayRtcClient != null) {
            alipayRtcClient.muteLocalAudio(localAudioInfo, mute);
            // Only the mic source is remembered; other audio sources are forwarded but are not
            // restored after the background mute.
            if (localAudioInfo.audioSource == PublishAudioSource.AUDIO_SOURCE_MIC) {
                updateMediaStatus(localAudioInfo.audioSource, !mute);
            }
        }
    }

    public void muteLocalVideo(LocalVideoInfo localVideoInfo, boolean mute) {
        Log.I(TAG, "muteLocalVideo");
        AlipayRtcClient alipayRtcClient = this.rtcClient;
        if (alipayRtcClient != null) {
            alipayRtcClient.muteLocalVideo(localVideoInfo, mute);
            // Only the camera source is remembered, for the same restore logic as the mic.
            if (localVideoInfo.videoSource == PublishVideoSource.VIDEO_SOURCE_CAMERA) {
                updateMediaStatus(localVideoInfo.videoSource, !mute);
            }
        }
    }

    /**
     * Remote mutes are forwarded only and are not recorded in subscribeAudioStatus or
     * subscribeVideoStatus.
     */
    public void muteRemoteAudio(RemoteAudioInfo remoteAudioInfo, boolean mute) {
        Log.I(TAG, "muteRemoteAudio");
        AlipayRtcClient alipayRtcClient = this.rtcClient;
        if (alipayRtcClient != null) {
            alipayRtcClient.muteRemoteAudio(remoteAudioInfo, mute);
        }
    }

    public void muteRemoteVideo(RemoteVideoInfo remoteVideoInfo, boolean mute) {
        Log.I(TAG, "muteRemoteVideo");
        AlipayRtcClient alipayRtcClient = this.rtcClient;
        if (alipayRtcClient != null) {
            alipayRtcClient.muteRemoteVideo(remoteVideoInfo, mute);
        }
    }

    public void publish(PublishConfig publishConfig) {
        Log.I(TAG, "publish");
        AlipayRtcClient alipayRtcClient = this.rtcClient;
        if (alipayRtcClient != null) {
            // A later PUBLISH_SUCCESS for this config makes onPublishEvent apply the cached
            // degradation preference for its video source.
            alipayRtcClient.publish(publishConfig);
        }
    }

    public void pushCustomVideoData(byte[] data, int width, int height, int rotation) {
        // Logs every pushed frame at info level, printing the byte length or null when data is
        // null.
        Log.I(TAG, "pushCustomVideoData, bytes = " + data + " bytes.len=" + (data != null ? Integer.valueOf(data.length) : null) + ", width = " + width + ", height = " + height + ", rotation = " + rotation);
        AlipayRtcClient alipayRtcClient = this.rtcClient;
        if (alipayRtcClient != null) {
            alipayRtcClient.pushCustomVideoData(data, width, height, rotation);
        }
    }

    public AlipayRtcMeidaInfo getMeidaInfo(PublishVideoSource publishVideoSource) {
        return this.rtcClient.getMeidaInfo(publishVideoSource);
    }

    public HandlerThread getClientHandlerThread() {
        return this.clientHandlerThread;
    }

    public void snapshot(FeedInfo feedInfo) {
        Log.I(TAG, "snapshot");
        AlipayRtcClient alipayRtcClient = this.rtcClient;
        if (alipayRtcClient != null) {
            alipayRtcClient.snapshot(feedInfo);
        }
    }

    public void startCameraPreview() {
        Log.I(TAG, "startCameraPreview");
        if (this.rtcClient == null) {
            initRtcClient();
        }
        this.rtcClient.startCameraPreview();
    }

    public void stopPreview() {
        Log.I(TAG, "stopPreview");
        AlipayRtcClient alipayRtcClient = this.rtcClient;
        if (alipayRtcClient != null) {
            alipayRtcClient.stopPreview();
        }
    }

    public void switchCamera() {
        Log.I(TAG, "switchCamera");
        AlipayRtcClient alipayRtcClient = this.rtcClient;
        if (alipayRtcClient != null) {
            alipayRtcClient.switchCamera();
        }
    }

    public void setEnableFrontMirror(boolean enable) {
        AlipayRtcClient alipayRtcClient = this.rtcClient;
        if (alipayRtcClient != null) {
            alipayRtcClient.setEnableFrontMirror(enable);
        }
    }

    public void setBackCameraDefault(boolean backCameraDefault) {
        Log.I(TAG, "setBackCameraDefault");
        // Creates the client if needed, so the back-camera default can be set before any room
        // exists.
        if (this.rtcClient == null) {
            initRtcClient();
        }
        AlipayRtcClient alipayRtcClient = this.rtcClient;
        if (alipayRtcClient != null) {
            alipayRtcClient.setBackCameraDefault(backCameraDefault);
        }
    }

    public void setAudioListener(com.alipay.mobile.artvc.client.AudioListener audioListener) {
        // Only one audio listener is kept: the previous one gets onRemove and is unregistered
        // before the new one is stored under the AudioListener class name.
        removeAlipayRtcEngineAudioListener();
        ListenerManager.registListenerByName(com.alipay.mobile.artvc.client.AudioListener.class.getName(), audioListener);
    }

    public void setSignalSender(SignalSender signalSender) {
        Log.I(TAG, "setSignalSender input=" + signalSender);
        SignalSender signalSender2 = this.signalSender;
        // Three cases. An existing sender with the same input address is kept, the argument is
        // ignored and the old sender is wired again. A different address disconnects and closes
        // the old one and adopts the new. No existing sender, or one with a null address, adopts
        // the new one. Example: old and new both at address A means the old object stays in use.
        if (signalSender2 != null && signalSender2.getInputServerAddr() != null) {
            if (this.signalSender.getInputServerAddr().equals(signalSender.getInputServerAddr())) {
                Log.I(TAG, "signalSender use old");
                initSignalSender();
                return;
            }
            Log.I(TAG, "signalSender use input ,clean old");
            this.signalSender.disconnect();
            this.signalSender.close();
            this.signalSender = signalSender;
            initSignalSender();
            return;
        }
        Log.I(TAG, "signalSender use input");
        this.signalSender = signalSender;
        initSignalSender();
    }

    public void setSubscribeVolume(FeedInfo feedInfo, int volume) {
        // Forwarded directly; there is no lazy client creation here.
        this.rtcClient.setSubscribeVolume(feedInfo, volume);
    }

    public void setMicSdkVolume(int volume) {
        AlipayRtcClient alipayRtcClient = this.rtcClient;
        if (alipayRtcClient != null) {
            alipayRtcClient.setMicSdkVolume(volume);
        }
    }

    public void setAutoPublishConfig(PublishConfig publishConfig) {
        Log.I(TAG, "setAutoPublishConfig");
        // Creates the client if needed, so the auto-publish config can be stored before joining.
        if (this.rtcClient == null) {
            initRtcClient();
        }
        AlipayRtcClient alipayRtcClient = this.rtcClient;
        if (alipayRtcClient != null) {
            alipayRtcClient.setAutoPublishConfig(publishConfig);
        }
    }

    public void setAutoPublishSubscribe(boolean autoPublish, boolean autoSubscribe) {
        Log.I(TAG, "setAutoPublishSubscribe");
        // Creates the client if needed, so both auto flags are in place before the room request.
        if (this.rtcClient == null) {
            initRtcClient();
        }
        AlipayRtcClient alipayRtcClient = this.rtcClient;
        if (alipayRtcClient != null) {
            alipayRtcClient.setAutoPubSub(autoPublish, autoSubscribe);
        }
    }

    public void removeAlipayRtcEngineAudioListener() {
        com.alipay.mobile.artvc.client.AudioListener audioListener = (com.alipay.mobile.artvc.client.AudioListener) ListenerManager.getListenerByName(com.alipay.mobile.artvc.client.AudioListener.class.getName());
        if (audioListener != null) {
            // Errors from onRemove are logged, and the listener is unregistered anyway.
            try {
                audioListener.onRemove();
            } catch (Exception e) {
                Log.E(TAG, "audioListener.onRemove:" + e.getMessage());
                e.printStackTrace();
            }
            setDefaultAudioListener();
            ListenerManager.unregistListenerByName(com.alipay.mobile.artvc.client.AudioListener.class.getName());
        }
    }

    public void enableSpeaker(boolean isEnableSpeaker) {
        Log.I(TAG, "enableSpeaker");
        // Stored even without a client, so an audio manager started later picks the matching
        // device.
        this.isEnableSpeaker = isEnableSpeaker;
        AlipayRtcClient alipayRtcClient = this.rtcClient;
        if (alipayRtcClient != null) {
            alipayRtcClient.enalbeSpeaker(isEnableSpeaker);
        }
    }

    public void enableVideoSend(LocalVideoInfo localVideoInfo, boolean enable) {
        AlipayRtcClient alipayRtcClient = this.rtcClient;
        if (alipayRtcClient != null) {
            alipayRtcClient.enableVideoSend(localVideoInfo, enable);
        }
    }

    public int getPublishVideoDegradationPreference(PublishVideoSource publishVideoSource) {
        int value = RtpParameters.DegradationPreference.UNDEFINED.value;
        Integer cached = this.degradationPreferenceMap.get(publishVideoSource);
        AlipayRtcClient alipayRtcClient = this.rtcClient;
        // The client's value wins unless it is UNDEFINED. Example: the client reports UNDEFINED
        // and the camera cache holds BALANCED, so BALANCED is returned; with no client and no
        // cache entry, UNDEFINED is returned.
        if (alipayRtcClient != null) {
            value = alipayRtcClient.getPublishVideoDegradationPreference(publishVideoSource);
        }
        // fall back to the cached value when the client has none
        if (value == RtpParameters.DegradationPreference.UNDEFINED.value && cached != null) {
            value = cached.intValue();
        }
        Log.D(TAG, "getPVideoDegradationPreference:ret=" + value + " cache=" + cached);
        return value;
    }

    public void setPublishVideoDegradationPreference(PublishVideoSource publishVideoSource, int preference) {
        // Cached and marked as set by the user, so the value is applied again on the next
        // PUBLISH_SUCCESS and cloud config will not replace it.
        this.degradationPreferenceMap.put(publishVideoSource, Integer.valueOf(preference));
        this.degradationPreferenceUserMap.put(publishVideoSource, Boolean.TRUE);
        AlipayRtcClient alipayRtcClient = this.rtcClient;
        if (alipayRtcClient != null) {
            alipayRtcClient.setPublishVideoDegradationPreference(publishVideoSource, preference);
        }
    }

    public boolean setRemoteAudioListener(AlipayRtcEngineAudioTrackListener audioTrackListener, FeedInfo feedInfo) {
        return this.rtcClient.setRemoteAudioListener(audioTrackListener, feedInfo);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.I(TAG, "onActivityResult, requestCode = " + requestCode + ", resultCode = " + resultCode + ", data = " + intent);
        AlipayRtcClient alipayRtcClient = this.rtcClient;
        if (alipayRtcClient != null) {
            alipayRtcClient.onActivityResult(requestCode, resultCode, intent);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        String firstResult;
        // The log shows the first grant result, or "null" for a null array and "[I@..." style text
        // for an empty one.
        if (grantResults != null && grantResults.length != 0) {
            firstResult = "" + grantResults[0];
        } else {
            firstResult = "" + grantResults;
        }
        Log.D(TAG, "onRequestPermissionsResult: " + requestCode + " grantResults=" + firstResult);
        // Request code 1028 with a pending runnable starts the audio manager and is not passed to
        // the client; all other results go to the client.
        if (requestCode == 1028 && this.startAudioManagerRunnable != null) {
            Log.D(TAG, "bluetooth_connect = " + firstResult);
            this.startAudioManagerRunnable.run();
            return;
        }
        AlipayRtcClient alipayRtcClient = this.rtcClient;
        if (alipayRtcClient != null) {
            alipayRtcClient.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void onUserLeaveOrReturn(int condition) {
        if (this.userLeaveHintMonitor == null) {
            return;
        }
        // The int is converted with valueOfInt; an unknown value is logged and ignored.
        UserLeaveConditionEnum conditionEnum = UserLeaveConditionEnum.valueOfInt(condition);
        if (conditionEnum == null) {
            Log.W(TAG, "onUserLeaveOrReturn invalid argument:" + condition);
            return;
        }
        // Handed to userLeaveHintMonitor, where the constructor's two listeners and any pending
        // runOnFg listener were registered.
        this.userLeaveHintMonitor.onUserLeaveOrRetrun(conditionEnum);
    }

    public void doRegister(DeviceRegisterReq deviceRegisterReq) {
        Log.I(TAG, "doRegister");
        // Creates the client if needed before sending the registration request.
        if (this.rtcClient == null) {
            initRtcClient();
        }
        this.rtcClient.doRegister(deviceRegisterReq);
    }

    public void replyInvite(ReplyOfInviteParam replyOfInviteParam) {
        Log.I(TAG, "replyInvite");
        // Creates the client if needed, so an invite can be answered outside a room.
        if (this.rtcClient == null) {
            initRtcClient();
        }
        this.rtcClient.replyInvite(replyOfInviteParam);
    }

    public void setAlipayRtcOptions(AlipayRtcOptions alipayRtcOptions) {
        AlipayRtcClient alipayRtcClient = this.rtcClient;
        // Without a client the options and biz keys are both ignored; with one, the keys are
        // updated for later config lookups.
        if (alipayRtcClient != null) {
            alipayRtcClient.setAlipayRtcOptions(alipayRtcOptions);
            if (alipayRtcOptions != null) {
                this.currentBizName = alipayRtcOptions.bizName;
                this.currentSubBiz = alipayRtcOptions.subBiz;
            }
        }
    }

    public void unpublish(UnpublishConfig unpublishConfig, UnpublishFinishListener unpublishFinishListener) {
        Log.I(TAG, "unpublish");
        AlipayRtcClient alipayRtcClient = this.rtcClient;
        if (alipayRtcClient != null) {
            alipayRtcClient.unpublish(unpublishConfig, unpublishFinishListener);
        }
    }

    public void subscribe(SubscribeConfig subscribeConfig) {
        Log.I(TAG, "subscribe");
        AlipayRtcClient alipayRtcClient = this.rtcClient;
        if (alipayRtcClient != null) {
            alipayRtcClient.subscribe(subscribeConfig);
        }
    }

    public void unsubscribe(UnsubscribeConfig unsubscribeConfig, UnsubscribeFinishListener unsubscribeFinishListener) {
        Log.I(TAG, "unsubscribe with listener");
        AlipayRtcClient alipayRtcClient = this.rtcClient;
        if (alipayRtcClient != null) {
            alipayRtcClient.unsubscribe(unsubscribeConfig, unsubscribeFinishListener);
        }
    }

    public void changeFocusMode(String focusMode) {
        AlipayRtcClient alipayRtcClient = this.rtcClient;
        if (alipayRtcClient != null) {
            alipayRtcClient.changeFocusMode(focusMode);
        }
    }

    public void closeFloatingWindow() {
        try {
            FloatingManager floatingManager = this.floatingManager;
            if (floatingManager != null) {
                // Uses the same onAppResume path as the automatic close when the app returns.
                floatingManager.onAppResume();
            }
        } catch (Exception e) {
            Log.W(TAG, e.getMessage());
        }
    }

    public String getDebugInfo(String key) {
        // Each key reads one stored value and is returned as text; any other key returns an empty
        // string.
        if (key.equals("ConfigInited")) {
            return InfoManager.getInstance().getString("ConfigInited");
        }
        if (key.equals("isMute")) {
            return "" + WebRtcAudioRecord.isMicrophoneMute();
        } else if (key.equals("useBloxRender")) {
            return "" + ConfigManager.getInstance().getBloxExperiment().getParams(this.currentBizName, this.currentSubBiz).enable;
        } else if (key.equals("grayV")) {
            return InfoManager.getInstance().getString("grayV");
        } else {
            if (key.equals("grayParse")) {
                return InfoManager.getInstance().getString("grayParse");
            }
            return "";
        }
    }

    public void setAutoSubscribeConfig(SubscribeConfig subscribeConfig) {
        Log.I(TAG, "setAutoSubscribeConfig");
        // Creates the client if needed, so auto-subscribe settings can be stored before joining.
        if (this.rtcClient == null) {
            initRtcClient();
        }
        AlipayRtcClient alipayRtcClient = this.rtcClient;
        if (alipayRtcClient != null) {
            alipayRtcClient.setAutoSubscribeConfig(subscribeConfig);
        }
    }

    public void setBackgroundImage(FeedInfo feedInfo, Bitmap bitmap) {
        AlipayRtcClient alipayRtcClient = this.rtcClient;
        if (alipayRtcClient != null) {
            alipayRtcClient.setBackgroundImage(feedInfo, bitmap);
        }
    }

    public void setBackgroundReplaceColor(FeedInfo feedInfo, int color) {
        AlipayRtcClient alipayRtcClient = this.rtcClient;
        if (alipayRtcClient != null) {
            alipayRtcClient.setBackgroundReplaceColor(feedInfo, color);
        }
    }

    public void setBeautyLevel(FeedInfo feedInfo, float level) {
        AlipayRtcClient alipayRtcClient = this.rtcClient;
        if (alipayRtcClient != null) {
            alipayRtcClient.setBeautyLevel(feedInfo, level);
        }
    }

    public void setCameraCapturePlugin(ArtvcViewPluginFactory artvcViewPluginFactory) {
        // Forwarded directly; there is no lazy client creation here.
        this.rtcClient.setCameraCapturePlugin(artvcViewPluginFactory);
    }

    public void setEventExtendListener(ARTVCEventExtendListener eventExtendListener) {
        // Read on each extended event, so it can be set or replaced at any time.
        this.eventExtendListener = eventExtendListener;
    }

    public void setFloatingWindowOnclickListener(FloatingWindowEventListener floatingWindowEventListener) {
        // Consulted by the floating-window listener and passed to onAppPause; clean() clears it.
        this.floatingWindowEventListener = floatingWindowEventListener;
    }

    public void setLocalBackgroundColor(PublishVideoSource publishVideoSource, int color) {
        AlipayRtcClient alipayRtcClient = this.rtcClient;
        if (alipayRtcClient != null) {
            alipayRtcClient.setLocalBackgroundColor(publishVideoSource, color);
        }
    }

    public void setLocalBackgroundImage(PublishVideoSource publishVideoSource, Bitmap bitmap) {
        AlipayRtcClient alipayRtcClient = this.rtcClient;
        if (alipayRtcClient != null) {
            alipayRtcClient.setLocalBackgroundImage(publishVideoSource, bitmap);
        }
    }

    public void setLocalSmoothing(PublishVideoSource publishVideoSource, float smoothing) {
        AlipayRtcClient alipayRtcClient = this.rtcClient;
        if (alipayRtcClient != null) {
            alipayRtcClient.setLocalSmoothing(publishVideoSource, smoothing);
        }
    }

    public void setRemoteUserEventListener(RemoteUserEventListener remoteUserEventListener) {
        Log.I(TAG, "setRemoteUserEventListener");
        // Stored for clients created later and also pushed to the current one.
        this.remoteUserEventListener = remoteUserEventListener;
        AlipayRtcClient alipayRtcClient = this.rtcClient;
        if (alipayRtcClient != null) {
            alipayRtcClient.setRemoteUserEventListener(remoteUserEventListener);
        }
    }

    public void setReportInterface(ReportInterface reportInterface) {
        Log.I(TAG, "setReportInterface");
        ReportManager reportManager = this.reportManager;
        if (reportManager != null) {
            // A null reporter clears the current one; beforeCreateJoinRoom then installs a default
            // reporter at the next create or join.
            reportManager.setReporter(reportInterface);
        }
    }

    public void setSmoothing(FeedInfo feedInfo, float smoothing) {
        AlipayRtcClient alipayRtcClient = this.rtcClient;
        if (alipayRtcClient != null) {
            alipayRtcClient.setSmoothing(feedInfo, smoothing);
        }
    }

    public boolean isAutoPublish() {
        Log.I(TAG, "isAutoPublish");
        AlipayRtcClient alipayRtcClient = this.rtcClient;
        // Returns false without a client; isAutoSubscribe, isPreviewStarted and
        // isVirtualBackgroundSupported below follow the same rule.
        if (alipayRtcClient != null) {
            return alipayRtcClient.isAutoPublish();
        }
        return false;
    }

    public boolean isAutoSubscribe() {
        Log.I(TAG, "isAutoSubscribe");
        AlipayRtcClient alipayRtcClient = this.rtcClient;
        if (alipayRtcClient != null) {
            return alipayRtcClient.isAutoSubscribe();
        }
        return false;
    }

    public boolean isPreviewStarted(PublishVideoSource publishVideoSource) {
        Log.I(TAG, "isPreviewStarted");
        AlipayRtcClient alipayRtcClient = this.rtcClient;
        if (alipayRtcClient != null) {
            return alipayRtcClient.isPreviewStarted(publishVideoSource);
        }
        return false;
    }

    public boolean isVirtualBackgroundSupported(FeedInfo feedInfo) {
        AlipayRtcClient alipayRtcClient = this.rtcClient;
        if (alipayRtcClient != null) {
            return alipayRtcClient.isVirtualBackgroundSupported(feedInfo);
        }
        return false;
    }

    public void unpublish(UnpublishConfig unpublishConfig) {
        Log.I(TAG, "unpublish");
        AlipayRtcClient alipayRtcClient = this.rtcClient;
        if (alipayRtcClient != null) {
            alipayRtcClient.unpublish(unpublishConfig);
        }
    }

    public void unsubscribe(UnsubscribeConfig unsubscribeConfig) {
        Log.I(TAG, "unsubscribe");
        AlipayRtcClient alipayRtcClient = this.rtcClient;
        if (alipayRtcClient != null) {
            alipayRtcClient.unsubscribe(unsubscribeConfig);
        }
    }

    public PublishConfig getCurrentAutoPublishConfig() {
        Log.I(TAG, "getCurrentAutoPublishConfig");
        AlipayRtcClient alipayRtcClient = this.rtcClient;
        if (alipayRtcClient != null) {
            // Returns null when no client exists.
            return alipayRtcClient.getCurrentAutoPublishConfig();
        }
        return null;
    }

    public void updateVideoProfile(VideoProfile videoProfile, int maxBitrate, PublishVideoSource publishVideoSource) {
        Log.I(TAG, "updateVideoProfile, videoProfile = " + videoProfile + ", maxBitrate = " + maxBitrate);
        AlipayRtcClient alipayRtcClient = this.rtcClient;
        if (alipayRtcClient != null) {
            alipayRtcClient.updateVideoProfile(videoProfile, maxBitrate, publishVideoSource);
        }
    }

    public ResultType sendMessageWithDataChannel(Msg4SendDc msg4SendDc, PublishVideoSource publishVideoSource) {
        // Forwarded directly; there is no lazy client creation here.
        return this.rtcClient.sendMessageWithDataChannel(msg4SendDc, publishVideoSource);
    }

    public ResultType sendMessageWithDataChannel(Msg4SendDc msg4SendDc, FeedInfo feedInfo) {
        return this.rtcClient.sendMessageWithDataChannel(msg4SendDc, feedInfo);
    }

    public Long customRawRequest(int op, JSONObject request) {
        Log.D(TAG, "customRawRequest op=" + op);
        // Called without a null check, which is fine because initRtcClient returns early when the
        // client exists.
        initRtcClient();
        return this.rtcClient.customRawRequest(op, request);
    }

    public void openFloatingWindow() {
        // When config does not allow a floating manager, the call below fails and the exception is
        // caught and logged.
        initFloatingManager();
        try {
            this.floatingManager.onAppPause(this.floatingWindowEventListener);
        } catch (Exception e) {
            Log.W(TAG, e.getMessage());
        }
    }

    public void sendMessage(Msg4Send msg4Send) {
        Log.I(TAG, "sendMessage, " + msg4Send);
        AlipayRtcClient alipayRtcClient = this.rtcClient;
        if (alipayRtcClient != null) {
            alipayRtcClient.sendMessage(msg4Send);
        }
    }

    private void initSignalSender() {
        Log.D(TAG, "initSignalSender rtcClient=" + this.rtcClient + ",signalSender=" + this.signalSender);
        // The sender shares this manager's reportManager; the client gets the sender so later
        // signalling goes through it.
        ReportManager reportManager = this.reportManager;
        if (reportManager != null) {
            this.signalSender.setReportManager(reportManager);
        }
        AlipayRtcClient alipayRtcClient = this.rtcClient;
        if (alipayRtcClient != null) {
            alipayRtcClient.updateSignalSender(this.signalSender);
        }
    }
}
