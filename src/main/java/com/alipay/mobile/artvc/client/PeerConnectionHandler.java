/*
 * Wraps a PeerConnectionClient for one connection and owns what sits around it: the video
 * capturer, the local and remote renderers, and front-camera mirroring. The constructor builds the
 * client, picks a capturer from the video source (camera, screen or custom), sets mirroring, wraps
 * both renderers in ProxyVideoSink instances and calls createPeerConnection. After that, most
 * public methods pass straight through to mPeerClient. Mirroring always depends on isFrontCamera
 * together with enableFrontMirror. The remote proxy reports frame size, first frame, stutter and
 * render times to the EventNotifier. close() closes that proxy before the client.
 */
package com.alipay.mobile.artvc.client;

import alipay.webrtc.TextureViewRenderer;

import android.content.Context;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.os.Bundle;

import com.alipay.mobile.artvc.config.ConfigManager;
import com.alipay.mobile.artvc.config.MpaasConfig;
import com.alipay.mobile.artvc.constants.PublishAudioSource;
import com.alipay.mobile.artvc.constants.PublishEventCode;
import com.alipay.mobile.artvc.constants.PublishVideoSource;
import com.alipay.mobile.artvc.engine.AlipayRtcEngineAudioTrackListener;
import com.alipay.mobile.artvc.log.Log;
import com.alipay.mobile.artvc.manager.PeerConnectionHandlerOptions;
import com.alipay.mobile.artvc.params.CustomAudioOptions;
import com.alipay.mobile.artvc.params.ResultType;
import com.alipay.mobile.artvc.statistic.StatisticsManager;
import com.alipay.mobile.artvc.video.CustomVideoCapturer;
import com.alipay.mobile.artvc.video.capture.CameraCapturePlugin;
import com.alipay.mobile.artvc.video.capture.CameraEventsHandlerAdapter;
import com.alipay.mobile.artvc.video.capture.CameraSwitchHandler;

import java.util.ArrayList;
import java.util.List;

import org.elsavia.Camera1Enumerator;
import org.elsavia.Camera2Enumerator;
import org.elsavia.CameraEnumerator;
import org.elsavia.CameraVideoCapturer;
import org.elsavia.EglBase;
import org.elsavia.IceCandidate;
import org.elsavia.PeerConnection;
import org.elsavia.PeerConnectionFactory;
import org.elsavia.ScreenCapturerAndroid;
import org.elsavia.SessionDescription;
import org.elsavia.SurfaceViewRenderer;
import org.elsavia.VideoCapturer;
import org.elsavia.VideoCodecInfo;
import org.elsavia.VideoFrame;
import org.elsavia.VideoSink;

/**
 * 负责维护PeerConnection
 */
public class PeerConnectionHandler {
    /**
     * Also used as the log tag by the nested ProxyVideoSink.
     */
    private static final String TAG = "PeerConnectionHandler";

    /**
     * 上下文
     */
    private Context mContext;
    /**
     * PeerConnection的初始化参数
     */
    private PeerConnectionClient.PeerConnectionParameters mPeerParams;
    /**
     * PeerConnection事件的回调
     */
    private PeerConnectionClient.PeerConnectionEvents mPeerConnectionEvents;
    /**
     * PeerConnection的Client
     */
    private PeerConnectionClient mPeerClient;

    /**
     * The shared EGL context, passed unchanged to the PeerConnectionClient.
     */
    private EglBase mRootEglBase;

    /**
     * Supplied by the caller and may be null. Mirroring is applied to it only when it is a
     * SurfaceViewRenderer or a TextureViewRenderer.
     */
    private VideoSink mLocalRenderer;
    private VideoSink mRemoteRenderer;
    /**
     * May be null. notifyError and the remote proxy check for null before each call.
     */
    private EventNotifier mEventNotifier = null;

    /**
     * Tracks the facing currently in use, for mirroring. The constructor sets it from
     * mPeerParams.frontCamera.
     */
    private boolean isFrontCamera = true;

    /**
     * Has effect only together with isFrontCamera, so a back camera is never mirrored by this flag
     * alone.
     */
    private boolean enableFrontMirror = true;//前置镜像翻转默认使能

    /**
     * Chosen in the constructor. It stays null when videoSend is false or no capturer could be
     * made. onFrame and setEnableFrontMirror check its type before using it.
     */
    private VideoCapturer videoCapturer = null;

