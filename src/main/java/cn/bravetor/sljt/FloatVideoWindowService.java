/*
 * Runs a video consultation over the RTC engine as a foreground service and shows a draggable
 * floating preview window over other apps. onCreate posts the notification, starts the engine's
 * event thread and starts the camera preview. onStartCommand reads the call settings from intent
 * extras, builds the publish configuration, and then joins the room named in the intent or creates
 * a new one. Engine callbacks update shared state (peer, views, room id and token), much of it
 * through runnables posted to the main-thread handler; they also report events to MpassRtcPlugin
 * and push view changes to callViewUpdateInterface. A bound client reaches the service through
 * MyBinder and calls startFloat and endFloat. onDestroy leaves the room and tears down the engine,
 * the event thread and the window.
 */
package cn.bravetor.sljt;

import static android.content.ContentValues.TAG;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import cn.sl.mpass_rtc_plugin.MpassRtcPlugin;

import com.alipay.mobile.artvc.client.ARTVCView;
import com.alipay.mobile.artvc.constants.PublishAudioSource;
import com.alipay.mobile.artvc.constants.PublishEventCode;
import com.alipay.mobile.artvc.constants.PublishVideoSource;
import com.alipay.mobile.artvc.constants.SubscribeEventCode;
import com.alipay.mobile.artvc.constants.VideoProfile;
import com.alipay.mobile.artvc.engine.AlipayRtcEngine;
import com.alipay.mobile.artvc.engine.AlipayRtcEngineEventListener;
import com.alipay.mobile.artvc.engine.AlipayRtcEngineIMListener;
import com.alipay.mobile.artvc.engine.AlipayRtcEngineInviteListener;
import com.alipay.mobile.artvc.params.CreateRoomParams;
import com.alipay.mobile.artvc.params.FeedInfo;
import com.alipay.mobile.artvc.params.InviteInfo;
import com.alipay.mobile.artvc.params.JoinRoomParams;
import com.alipay.mobile.artvc.params.Msg4Receive;
import com.alipay.mobile.artvc.params.ParticipantInfo;
import com.alipay.mobile.artvc.params.ParticipantLeaveInfo;
import com.alipay.mobile.artvc.params.PublishConfig;
import com.alipay.mobile.artvc.params.ReplyOfInviteInfo;
import com.alipay.mobile.artvc.params.RoomInfo;
import com.alipay.mobile.artvc.params.UnpublishConfig;
import com.alipay.mobile.artvc.statistic.RealTimeStatisticReport;
import com.alipay.mobile.artvc.statistic.StatisticInfoForDebug;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class FloatVideoWindowService extends Service {

    /**
     * Sent with every tracked event and plugin callback, so events from one consultation can be
     * matched up. It is overwritten by each onStartCommand.
     */
    private String consultId="";
    // 观看本地和远端画面的view
    public ARTVCView remoteView = null;

    /**
     * Set from onCameraPreviewInfo and cleared in onCameraPreviewStop. It is public so a bound
     * client can attach it to its own layout.
     */
    public ARTVCView localView = null;

    /**
     * The feed whose first remote frame was rendered, cleared again when that view stops.
     * onBandwidthImportanceChangeNotify compares against it to tell a peer-side quality drop from
     * a local one.
     */
    private FeedInfo romoteiFeedInfo;

    // config argument keys
    private String serverType = "Default";
    private String customServer = null;
    private String customUid = null;
    private String videoSource = null;
    private String bizName = null;
    private String subBiz = null;
    private String signature = null;
    private String workspaceId = null;
    private boolean autoPublish = false;
    private boolean autoSubscribe = false;
    private boolean videoCall = false;
    /**
     * configPublishConfig also accepts 2 (360x640) and 3 (1080x1920). Any other value leaves the
     * profile or custom size unset.
     */
    private int videoResolution = 1; // 0 -> PROFILE_720_1280P_15, 1 -> PROFILE_540_960P_15
    private int videoFPS = 15;
    private boolean maxVideoBitrateModeDefault = true;
    private int maxVideoBitrateValue = 0;
    private boolean videoHwAcceleration = true;
    private boolean audioBitrateModeDefault = true;
    private int audioBitrateValue = 0;
    private boolean videoRecord = false;

    /**
     * Camera unless parsePublishVideoSource sees "ScreenShare" or "Custom". An unrecognised string
     * keeps the current value.
     */
    private PublishVideoSource publishVideoSource = PublishVideoSource.VIDEO_SOURCE_CAMERA;

    /**
     * Comes from the intent when joining, or from onRoomInfo after createRoom. onDestroy only asks
     * the plugin to destroy the room when this is non-null.
     */
    private String roomId;
    private String rtoken;

    // sdk engine instance
    public AlipayRtcEngine rtcEngine;

    /**
     * Owns the looper whose Handler is registered with the engine for its event listener. It is
     * quit in onDestroy.
     */
    private HandlerThread eventHandlerThread = null;

    /**
     * Bound to the main looper because it is created in onCreate. Posting here moves tracking and
     * peer bookkeeping off the engine's event thread.
     */
    private Handler handler;
    private Handler eventHandler;

    /**
     * The single remote participant this service tracks. Only the first entrant is kept, and it is
     * cleared when that uid leaves.
     */
    private ParticipantInfo peerInfo = null;
    private PublishConfig publishConfig;
    /**
     * Set once the peer leaves. onLeaveRoom checks it so that the "you left" toast is not shown
     * after a peer-initiated exit.
     */
    private boolean anotherIsInLeave = false;
    private boolean anotherIsInEnter = false;
    private Toast logToast;
    /**
     * Set by the bound client. When it is null, a peer leaving stops the service directly instead
     * of asking the UI to end the call.
     */
    public CallViewUpdateInterface callViewUpdateInterface;
    public View.OnClickListener clickListener;

    /**
     * Built once by initWindow and shared with the touch listener. Its x and y therefore keep the
     * last dragged position across endFloat and startFloat.
     */
    private WindowManager.LayoutParams wmParams;
    private View mFloatingLayout;
    private LayoutInflater inflater;
    /**
     * 定义浮动窗口布局
     */
    private CardView smallSizePreviewLayout ;
    /**
     * 记录当前手指位置在屏幕上的横坐标值
     */
    private int mTouchCurrentX;
    /**
     * 记录当前手指位置在屏幕上的纵坐标值
     */
    private int mTouchCurrentY;
    /**
     * 记录当前手指位置在屏幕上的横坐标值
     */
    private int mTouchStartX;
    /**
     * 记录当前手指位置在屏幕上的纵坐标值
     */
    private int mTouchStartY;

    /**
     * Null until the first startFloat. initWindow uses it as the marker that the window objects
     * are already built.
     */
    private WindowManager mWindowManager;



    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a fresh binder, but every binder returns this same service instance.
        return new MyBinder();
    }


        @Override
    public void onCreate() {
        super.onCreate();
            // On Android 8.0+ a started foreground service must post its notification through a
            // channel, and it must do so quickly, so this happens before engine setup. Re-creating
            // a channel with the same ID is harmless.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
              String NOTIFICATION_CHANNEL_ID = "float_window_service";
              NotificationChannel channel = new NotificationChannel(
                      NOTIFICATION_CHANNEL_ID,
                      "Float Window Service",
                      NotificationManager.IMPORTANCE_LOW
              );
              NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
              if (manager != null) {
                  manager.createNotificationChannel(channel);
              }

              Notification notification = new Notification.Builder(this, NOTIFICATION_CHANNEL_ID)
                      .setContentTitle("Service Running")
                      .setContentText("Floating Window is Active")
                      .setSmallIcon(R.mipmap.ic_launcher)
                      .build();
              // Notification ID 1 is used because startForeground rejects 0. Using the same ID on
              // both branches keeps a single notification.
              startForeground(1, notification);
          } else {
              startForeground(1, new Notification());
          }
            // The engine's event listener is given this thread's Handler. Callbacks that touch
            // peerInfo or the room fields repost to the main-thread handler.
            eventHandlerThread = new HandlerThread("rtc_engine_event_handler_thread");
            eventHandlerThread.start();
            eventHandler = new Handler(eventHandlerThread.getLooper());
            handler = new Handler();

            rtcEngine = AlipayRtcEngine.getInstance(this);
            rtcEngine.setRtcListenerAndHandler(engineEventListener, eventHandler);
            rtcEngine.setImListener(imListener);
            rtcEngine.setInviteListener(inviteListener);
            // Preview starts before any room exists. Its view arrives later through
            // onCameraPreviewInfo, which stores localView and notifies the UI.
            rtcEngine.startCameraPreview();
            if (this.customServer != null) {
                rtcEngine.setServerAddr(customServer);
            }
            rtcEngine.setAutoPublishSubscribe(true,true);

    }

    /**
     * Reads one typed extra and converts failures into the default. A null intent throws inside
     * the try and so yields defaultValue. For String the default is not passed to the intent, so a
     * missing key returns null; only an exception returns the default. Unsupported classes return
     * null. Boolean and Integer unbox the default, so a null default for those types ends in the
     * catch as well.
     */
    private <T> T getIntentExtra(Intent data, String key, Class<T> clazz, T defaultValue) {
        try {
            if (clazz == String.class) {
                return (T) data.getStringExtra(key);
            } else if (clazz == Boolean.class) {
                return (T) Boolean.valueOf(data.getBooleanExtra(key, (Boolean) defaultValue));
            } else if (clazz == Integer.class) {
                return (T) Integer.valueOf(data.getIntExtra(key, (Integer) defaultValue));
            } else {
                return null;
            }
        } catch (Exception e) {
            Log.e(TAG, "get intent value from " +  key + " failed, " + e.getMessage());
            return defaultValue;
        }
    }

    /**
     * Builds the window on first use (or re-adds the existing view) and then re-attaches the click
     * and drag listeners. The order matters because initFloating looks up a child of the layout
     * that initWindow inflates.
     */
    void startFloat(){
        initWindow();
        initFloating();
    }

    /**
     * Removing a view that is not attached makes WindowManager throw, so the parent check keeps
     * repeated calls harmless.
     */
    void endFloat(){
        if(mFloatingLayout!=null&&mFloatingLayout.getParent()!=null)
        mWindowManager.removeView(mFloatingLayout);
    }

    /**
     * Toggles videoResolution and reports the old state. For example, 0 becomes 2 and returns
     * false, while 1, 2 or 3 becomes 0 and returns true.
     */
    private boolean getVideoResolution() {
        boolean r;
        if (videoResolution == 0) {
            r = false;
            videoResolution = 2;
        } else {
            videoResolution = 0;
            r = true;
        }
        return r;
    }

    /**
     * Always starts from a new PublishConfig, so nothing from an earlier onStartCommand carries
     * over. In default bitrate mode, FPS exactly 15 selects a _15 profile and any other FPS
     * selects the _30 profile of the same size; for example, resolution 2 with FPS 20 gives
     * PROFILE_360_640P_30. Otherwise a custom profile carries the given FPS and bitrate, with the
     * size taken from resolution.
     */
    private void configPublishConfig() {
        this.publishConfig = new PublishConfig();
        // Has to run before videoSource is copied in, otherwise the config gets the previous
        // source.
        parsePublishVideoSource();
        this.publishConfig.audioSource = PublishAudioSource.AUDIO_SOURCE_MIC;
        this.publishConfig.videoSource = publishVideoSource;
        if (this.maxVideoBitrateModeDefault) {
            if (this.videoFPS == 15) {
                if (this.videoResolution == 0) {
                    this.publishConfig.videoProfile = VideoProfile.PROFILE_720_1280P_15;
                } else if (this.videoResolution == 1) {
                    this.publishConfig.videoProfile = VideoProfile.PROFILE_540_960P_15;
                } else if (this.videoResolution == 2) {
                    this.publishConfig.videoProfile = VideoProfile.PROFILE_360_640P_15;
                } else if (this.videoResolution == 3) {
                    this.publishConfig.videoProfile = VideoProfile.PROFILE_1080_1920P_15;
                }
            } else {
                if(this.videoResolution == 0) {
                    this.publishConfig.videoProfile = VideoProfile.PROFILE_720_1280P_30;
                }
                else if (this.videoResolution == 1) {
                    this.publishConfig.videoProfile = VideoProfile.PROFILE_540_960P_30;
                }
                else if (this.videoResolution == 2) {
                    this.publishConfig.videoProfile = VideoProfile.PROFILE_360_640P_30;
                } else if (this.videoResolution == 3) {
                    this.publishConfig.videoProfile = VideoProfile.PROFILE_1080_1920P_30;
                }
            }
        } else {
            this.publishConfig.videoProfile = VideoProfile.PROFILE_CUSTOM;
            this.publishConfig.videoCustomFps = this.videoFPS;
            this.publishConfig.videoCustomMaxBitrate = this.maxVideoBitrateValue;
            if(this.videoResolution == 0) {
                this.publishConfig.videoCustomWidth = 720;
                this.publishConfig.videoCustomHeight = 1280;
            } else if(this.videoResolution == 1) {
                this.publishConfig.videoCustomWidth = 540;
                this.publishConfig.videoCustomHeight = 960;
            } else if (this.videoResolution == 2) {
                this.publishConfig.videoCustomWidth = 360;
                this.publishConfig.videoCustomHeight = 640;
            } else if (this.videoResolution == 3) {
                this.publishConfig.videoCustomWidth = 1080;
                this.publishConfig.videoCustomHeight = 1920;
            }
        }
    }

    private void parsePublishVideoSource() {
        if (this.videoSource != null) {
            if (this.videoSource.equals("ScreenShare")) {
                this.publishVideoSource = PublishVideoSource.VIDEO_SOURCE_SCREEN;
            } else if (this.videoSource.equals("Custom")) {
                this.publishVideoSource = PublishVideoSource.VIDEO_SOURCE_CUSTOM;
            }
        }
    }

    /**
     * Used when the intent carries no room ID. The engine answers through onRoomInfo, which stores
     * roomId and rtoken so that later teardown can reference the room.
     */
    private void createRoom() {
        CreateRoomParams createRoomParams = new CreateRoomParams();
        createRoomParams.uid = this.customUid;
        createRoomParams.bizName = this.bizName;
        createRoomParams.subBiz = this.subBiz;
        createRoomParams.type = 2;
        createRoomParams.signature = this.signature;
        createRoomParams.worksapceId = this.workspaceId;
        // The app ID is filled with the same value as subBiz.
        createRoomParams.appid = this.subBiz;
        this.rtcEngine.createRoom(createRoomParams);
    }

    /**
     * Uses the roomId and rtoken read from the intent in onStartCommand. Entry is then reported
     * through onEnterRoom and the participant callbacks.
     */
    private void joinRoom() {
        JoinRoomParams joinRoomParams = new JoinRoomParams();
        joinRoomParams.uid = this.customUid;
        joinRoomParams.bizName = this.bizName;
        joinRoomParams.subBiz = this.subBiz;
        joinRoomParams.signature = this.signature;
        joinRoomParams.roomId = this.roomId;
        joinRoomParams.rtoken = this.rtoken;
        joinRoomParams.envType = 0;
        joinRoomParams.worksapceId = this.workspaceId;
        joinRoomParams.appid = this.subBiz;
        this.rtcEngine.joinRoom(joinRoomParams);
    }

    /**
     * Engine callbacks. Work done inside posted runnables runs on the main thread in posting
     * order. Direct field writes and UI-interface calls happen on the callback's own thread.
     */
    private AlipayRtcEngineEventListener engineEventListener = new AlipayRtcEngineEventListener() {
        @Override
        public void onParticipantsEnter(List<ParticipantInfo> infos) {

            // Hides the waiting tip, marks the peer present and tracks the entry. An empty list
            // still does all of this, but sets no peer.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callViewUpdateInterface != null) {
                        callViewUpdateInterface.tipTextSetHidden(true);
                    }
                    anotherIsInEnter = true;
                    // 只处理第一个进入的参与者
                    for (ParticipantInfo info : infos) {
                        Log.i(TAG ,"onParticipantsEnter: "+info.toString());
                        if(peerInfo == null) {
                            peerInfo = info;
                        }
                        break;
                    }
                    Map<String, Object> params = new HashMap<>();
                    params.put("consultId", consultId);
                    params.put("eventTag", "Room-OtherEntered");
                    MpassRtcPlugin.trackEvent(params);
                }
            });
            Toast("对方已进入诊间");

        }

        @Override
        public void onParticipantsLeave(List<ParticipantLeaveInfo> infos) {
            // Clears peerInfo only when the leaving uid matches it. Entry and leave flags are
            // updated no matter who left.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (ParticipantLeaveInfo info : infos) {
                        Log.i(TAG, "onParticipantsLeave, " + info.uid + ", exitType = " + info.exitType);
                        if(peerInfo != null && info.uid.equals(peerInfo.uid)) {
                            peerInfo = null;
                        }
                    }
                    anotherIsInLeave = true;
                    anotherIsInEnter = false;
                    Map<String, Object> params = new HashMap<>();
                    params.put("consultId", consultId);
                    params.put("eventTag", "Room-OtherLevel");
                    MpassRtcPlugin.trackEvent(params);
                }
            });
            Toast("对方已离开诊间");
            // A peer leaving always ends the call. The UI is told to stop when present; otherwise
            // the service stops itself, which leads to onDestroy.
            if(callViewUpdateInterface !=null)
            {
                callViewUpdateInterface.stopCall();
            }  else  {
                stopSelf();
            }

        }

        @Override
        public void onPublishNotify(FeedInfo info) {
            Log.i(TAG, "onPublishNotify, " + info.toString());
            // Feeds are recorded only for the tracked peer. Notifications from other uids, or
            // those arriving before any peer entered, are dropped.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if(peerInfo != null && peerInfo.uid.equals(info.uid)) {
                        peerInfo.feedList.add(info);
                    }
                }
            });
        }

        @Override
        public void onError(int errorCode, String errorMessage, Bundle extra) {
            Log.e(TAG, "onError, errorCode = " + errorCode + ", errorMessage = " + errorMessage + ", extra = " + extra);
            Toast("诊间异常："+errorMessage);
           // The error code is forwarded to the plugin as a decimal string.
           MpassRtcPlugin.didEncounterError(consultId,errorMessage,String.valueOf(errorCode));
        }

        @Override
        public void onRoomInfo(RoomInfo info) {
            if(info != null) {
                Log.i(TAG, "onRoomInfo: "+info.toString());
            }
            // roomId and rtoken are written on the main thread. After a createRoom they replace
            // the nulls left by onStartCommand.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    roomId = info.roomId;
                    rtoken = info.rtoken;
                    MpassRtcPlugin.didReceiveRoomInfo(consultId, info.roomId, info.rtoken);
                    Map<String, Object> params = new HashMap<>();
                    params.put("roomId", info.roomId);
                    params.put("consultId", consultId);
                    params.put("eventTag", "Room-ReceiveRoomInfo");
                    MpassRtcPlugin.trackEvent(params);
                }
            });
        }

        @Override
        public void onEnterRoom(int resultCode) {
            Log.i(TAG, "onEnterRoom: "+resultCode);

        }

        @Override
        public void onLeaveRoom(int resultCode) {
            Log.i(TAG, "onLeaveRoom: "+resultCode);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Map<String, Object> params = new HashMap<>();
                    params.put("byself", "unknow");
                    params.put("consultId", consultId);
                    params.put("eventTag", "Room-Level");
                    MpassRtcPlugin.trackEvent(params);
                }
            });

            if (!anotherIsInLeave) {
                Toast("您已离开诊间");
            }
        }

        @Override
        public void onInviteReply(ReplyOfInviteInfo replyOfInviteInfo) {
            Log.i(TAG, "onInviteReply: "+replyOfInviteInfo.toString());
        }

        @Override
        public void onRecordInfo(String recordInfo) {
            Log.i(TAG, "onRecordInfo: "+recordInfo);
        }

        @Override
        public void onRemoteViewFirstFrame(FeedInfo feedInfo, ARTVCView artvcView) {
            Log.i(TAG, "onRemoteViewFirstFrame: "+feedInfo.toString());
            // The view is stored and handed to the UI directly on the callback thread; only the
            // tracking is posted.
            remoteView = artvcView;
            romoteiFeedInfo = feedInfo;

            if(callViewUpdateInterface!=null)
            {
                callViewUpdateInterface.remoteViewDidUpdate(artvcView);
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Map<String, Object> params = new HashMap<>();
                    params.put("isSelf", false);
                    params.put("feedId", feedInfo.feedId);
                    params.put("consultId", consultId);
                    params.put("eventTag", "Room-VideoRenderViewInitialized");
                    MpassRtcPlugin.trackEvent(params);
                }
            });

        }

        @Override
        public void onRemoteViewStop(FeedInfo feedInfo, ARTVCView artvcView) {
            Log.i(TAG, "onRemoteViewStop: feedInfo = " + feedInfo);
            // Clearing romoteiFeedInfo means later bandwidth notices compare against an empty feed
            // ID.
            remoteView = null;
            romoteiFeedInfo = null;

            if(callViewUpdateInterface!=null)
            {
                callViewUpdateInterface.remoteViewDidUpdate(null);
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Map<String, Object> params = new HashMap<>();
                    params.put("isSelf", false);
                    params.put("feedId", feedInfo.feedId);
                    params.put("consultId", consultId);
                    params.put("eventTag", "Room-VideoViewRenderStopped");
                    MpassRtcPlugin.trackEvent(params);
                }
            });

        }

        @Override
        public void onCurrentNetworkType(int type) {
            Log.i(TAG, "onCurrentNetworkType, type = " + type);
        }

        @Override
        public void onCurrentAudioPlayoutMode(int mode) {
            Log.i(TAG, "onCurrentAudioPlayoutMode, mode = " + mode);
        }

        @Override
        public void onRealTimeStatisticInfo(RealTimeStatisticReport realTimeStatisticReport, FeedInfo feedInfo) {

        }

        @Override
        public void onStatisticDebugInfo(StatisticInfoForDebug statisticInfoForDebug, FeedInfo feedInfo) {

        }

        @Override
        public void onBandwidthImportanceChangeNotify(boolean isLow, double bandwidth, FeedInfo feedInfo) {
            Log.i(TAG, "onBandwidthImportanceChangeNotify: isLow = "+isLow+", currentBandwidth = "+bandwidth+", feedInfo = "+feedInfo.toString());
            // Captured as a local so that the posted runnable reports the classification as of
            // this callback, even if the remote feed changes before it runs. For example, with
            // remote feed "f1", a low notice for "f1" shows the peer-quality toast and tracks
            // isSelf false; a notice for any other feed counts as local.
            String romoteiFeedId = romoteiFeedInfo==null ? "" : romoteiFeedInfo.feedId;
            if(isLow)
            {
                if(Objects.equals(romoteiFeedId, feedInfo.feedId)) {
                    Toast("对方通话质量不佳");
                } else {
                    Toast("当前通话质量不佳");
                }
            }

            handler.post(new Runnable() {
                @Override
                public void run() {
                    Map<String, Object> params = new HashMap<>();
                    params.put("consultId", consultId);
                    params.put("isLow", isLow);
                    // Also true when no remote feed is known, because the empty ID never matches a
                    // real feed ID.
                    params.put("isSelf", !Objects.equals(romoteiFeedId, feedInfo.feedId));
                    params.put("eventTag", "Room-AvailabeSendBandwidthBecomeLow");
                    MpassRtcPlugin.trackEvent(params);
                }
            });

        }

        @Override
        public void onSnapShotComplete(Bitmap bitmap, FeedInfo feedInfo) {
            Log.i(TAG, "onSnapShotComplete: image = "+bitmap+", feedInfo = "+feedInfo.toString());
        }

        @Override
        public void onCameraPreviewInfo(ARTVCView artvcView) {
            Log.i(TAG, "onCameraPreviewInfo: "+artvcView);
            // 此时已经能拿到 ARTVCView
            if(artvcView != null) {
                localView = artvcView;
                if(callViewUpdateInterface!=null)
                {
                    callViewUpdateInterface.localViewDidUpdate(artvcView);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Map<String, Object> params = new HashMap<>();
                        params.put("consultId", consultId);
                        params.put("eventTag", "Room-CameraPreviewStart");
                        MpassRtcPlugin.trackEvent(params);
                    }
                });
            }
        }

        @Override
        public void onCameraPreviewFirstFrame() {
            Log.i(TAG, "onCameraPreviewFirstFrame: ");
        }

        @Override
        public void onCameraPreviewStop() {
            Log.i(TAG, "onCameraPreviewStop: ");
            // 摄像头停止预览时的 UI 处理
            localView = null;
            if(callViewUpdateInterface!=null)
            {
                callViewUpdateInterface.localViewDidUpdate(null);
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Map<String, Object> params = new HashMap<>();
                    params.put("consultId", consultId);
                    params.put("eventTag", "Room-CameraPreviewEnd");
                    MpassRtcPlugin.trackEvent(params);
                }
            });

        }

        @Override
        public void onPublishEvent(PublishConfig publishConfig, PublishEventCode publishEventCode, String s, FeedInfo feedInfo) {
            Log.i(TAG, "onPublishEvent: "+publishConfig+", code = " + publishEventCode + ", detail = " + s+", feedInfo = "+feedInfo);
            if(publishEventCode.equals(PublishEventCode.PUBLISH_SUCCESS)) { // 发布成功

            } else if(publishEventCode.equals(PublishEventCode.PUBLISH_FAIL)
                    || publishEventCode.equals(PublishEventCode.PUBLISH_DISCONNECT)) { // 发布失败 或 断开连接

            } else if(publishEventCode.equals(PublishEventCode.PUBLISH_START)) { // 发布开始
            }
        }

        @Override
        public void onUnpublishEvent(UnpublishConfig unpublishConfig, PublishEventCode publishEventCode, String s) {
            Log.i(TAG, "onUnpublishEvent: "+unpublishConfig+", code = " + publishEventCode + ", detail = " + s);
        }

        @Override
        public void onSubscribeEvent(FeedInfo feedInfo, SubscribeEventCode subscribeEventCode, String s, ARTVCView artvcView) {
            Log.i(TAG, "onSubscribeEvent: "+feedInfo.toString()+", code = " + subscribeEventCode + ", detail = " + s + ", view = " + artvcView);
            // Comparing ordinals gives the same result as comparing the enum constants.
            if (subscribeEventCode.ordinal() == SubscribeEventCode.SUBSCRIBE_SUCCESS.ordinal()) {
                // 订阅成功
            } else if (subscribeEventCode.ordinal() == SubscribeEventCode.SUBSCRIBE_FAIL.ordinal()) {
                // 订阅失败

            }  else {
                // 订阅开始或断开

            }
        }

        @Override
        public void onUnsubscribeEvent(FeedInfo feedInfo, SubscribeEventCode subscribeEventCode, String s) {
            Log.i(TAG, "onUnsubscribeEvent: "+feedInfo.toString()+", code = " + subscribeEventCode + ", detail = " + s);
        }

        @Override
        public void onUnpublishNotify(FeedInfo feedInfo) {
            Log.i(TAG, "onUnpublishNotify: "+feedInfo.toString());
            // Clears the peer's whole feed list, not only the unpublished feed. For example, with
            // feeds [f1, f2], unpublishing f1 leaves [].
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if(peerInfo != null && feedInfo.uid.equals(peerInfo.uid)) {
                        peerInfo.feedList.clear();
                    }
                }
            });
        }

        @Override
        public void onSubscribeNotify(FeedInfo publisherInfo, String subscriberInfo) {
            Log.i(TAG, "onSubscribeNotify: publisherInfo = "+publisherInfo.toString()+", subscriberInfo = "+subscriberInfo.toString());
        }

        @Override
        public void onUnsubscribeNotify(FeedInfo publisherInfo, String subscriberInfo) {
            Log.i(TAG, "onUnubscribeNotify: publisherInfo = "+publisherInfo.toString()+", subscriberInfo = "+subscriberInfo.toString());
        }

        @Override
        public void onCommonEvent(int i, String s, Bundle bundle) {

        }

        public void onRecordFinished(String s) {

        }

    };

    private AlipayRtcEngineIMListener imListener = new AlipayRtcEngineIMListener() {
        @Override
        public void onMsgReceive(Msg4Receive msg4Receive) {
            Log.i(TAG, "onMsgReceive, " + msg4Receive.toString());
        }

        @Override
        public void onMsgSend(int errorCode, String errorMessage, long msgId) {
            Log.i(TAG, "onMsgSend, error = " + errorCode + ", errorMessage = " + errorMessage + ", msgId = " + msgId);
        }
    };

    private AlipayRtcEngineInviteListener inviteListener = new AlipayRtcEngineInviteListener() {

        @Override
        public void onInviteResponse(String s, int i, String s1) {
            Log.i(TAG, "onInviteResponse: inviteTaskId = "+s+", code = "+i+", msg = "+s1);
        }

        @Override
        public void onInviteNotify(InviteInfo inviteInfo) {
            Log.i(TAG, "onInviteNotify: "+inviteInfo.toString());
        }

        @Override
        public void onReplyResponse(String s, int i, String s1) {
            Log.i(TAG, "onReplyResponse: inviteTaskId = "+s+", code = "+i+", msg = "+s1);
        }

        @Override
        public void onReplyOfInviteNotify(ReplyOfInviteInfo replyOfInviteInfo) {
            Log.i(TAG, "onReplyOfInviteNotify: "+replyOfInviteInfo.toString());
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start command re-reads all extras, so values absent from a later intent fall back
        // to defaults rather than keeping earlier ones.
        this.consultId = getIntentExtra(intent, "consultId", String.class, "");
        this.serverType = getIntentExtra(intent, "pref_server_key", String.class, null);
        this.customServer = getIntentExtra(intent, "pref_custom_server_key", String.class, null);
        this.customUid = getIntentExtra(intent, "pref_custom_uid_key", String.class, null);
        this.videoSource = getIntentExtra(intent, "pref_video_source_key", String.class, null);
        this.bizName = getIntentExtra(intent, "pref_biz_name_key", String.class, null);
        this.subBiz = getIntentExtra(intent, "pref_sub_biz_key", String.class, "");
        this.signature = getIntentExtra(intent, "pref_signature_key", String.class, null);
        this.workspaceId = getIntentExtra(intent, "pref_workspace_biz_key", String.class, "");
        this.autoPublish = getIntentExtra(intent, "pref_auto_publish", Boolean.class, false);
        this.autoSubscribe = getIntentExtra(intent, "pref_auto_subscribe", Boolean.class, false);
        this.videoCall = getIntentExtra(intent, "pref_video_call", Boolean.class, true);
        this.videoResolution = getIntentExtra(intent, "pref_video_resolution", Integer.class, 1);
        this.videoFPS = getIntentExtra(intent, "pref_video_fps", Integer.class, 15);
        this.maxVideoBitrateModeDefault = getIntentExtra(intent, "pref_max_video_bitrate_mode", Boolean.class, true);
        this.maxVideoBitrateValue = getIntentExtra(intent, "pref_max_video_bitrate_value", Integer.class, 800);
        this.videoHwAcceleration = getIntentExtra(intent, "pref_video_hw_acceleration", Boolean.class, true);
        this.audioBitrateModeDefault = getIntentExtra(intent, "pref_audio_bitrate_mode", Boolean.class, true);
        this.audioBitrateValue = getIntentExtra(intent, "pref_max_video_bitrate_value", Integer.class, 32);
        this.videoRecord = getIntentExtra(intent, "pref_video_record_key", Boolean.class, false);
        this.roomId = getIntentExtra(intent, "pref_room_id", String.class, null);
        this.rtoken = getIntentExtra(intent, "pref_room_token", String.class, null);
        // Without publish extras the defaults apply: 15 FPS, resolution 1 and default bitrate mode
        // give PROFILE_540_960P_15, with the camera as source.
        configPublishConfig();
        // The config is built from the extras just read. It must be handed to the engine before
        // join or create so that auto-publishing uses it.
        rtcEngine.configAutoPublish(this.publishConfig);
        // A room ID in the intent means joining an existing room with its token; without one, a
        // new room is created and its ID arrives later in onRoomInfo.
        if (this.roomId != null) {
            joinRoom();
        } else {
            createRoom();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Cancels the previous toast first, so rapid events replace each other instead of queueing.
     */
    private void Toast(String text) {
        if (logToast != null) {
            logToast.cancel();
        }
        logToast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
        logToast.show();
    }

    @Override
    public void onDestroy() {
        // Runs only when a room ID is known, whether it came from the intent or from onRoomInfo.
        if(this.roomId!= null) MpassRtcPlugin.shouldDestroyRoom(consultId, this.roomId);
        // Leaves the room before destroying the engine and quits the event thread afterwards.
        // Callbacks fired during leaveRoom can therefore still be delivered to the event handler.
        rtcEngine.leaveRoom();
        rtcEngine.destroy();
        eventHandlerThread.quit();
        if(mFloatingLayout!=null&&mFloatingLayout.getParent()!=null)
        mWindowManager.removeView(mFloatingLayout);

        // 停止通知前台服务
        stopForeground(true);

        super.onDestroy();
    }


    /**
     * Builds the manager, params and inflated layout only once. Later calls reuse them and just
     * re-add the view if it is detached, keeping the last dragged position.
     */
    private void initWindow() {
        if(mWindowManager == null){
            mWindowManager = (WindowManager) getApplicationContext()
                    .getSystemService(Context.WINDOW_SERVICE);
            wmParams = getwParams();
            wmParams.gravity = Gravity.LEFT | Gravity.TOP; // 调整悬浮窗显示的停靠位置为左侧置顶

            // 得到容器
            inflater = LayoutInflater.from(getApplicationContext());
            // 获得浮动窗口视图
            mFloatingLayout = inflater.inflate(R.layout.alert_float_video_layout, null);


            // 记录当前的手机位置
            wmParams.x = 70;
            // With top-left gravity, these are pixel offsets from the screen's top-left corner.
            // They apply only on first creation.
            wmParams.y = 210;

        }

        if(mFloatingLayout.getParent() == null)
        mWindowManager.addView(mFloatingLayout, wmParams);

    }

    /**
     * Writes the new params into wmParams as well as returning them. TYPE_APPLICATION_OVERLAY on
     * Android 8.0+ (TYPE_PHONE before) needs the draw-over-other-apps permission.
     */
    private WindowManager.LayoutParams getwParams(){
        wmParams = new WindowManager.LayoutParams();
        // 设置window type
        wmParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ?
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        // Not focusable and not touch-modal, so keys and touches outside the small window still
        // reach the app underneath.
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR;
        // Wrap-content sizing makes the window exactly the size of the inflated card.
        wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        return wmParams;
    }

    private void initFloating(){
        // Called on every startFloat, so the listeners are replaced on the same reused view
        // instead of being added again.
        smallSizePreviewLayout = (CardView) mFloatingLayout.findViewById(R.id.callfloat);
        smallSizePreviewLayout.setOnClickListener(new View.OnClickListener() {
                                                      @Override
                                                      public void onClick(View v) {
                                                          Intent notificationIntent = new Intent(FloatVideoWindowService.this, CallActivity.class);
                                                          // NEW_TASK is required to start an activity from a
                                                          // service context. SINGLE_TOP reuses CallActivity if
                                                          // it is already on top.
                                                          notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                                          startActivity(notificationIntent);
                                                          // The float is removed after the activity is
                                                          // launched, so the preview is not shown in both
                                                          // places.
                                                          endFloat();
                                                      }
                                                  });
        smallSizePreviewLayout.setOnTouchListener(new FloatingListener());
    }

    /**
     * Drags the window by the finger's screen-space movement. The return value decides whether the
     * view's own click handling runs.
     */
    private class FloatingListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Returning false on DOWN and during MOVE lets the view keep tracking the
                    // press; only an UP after movement returns true and suppresses the click.
                    isMove = false;

                    // 初始化坐标数据
                    mTouchStartX = (int) event.getRawX();
                    mTouchStartY = (int) event.getRawY();
                    mStartX = (int) event.getRawX();
                    mStartY = (int) event.getRawY();

                    break;
                case MotionEvent.ACTION_UP:
                    // 获取移动之后的坐标数据
                    mStopX = (int) event.getRawX();
                    mStopY = (int) event.getRawY();

                    // 手指移动的小于1说明触犯的是点击事件而不是移动事件
                    if (Math.abs(mStartX - mStopX) >= 1 || Math.abs(mStartY - mStopY) >= 1) {
                        isMove = true;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    //getRawX是触摸位置相对于屏幕的坐标，getX是相对于按钮的坐标
                    mTouchCurrentX = (int) event.getRawX();
                    mTouchCurrentY = (int) event.getRawY();
                    // Applies only the change since the last event. For example, start x 300 and
                    // current x 310 shifts the window right by 10.
                    wmParams.x += mTouchCurrentX - mTouchStartX;
                    wmParams.y += mTouchCurrentY - mTouchStartY;
                    // 手指移动的时候更新小悬浮窗的位置
                    mWindowManager.updateViewLayout(mFloatingLayout, wmParams);
                    // Resetting the start point makes the next MOVE add just its own delta instead
                    // of the total from DOWN.
                    mTouchStartX = mTouchCurrentX;
                    mTouchStartY = mTouchCurrentY;
                    break;
            }

            return isMove;
        }
    }

    /**
     * 记录小悬浮窗的移动坐标
     */
    private int mStartX, mStartY;

    /**
     * 记录小悬浮窗的移动坐标
     */
    private int mStopX, mStopY;

    /**
     * Reset on each DOWN and returned from onTouch to consume a drag's UP.
     */
    private boolean isMove;

    private boolean clickflag;

    /**
     * Hands bound clients this service instance, so they can read the public views and call
     * startFloat and endFloat.
     */
    public class MyBinder extends Binder {
        public FloatVideoWindowService getService() {
            return FloatVideoWindowService.this;
        }
    }
}