    /**
     * Set only by close() and never cleared.
     */
    private boolean isPeerConnectionClosed = false;

    public void setLocalAudioEnabled(boolean localAudioEnabled) {
        mPeerClient.setAudioEnabled(localAudioEnabled);
    }

    public void setLocalVideoEnabled(boolean localVideoEnabled) {
    }

    public void setRemoteAudioEnabled(boolean remoteAudioEnabled) {
        mPeerClient.setAudioEnabled(remoteAudioEnabled);
    }

    public void setRemoteVideoEnabled(boolean remoteVideoEnabled) {
    }

    /**
     * remote和local VideoSink的代理
     */
    private final List<VideoSink> remoteSinks = new ArrayList<VideoSink>();
    /**
     * Only this proxy receives the EventNotifier, so the first-frame, stutter, render and size
     * events come from remote frames only.
     */
    private final ProxyVideoSink remoteProxyRenderer = new ProxyVideoSink();
    /**
     * Forwards local preview frames to mLocalRenderer once a target is set. Until then it drops
     * them.
     */
    private final ProxyVideoSink localProxyVideoSink = new ProxyVideoSink();

    /**
     * The client is created before anything else, so mPeerClient is non-null for every later call.
     * The early return after a failed capturer skips createPeerConnection and leaves both proxies
     * without targets.
     */
    public PeerConnectionHandler(Context context,
                                 EglBase rootEglBase,
                                 PeerConnectionClient.PeerConnectionParameters peerParams,
                                 VideoCapturer capturer,
                                 VideoSink localRenderer,
                                 VideoSink remoteRenderer,
                                 PeerConnectionClient.PeerConnectionEvents peerConnectionEvents,
                                 EventNotifier notifier,
                                 PeerConnectionFactory factory,
                                 PublishVideoSource videoSource,
                                 AlipayRtcClient.RoomParameters rooParams,
                                 PeerConnectionHandlerOptions pcHandlerOptions
                                 ) {
        this.mContext = context;
        this.mRootEglBase = rootEglBase;
        this.mPeerParams = peerParams;
        this.isFrontCamera = peerParams.frontCamera;
        this.mLocalRenderer = localRenderer;
        this.mRemoteRenderer = remoteRenderer;
        this.mPeerConnectionEvents = peerConnectionEvents;
        this.mEventNotifier = notifier;
        // Create peer connection
        this.mPeerClient = new PeerConnectionClient(mContext, mRootEglBase, mPeerParams, mPeerConnectionEvents, factory,pcHandlerOptions);
        // Init camera video capturer
        this.videoCapturer = null;
        // When videoSend is false, videoCapturer stays null and the connection is created with no
        // capturer.
        if (mPeerParams.videoSend) {
            if (videoSource == PublishVideoSource.VIDEO_SOURCE_CAMERA) {

                // A CameraCapturePlugin is given this class's camera event adapter and the
                // requested facing before it is used. Any other capturer passes through unchanged.
                if(capturer instanceof CameraCapturePlugin) {
                    CameraCapturePlugin plugin = (CameraCapturePlugin)capturer;
                    plugin.setCameraEventHandler(cameraEventsHandlerAdapter);
                    plugin.setFrontCamera(mPeerParams.frontCamera);
                }

                // With no capturer supplied, createVideoCapturer builds one from the device
                // cameras.
                this.videoCapturer = capturer == null ? createVideoCapturer() : capturer;
            } else if (videoSource == PublishVideoSource.VIDEO_SOURCE_SCREEN) {
                // MediaProjection needs API 21. Below that, an error is reported and videoCapturer
                // stays null, so the null check further down also reports and returns.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    notifyError(PublishEventCode.PUBLISH_FAIL.getVal(), "Api level < 21.", null);
                } else {
                    // Reads the projection permission result that is stored statically on
                    // AlipayRtcClient. If the projection stops, PUBLISH_FAIL is reported.
                    videoCapturer = ScreenCapturerAndroid.getInstance(AlipayRtcClient.mediaProjectionPermissionResultData,
                            new MediaProjection.Callback() {
                                @Override
                                public void onStop() {
                                    notifyError(PublishEventCode.PUBLISH_FAIL.getVal(), "User revoked permission to capture the screen.", null);
                                }
                            },pcHandlerOptions.functionCallback);
                }
            } else if (videoSource == PublishVideoSource.VIDEO_SOURCE_CUSTOM) {
                // Frames for this capturer are pushed in through onFrame.
                this.videoCapturer = new CustomVideoCapturer();
            }
            // Also reached when videoSend is true but the source matches none of the three
            // branches, for example VIDEO_SOURCE_NULL. That case likewise reports code -1007 and
            // returns.
            if (this.videoCapturer == null) {
                notifyError(-1007, "Failed to open camera!", null);
                return;
            }

            // Chooses the renderer type from the common config's textureView flag. A renderer of
            // the other type is left unmirrored here.
            if(videoSource == PublishVideoSource.VIDEO_SOURCE_CAMERA) {
                //默认采用前置（若有），则前置采集类型需设置镜像翻转
                if(mPeerParams.frontCamera) {
                    if (!ConfigManager.getInstance().getCommonConfig().textureView) {
                        if(mLocalRenderer instanceof SurfaceViewRenderer){
                            ((SurfaceViewRenderer)mLocalRenderer).setMirror(enableFrontMirror);
                        }
                    } else {
                        if(mLocalRenderer instanceof TextureViewRenderer) {
                            ((TextureViewRenderer) mLocalRenderer).setMirror(enableFrontMirror);
                        }
                    }
                }
            }

        }

        List<PeerConnection.IceServer> mIceServerList = new ArrayList<>();

        boolean useBloxRenderer = MpaasConfig.canUseBloxRenderer();

        // Set before any frames can flow, so the very first remote frame already reaches
        // onFirstFrameArrived.
        remoteProxyRenderer.setmEventNotifier(mEventNotifier);

        if (mLocalRenderer != null) {
            localProxyVideoSink.setTarget(mLocalRenderer);
            // This runs whatever the textureView flag is, and it can switch mirroring off. For
            // example, frontCamera false with enableFrontMirror true gives setMirror(false).
            if (videoSource == PublishVideoSource.VIDEO_SOURCE_CAMERA) {
                // Applies enableFrontMirror to either renderer type, only when the front camera
                // is in use.
                setWebrtcViewMirror(mLocalRenderer, isFrontCamera && enableFrontMirror);
            }
        }

        if (mRemoteRenderer != null) {
            remoteProxyRenderer.setTarget(mRemoteRenderer);
        }
        // The remote proxy is added even when there is no remote renderer. Without a target it
        // simply drops frames.
        remoteSinks.add(remoteProxyRenderer);
        // ************提前创建localCapture，remoteCapture*******************
        mPeerClient.createPeerConnection(localProxyVideoSink, remoteSinks, videoCapturer, null);
        return;
    }

    public void setCustomAudioOptions(CustomAudioOptions customAudioOptions) {
        mPeerClient.setCustomAudioOptions(customAudioOptions);

    }

    /**
     * Returns whatever the client reports about whether the listener was set.
     */
    public boolean setRemoteAudioListener(AlipayRtcEngineAudioTrackListener audioTrackListener) {
        boolean isSet = mPeerClient.setRemoteAudioListener(audioTrackListener);
        return isSet;
    }

    public void setVolume(int volume) {
        mPeerClient.setVolume(volume);
    }

    public void setOnDatachannelMsgListener(OnMessageListener onMessageListener) {
        mPeerClient.onMessageListener = onMessageListener;
    }

    public void setForceRelay(Boolean isForce) {
        mPeerClient.forceRelay = isForce;
    }

    //设置webrtc渲染器的镜像翻转
    public  void setWebrtcViewMirror(VideoSink videoSink,boolean mirror){
        if(videoSink instanceof SurfaceViewRenderer){
            ((SurfaceViewRenderer)videoSink).setMirror(mirror);
        }else if(videoSink instanceof TextureViewRenderer){
            ((TextureViewRenderer)videoSink).setMirror(mirror);
        }
    }
    public void setPrefVideoCodec(VideoCodecInfo videoCodecInfo) {
        mPeerClient.setPrefVideoCodec(videoCodecInfo);
    }

    /**
     * 切换camera（仅针对sdk内置采集）
     */
    public void switchCamera() {
        // The mirror and isFrontCamera change only in the done callback. The error callback does
        // nothing, so after a failed switch both keep their old values.
        mPeerClient.switchCamera(new CameraSwitchHandler() {
            @Override
            public void onCameraSwitchDone(boolean front) {
                Log.I(TAG,"onCameraSwitchDone, "+front);
                // isFrontCamera starts as mPeerParams.frontCamera and changes here when a switch
                // completes. Mirroring elsewhere uses isFrontCamera && enableFrontMirror, so a back
                // camera is not mirrored after a switch.
                isFrontCamera = front;
                //make sure enableMirror valid after switchCamera when result callback
                if (!ConfigManager.getInstance().getCommonConfig().textureView) {
                    if(mLocalRenderer instanceof SurfaceViewRenderer){
                        ((SurfaceViewRenderer)mLocalRenderer).setMirror(isFrontCamera &&enableFrontMirror);
                    }
                } else {
                    if(mLocalRenderer instanceof TextureViewRenderer) {
                        ((TextureViewRenderer) mLocalRenderer).setMirror(isFrontCamera&&enableFrontMirror);
                    }
                }
            }

            @Override
            public void onCameraSwitchError(String errorDesc) {
            }
        });
    }

    /**
     * 设置是否前置镜像
     *
     * @param enable
     */
    public void setEnableFrontMirror(boolean enable) {
        enableFrontMirror = enable;
        if(mLocalRenderer instanceof SurfaceViewRenderer){
            //note:当从前置切换后置时，自动关闭前置镜像
            ((SurfaceViewRenderer)mLocalRenderer).setMirror(isFrontCamera&&enable);
        }else if(mLocalRenderer instanceof TextureViewRenderer){
            //note:当从前置切换后置时，自动关闭前置镜像
            ((TextureViewRenderer)mLocalRenderer).setMirror(isFrontCamera&&enable);
        }else {
            //仅当采用内置默认的camera采集方式才须设置翻转标志
            if(videoCapturer instanceof CameraCapturePlugin){
                ((CameraCapturePlugin)videoCapturer).setEnableFrontMirror(enable);
            }
        }
    }

    public VideoCodecInfo getVideoCodecInfoNowUsed() {
        return mPeerClient.getVideoCodecInfoNowUsed();
    }


    public static class PcHandlerAudioFormat {
        public PublishAudioSource audioSource;
    }

    /**
     * Read by updateVideoFormat, which uses only the width, height, fps and bitrate fields.
     */
    public static class AudioVideoFormat {
        public boolean audioEnable;
        public boolean videoEnable;

        public int videoWidth;
        public int videoHeight;

        public int videoBitrate;
        public int videoFps;
    }

    /**
     * Returns the client's ResultType unchanged.
     */
    public ResultType sendWithDataChannel(byte[] data, boolean binary) {

        return mPeerClient.sendWithDataChannel(data, binary);
    }

    public void setVideoEnable(boolean videoEnable) {

        mPeerClient.setVideoEnabled(videoEnable);

    }

    public boolean isRemoteVideoEnabled() {

        return this.mPeerClient.isVideoEnabled();
    }

    public boolean isLocalVideoEnabled() {

        return this.mPeerClient.isVideoEnabled();
    }

    public void setAudioEnable(boolean audioEnable) {

        this.mPeerClient.setAudioEnabled(audioEnable);
    }

    public boolean isLocalAudioEnabled() {

        return this.mPeerClient.isAudioEnabled();
    }

    public boolean isRemoteAudioEnabled() {

        return this.mPeerClient.isAudioEnabled();
    }

    /**
     * Starts or stops the capture source before enabling or disabling the video track on the
     * client.
     */
    public void setCameraEnable(boolean enable) {

        if (enable) {
            onResume();
        } else {
            onPause();
        }
        mPeerClient.setVideoEnabled(enable);
    }

    public void setVideoEnabled(boolean enable) {

        mPeerClient.setVideoEnabled(enable);
    }

    public void setICEServers(List<PeerConnection.IceServer> iceServers) {
        // Passes the server list to the client's createPeerConnection overload that takes ICE
        // servers. This is separate from the overload the constructor calls.
        mPeerClient.createPeerConnection(iceServers);
    }

    public void createOffer() {
        mPeerClient.createOffer();
    }

    public void setEncoderNegotiator(EncoderNegotiator encoderNegotiator) {
        mPeerClient.setEncoderNegotiator(encoderNegotiator);
    }

    public void createAnswer() {
        mPeerClient.createAnswer();
    }

    public void setRemoteDescription(SessionDescription sessionDescription) {
        mPeerClient.setRemoteDescription(sessionDescription);
    }

    public void addRemoteCandidate(IceCandidate iceCandidate) {
        mPeerClient.addRemoteIceCandidate(iceCandidate);
    }

    public void removeRemoteCandidates(final IceCandidate[] removeCandidates) {
        mPeerClient.removeRemoteIceCandidates(removeCandidates);
    }

    /**
     * Uses the bitrate stored in mPeerParams, which updateVideoFormat overwrites. For example,
     * after an update to 800, this call sends 800.
     */
    public void setVideoMaxBitrate() {
        Log.V(TAG,"setVideoMaxBitrate");
        mPeerClient.setVideoMaxBitrate(mPeerParams.videoMaxBitrate);
    }

    public int getVideoDegradationPreference() {
        return mPeerClient.getVideoDegradationPreference();
    }

    public void setVideoDegradationPreference(int videoDegradationPreference) {
        mPeerClient.setVideoDegradationPreference(videoDegradationPreference);
    }

    public void setRtpSendActive(boolean active) {
        mPeerClient.setRtpSendActive(active);
    }

    /**
     * The period in milliseconds passed by setStatsReportEnable.
     */
    public static final int STATS_REPORT_PERIOD_MS = 1000;

    public void setStatsReportEnable() {
        mPeerClient.enableStatsEvents(true, STATS_REPORT_PERIOD_MS);
    }

    /**
     * The remote proxy fires onClose on the notifier first, and then the client is closed with the
     * listener. isClosed turns true as soon as the client call returns, not when the listener
     * fires.
     */
    public void close(OnPcCloseFinishListener finishListener) {
        remoteProxyRenderer.close();
        mPeerClient.close(finishListener);
        isPeerConnectionClosed = true;
    }

    public boolean isClosed() {
        return isPeerConnectionClosed;
    }

    /**
     * For every source except NULL, the new capture format and bitrate are applied and also copied
     * into mPeerParams, so later setVideoMaxBitrate calls reuse them. For NULL, the source is
     * stopped and setCameraEnable(false) then stops it again and disables video.
     */
    public void updateVideoFormat(AudioVideoFormat videoFormat, PublishVideoSource videoSource) {
        if (videoSource != PublishVideoSource.VIDEO_SOURCE_NULL) {
            mPeerClient.changeCaptureFormat(videoFormat.videoWidth, videoFormat.videoHeight, videoFormat.videoFps);
            mPeerClient.setVideoMaxBitrate(videoFormat.videoBitrate);
            mPeerParams.videoMaxBitrate = videoFormat.videoBitrate;
            mPeerParams.videoWidth = videoFormat.videoWidth;
            mPeerParams.videoHeight = videoFormat.videoHeight;
            mPeerParams.videoFps = videoFormat.videoFps;

        } else {
            mPeerClient.stopVideoSource();
            setCameraEnable(false);
        }
    }

    /**
     * Passes the given audio source to the client.
     */
    public void setVideoSource(PublishAudioSource audioSource) {
        mPeerClient.setAudioSource(audioSource);
    }

    /**
     * Fixed to false, so createVideoCapturer always takes the Camera1 branch.
     */
    private boolean useCamera2() {
        return false;
    }

    /**
     * Fixed to false, so Camera1Enumerator is built with texture capture off.
     */
    private boolean captureToTexture() {
        return false;
    }

    private boolean getPermissionCheckSwitch() {
        return true;
    }

    /**
     * In the Camera2 branch, texture capture is required, and the method returns null without it.
     * The Camera1 branch always goes on to createCameraCapturer.
     */
    private VideoCapturer createVideoCapturer() {
        VideoCapturer videoCapturer = null;

        CameraEnumerator enumerator = null;
        boolean mCaptureToTexture = captureToTexture();
        Log.W("stats|a_capture_webrtc", "true");

        if (useCamera2()) {
            // 如果使用API Camera2的方式，则直接使用Texture方式
            if (!mCaptureToTexture) {
                return null;
            }
            Log.D(TAG, "createVideoCapturer using camera2 API.");
            enumerator = new Camera2Enumerator(mContext);
        } else {
            Log.D(TAG, "createVideoCapturer using camera1 API.");
            enumerator = new Camera1Enumerator(mCaptureToTexture);
        }
        videoCapturer = createCameraCapturer(enumerator);
        return videoCapturer;
    }

    /**
     * Of these callbacks, only onCameraError reaches the notifier, as code -1007. The others only
     * log.
     */
    private CameraEventsHandlerAdapter cameraEventsHandlerAdapter = new CameraEventsHandlerAdapter() {

        @Override
        public void onCameraError(String errorDescription) {
            Log.D(TAG, "camera onCameraError;msg=" + errorDescription);

            notifyError(-1007, errorDescription, null);

        }

        @Override
        public void onCameraDisconnected() {
            Log.D(TAG, "camera onDisconnected");
        }

        @Override
        public void onCameraFreezed(String errorDescription) {
            Log.D(TAG, "onCameraFreezed, " + errorDescription);
        }

        @Override
        public void onCameraOpening(String cameraName) {
            Log.D(TAG, "onCameraOpening, " + cameraName);
        }

        @Override
        public void onFirstFrameAvailable() {
            Log.D(TAG, "camera onFirstFrameAvailable");
        }

        @Override
        public void onCameraClosed() {
            Log.D(TAG, "camera onCameraClosed ");
        }
    };

    /**
     * Tries every camera with the requested facing first, then every camera with the other facing.
     * It returns the first non-null capturer. Example: frontCamera true and a single back device,
     * so the first loop finds nothing and the second loop creates the back capturer. It returns
     * null when there are no devices or every createCapturer call returns null.
     */
    private VideoCapturer createCameraCapturer(CameraEnumerator enumerator) {
        final String[] deviceNames = enumerator.getDeviceNames();

        if (mPeerParams.frontCamera) {
            Log.D(TAG, "Looking for front facing cameras.");
            for (String deviceName : deviceNames) {
                if (enumerator.isFrontFacing(deviceName)) {
                    Log.D(TAG, "Creating front facing camera capturer.");
                    CameraVideoCapturer videoCapturer = enumerator.createCapturer(deviceName, cameraEventsHandlerAdapter);

                    if (videoCapturer != null) {
                        return videoCapturer;
                    }
                }
            }
            Log.D(TAG, "Looking for other cameras.");
            for (String deviceName : deviceNames) {
                if (!enumerator.isFrontFacing(deviceName)) {
                    Log.D(TAG, "Creating other camera capturer.");
                    CameraVideoCapturer videoCapturer = enumerator.createCapturer(deviceName, cameraEventsHandlerAdapter);

                    if (videoCapturer != null) {
                        return videoCapturer;
                    }
                }
            }
        } else {
            Log.D(TAG, "Looking for back facing camera.");
            for (String deviceName : deviceNames) {
                if (!enumerator.isFrontFacing(deviceName)) {
                    Log.D(TAG, "Creating other camera capturer.");
                    CameraVideoCapturer videoCapturer = enumerator.createCapturer(deviceName, cameraEventsHandlerAdapter);

                    if (videoCapturer != null) {
                        return videoCapturer;
                    }
                }
            }
            Log.D(TAG, "Looking for front facing cameras.");

            for (String deviceName : deviceNames) {
                if (enumerator.isFrontFacing(deviceName)) {
                    Log.D(TAG, "Creating front facing camera capturer.");
                    CameraVideoCapturer videoCapturer = enumerator.createCapturer(deviceName, cameraEventsHandlerAdapter);

                    if (videoCapturer != null) {
                        return videoCapturer;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Stops capture on the client. setCameraEnable(false) and updateVideoFormat also call this.
     */
    public void onPause() {
        mPeerClient.stopVideoSource();
    }

    /**
     * Restarts capture on the client. setCameraEnable(true) calls it.
     */
    public void onResume() {
        mPeerClient.startVideoSource();
    }

    /**
     * 用于custom video
     *
     * @param data
     * @param width
     * @param height
     */
    public void onFrame(byte[] data, int width, int height, int rotation) {
        // For any other capturer, including null, the frame is silently ignored.
        if (videoCapturer instanceof CustomVideoCapturer) {
            ((CustomVideoCapturer) videoCapturer).onFrame(data, width, height, rotation);
        }
    }

    /**
     * Always logs. The error is forwarded only when a notifier is set.
     */
    private void notifyError(int code, String msg, Bundle extra) {
        Log.E(TAG, "notifyError, code = " + code + ", msg = " + msg + ", extra = " + extra);
        if (mEventNotifier != null) {
            mEventNotifier.onError(code, msg, extra);
        }
    }

    private void notifyEvent(int code, String msg, Bundle extra) {
        Log.D(TAG, "notifyEvent, code = " + code + ", msg = " + msg + ", extra = " + extra);
        if (mEventNotifier != null) {
            mEventNotifier.onEvent(code, msg, extra);
        }
    }

    /**
     * 记录frame frameSize
     */
    private static class ProxyVideoSink implements VideoSink {
        /**
         * A gap between remote frames longer than this many milliseconds is reported as a stutter.
         */
        private final long LONG_TIME_DURATION_MS = 250;
        /**
         * Zero means no frame has been seen yet, which is what triggers onFirstFrameArrived.
         */
        private long lastFrameTimePoint = 0;
        private VideoSink target;
        private EventNotifier mEventNotifier = null;

        /**
         * The last reported rotated size. It starts at 0x0, so the first real frame always reports
         * a size.
         */
        int height = 0;
        int width = 0;
        /**
         * A countdown that limits the drop log. The first dropped frame logs and sets it to 100,
         * and the next log comes 100 drops later.
         */
        int times = 0;

        void setmEventNotifier(EventNotifier eventNotifier) {
            this.mEventNotifier = eventNotifier;
        }

        @Override
        synchronized public void onFrame(VideoFrame frame) {
            if (target == null) {
                if (times <= 0) {
                    Log.D(TAG, "Dropping frame in proxy because target is null.");
                    times = 100;
                }
                times--;
                return;
            }

            if (mEventNotifier != null) {
                if (height != frame.getRotatedHeight() || width != frame.getRotatedWidth()) {
                    height = frame.getRotatedHeight();
                    width = frame.getRotatedWidth();
                    // Height is passed before width, matching the interface's parameter order.
                    mEventNotifier.onViewFrameSizeChanged(height, width);
                }
            }

            if(null != mEventNotifier) {
                long nowMs = System.currentTimeMillis();
                // Example: frames at 1000 ms and 1300 ms give a gap of 300, above 250, so
                // onRemoteVideoStutter(1300, 300) fires. A frame at 1200 ms would give 200 and
                // fire nothing. Without a notifier, lastFrameTimePoint never advances.
                if(0 != lastFrameTimePoint) {
                    long intervalMs = nowMs - lastFrameTimePoint;
                    if(intervalMs > LONG_TIME_DURATION_MS)
                        mEventNotifier.onRemoteVideoStutter(nowMs, intervalMs);
                } else {
                    mEventNotifier.onFirstFrameArrived();
                }
                mEventNotifier.onRemoteVideoFrameRender(nowMs);
                lastFrameTimePoint = nowMs;
            }
            // All events fire before the frame is handed on, so handlers see the render time ahead
            // of the actual draw.
            target.onFrame(frame);
        }

        synchronized public void setTarget(VideoSink target) {
            this.target = target;
        }

        /**
         * Only notifies onClose. The target and counters are left as they are.
         */
        synchronized public void close() {
            if (mEventNotifier != null) {
                mEventNotifier.onClose();
            }
        }
    }

    /**
     * peer 事件监听
     */
    public interface EventNotifier {
        public void onError(int code, String msg, Bundle extra);

        public void onEvent(int code, String msg, Bundle extra);

        /**
         * Receives the rotated height first, then the rotated width.
         */
        public void onViewFrameSizeChanged(int height, int width);

        public void setStatisticManager(StatisticsManager statisticManager);

        public void onClose();

        public void onRemoteVideoCation(long cationTimePointMs);

        public void onRemoteVideoFrameRender(long renderTimePointMs);

        public void onFirstFrameArrived();

        /**
         * Receives the arrival time and the gap in milliseconds, and is called only when the gap
         * exceeds 250.
         */
        public void onRemoteVideoStutter(long nowPointMs, long intervalMs);

    }
}
