/*
 * Wraps one peer connection of a shared factory for publishing or subscribing. A caller builds the
 * client, calls createPeerConnection (possibly first with no ICE servers to get a preview, then
 * again with servers), drives offer or answer, remote description and candidates, and finally
 * calls close. Almost every state change is queued on one static daemon executor, so connection
 * fields are touched from a single thread without locks. Library callbacks that arrive on other
 * threads are re-posted to it before they touch state or fire events. A reported error latches
 * isError, after which connection creation, SDP, candidate, stats and capture-format work is
 * skipped.
 */
package com.alipay.mobile.artvc.client;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Handler;

import com.alipay.mobile.artvc.constants.PublishAudioSource;
import com.alipay.mobile.artvc.engine.AlipayRtcEngineAudioTrackListener;
import com.alipay.mobile.artvc.log.Log;
import com.alipay.mobile.artvc.manager.PeerConnectionHandlerOptions;
import com.alipay.mobile.artvc.params.CustomAudioOptions;
import com.alipay.mobile.artvc.params.ResultType;
import com.alipay.mobile.artvc.video.SurfaceTextureHelperInterface;
import com.alipay.mobile.artvc.video.VideoFrameAdapter;
import com.alipay.mobile.artvc.video.capture.CameraCapturePlugin;
import com.alipay.mobile.artvc.video.capture.CameraSwitchHandler;
import com.alipay.mobile.artvc.video.capture.CapturerObserverAdapter;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.elsavia.AudioSource;
import org.elsavia.AudioTrack;
import org.elsavia.CameraVideoCapturer;
import org.elsavia.CapturerObserver;
import org.elsavia.DataChannel;
import org.elsavia.DataPriority;
import org.elsavia.EglBase;
import org.elsavia.IceCandidate;
import org.elsavia.MediaConstraints;
import org.elsavia.MediaStreamTrack;
import org.elsavia.PeerConnection;
import org.elsavia.PeerConnectionFactory;
import org.elsavia.RTCVideoCodecPerformanceProbeResult;
import org.elsavia.RtpParameters;
import org.elsavia.RtpReceiver;
import org.elsavia.RtpSender;
import org.elsavia.SdpObserver;
import org.elsavia.SessionDescription;
import org.elsavia.StatsObserver;
import org.elsavia.StatsReport;
import org.elsavia.SurfaceTextureHelper;
import org.elsavia.VideoCapturer;
import org.elsavia.VideoCodecInfo;
import org.elsavia.VideoFrame;
import org.elsavia.VideoSink;
import org.elsavia.VideoSource;
import org.elsavia.VideoTrack;

/**
 * Drives one peer connection of the shared factory: local tracks from the capturer handed in (or
 * the remote tracks into the given sinks), offer or answer, candidates, sender settings, data
 * channel and stats. All work runs on one executor thread shared by every client, and
 * PeerConnectionEvents are fired from it.
 */
public class PeerConnectionClient {
    private static final String TAG = "PeerConnectionClient";
    /**
     * Fixed ids, so every client labels its local tracks and stream with the same strings.
     */
    private static final String AUDIO_TRACK_ID = "ARDAMSa0";
    private static final String VIDEO_TRACK_ID = "ARDAMSv0";
    private static final String STREAM_ID = "ARDAMS";
    /**
     * Multiplier from kbps to bps, used when capping encoding bitrates.
     */
    private static final int BPS_IN_KBPS = 1000;

    /**
     * One daemon thread serves every instance, so tasks from all clients run strictly in
     * submission order and a slow task in one client delays the others. Because the thread is a
     * daemon, it does not keep the process alive.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, TAG);
            thread.setDaemon(true);
            return thread;
        }
    });

    private final Context context;
    private final EglBase rootEglBase;
    private final PeerConnectionParameters params;
    private final PeerConnectionEvents events;
    private final PeerConnectionFactory factory;
    private final PeerConnectionHandlerOptions options;

    /**
     * Read only when the connection is built, so it must be set before that task runs. Because it
     * is a Boolean, a null value counts as false through the TRUE.equals check.
     */
    public Boolean forceRelay = false;
    /**
     * Read on the data channel's callback thread for each message, not through the executor.
     */
    public OnMessageListener onMessageListener;

    private PeerConnection peerConnection;
    private VideoSink localRender;
    private List<VideoSink> remoteSinks;
    private VideoCapturer videoCapturer;
    private boolean videoCapturerStopped;
    private SurfaceTextureHelper surfaceTextureHelper;
    private VideoSource videoSource;
    private VideoTrack localVideoTrack;
    private VideoTrack remoteVideoTrack;
    private AudioSource audioSource;
    private AudioTrack localAudioTrack;
    private AudioTrack remoteAudioTrack;
    private AlipayRtcEngineAudioTrackListener remoteAudioListener;
    private RtpSender videoSender;
    /**
     * Volatile because sendWithDataChannel and the channel observer read it outside the executor,
     * while creation and close write it on the executor.
     */
    private volatile DataChannel dataChannel;
    private MediaConstraints sdpMediaConstraints;
    /**
     * A list until the remote description is applied, then null. Candidates that arrive earlier
     * wait here and are flushed in order; once the field is null, candidates go straight to the
     * connection.
     */
    private List<IceCandidate> queuedRemoteCandidates = new ArrayList<>();
    /**
     * Set only by reportError and never cleared, so one failure disables the later SDP, candidate,
     * stats and capture-format work for this client.
     */
    private boolean isError;
    private Timer statsTimer;

    private PublishAudioSource audioSourceType;
    /**
     * Volatile and written by the setters before their task is queued, so the getters answer at
     * once and tracks created later start in the latest state.
     */
    private volatile boolean renderVideo = true;
    private volatile boolean enableAudio = true;
    private boolean rtpSendActive = true;
    private Integer videoMaxBitrateKbps;
    /**
     * Holds a raw DegradationPreference value. UNDEFINED means the sender keeps the preference the
     * library reports.
     */
    private volatile int videoDegradationPreference = RtpParameters.DegradationPreference.UNDEFINED.value;
    private Integer volume;
    private EncoderNegotiator encoderNegotiator;
    private VideoCodecInfo prefVideoCodec;
    /**
     * Volatile since getVideoCodecInfoNowUsed reads it on the caller's thread. It is set from the
     * remote SDP, from the local SDP while still unset, or by a preferred-codec change while
     * sending.
     */
    private volatile VideoCodecInfo videoCodecInUse;
    private CustomAudioOptions customAudioOptions;

    /**
     * Only stores references; no media, connection or thread work happens until
     * createPeerConnection. audioSourceType starts from params but setAudioSource can replace it
     * later.
     */
    public PeerConnectionClient(Context context, EglBase rootEglBase, PeerConnectionParameters params,
                                PeerConnectionEvents events, PeerConnectionFactory factory,
                                PeerConnectionHandlerOptions options) {
        this.context = context;
        this.rootEglBase = rootEglBase;
        this.params = params;
        this.events = events;
        this.factory = factory;
        this.options = options;
        this.audioSourceType = params.audioSource;
    }

    /**
     * Runs r on the thread all clients share.
     */
    public static void post(Runnable r) {
        // Lets other code order its work with this client's queued tasks, because both run on the
        // same single thread.
        executor.execute(r);
    }

    /**
     * Starts the local media at once (so a preview shows before any ICE server is known). The
     * peer connection itself is made now only when iceServers is given.
     */
    public void createPeerConnection(final VideoSink localRender, final List<VideoSink> remoteSinks,
                                     final VideoCapturer videoCapturer, final List<PeerConnection.IceServer> iceServers) {
        // The sinks and capturer are stored on the executor so later tasks see them. With null
        // iceServers only media is made, and a later call to the one-argument overload adds these
        // tracks to the new connection.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                PeerConnectionClient.this.localRender = localRender;
                PeerConnectionClient.this.remoteSinks = remoteSinks;
                PeerConnectionClient.this.videoCapturer = videoCapturer;
                createMediaSources();
                if (iceServers != null) {
                    createPeerConnectionInternal(iceServers);
                }
            }
        });
    }

    public void createPeerConnection(final List<PeerConnection.IceServer> iceServers) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                createPeerConnectionInternal(iceServers);
            }
        });
    }

    private void createMediaSources() {
        // With no capturer only the audio track (if any) is prepared, no local video track exists,
        // and so no video sender is ever added.
        if (audioSourceType != PublishAudioSource.AUDIO_SOURCE_NULL) {
            createAudioTrack();
        }
        if (videoCapturer == null) {
            return;
        }
        // The helper must exist before initialize, which receives a wrapper around it. Capture
        // starts at once at the parameter size and frame rate, so the local sink gets preview
        // frames before any connection exists.
        surfaceTextureHelper = SurfaceTextureHelper.create("CaptureThread", rootEglBase.getEglBaseContext());
        videoSource = factory.createVideoSource(videoCapturer.isScreencast());
        videoCapturer.initialize(wrap(surfaceTextureHelper), context, wrap(videoSource.getCapturerObserver()));
        videoCapturer.startCapture(params.videoWidth, params.videoHeight, params.videoFps);
        localVideoTrack = factory.createVideoTrack(VIDEO_TRACK_ID, videoSource);
        // Starts in the state setVideoEnabled last stored, so a disable issued before creation
        // still applies.
        localVideoTrack.setEnabled(renderVideo);
        localVideoTrack.addSink(localRender);
    }

    private void createAudioTrack() {
        audioSource = factory.createAudioSource(new MediaConstraints());
        localAudioTrack = factory.createAudioTrack(AUDIO_TRACK_ID, audioSource);
        // Likewise starts in the state setAudioEnabled last stored.
        localAudioTrack.setEnabled(enableAudio);
    }

    private void createPeerConnectionInternal(List<PeerConnection.IceServer> iceServers) {
        // Makes creation happen at most once per client: a second call, a missing factory or an
        // earlier error only logs and returns.
        if (factory == null || peerConnection != null || isError) {
            Log.E(TAG, "createPeerConnection skipped, factory=" + factory + ", isError=" + isError);
            return;
        }
        PeerConnection.RTCConfiguration rtcConfig = new PeerConnection.RTCConfiguration(iceServers);
        // RELAY limits ICE to relay candidates; the flag is read only here, so a later change does
        // not affect this connection.
        if (Boolean.TRUE.equals(forceRelay)) {
            rtcConfig.iceTransportsType = PeerConnection.IceTransportsType.RELAY;
        }
        peerConnection = factory.createPeerConnection(rtcConfig, pcObserver);
        sdpMediaConstraints = new MediaConstraints();
        // The receive flags go into the offer and answer constraints as text. For example, a
        // publisher built with isSubscribe false sends OfferToReceiveAudio=false and
        // OfferToReceiveVideo=false.
        sdpMediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", String.valueOf(params.audioRecv)));
        sdpMediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", String.valueOf(params.videoRecv)));
        if (params.datachannelEnable) {
            // Both ends make the same pre-negotiated channel, so neither waits for the other's.
            DataChannel.Init init = new DataChannel.Init();
            init.negotiated = true;
            init.id = 0;
            dataChannel = peerConnection.createDataChannel("ARTVC data", init);
            dataChannel.registerObserver(dataChannelObserver);
        }
        List<String> streamIds = Collections.singletonList(STREAM_ID);
        if (audioSourceType != PublishAudioSource.AUDIO_SOURCE_NULL) {
            // Covers an audio source switched on by setAudioSource after media creation ran with
            // AUDIO_SOURCE_NULL, and a connection built without the media overload, so a track
            // always exists to add.
            if (localAudioTrack == null) {
                createAudioTrack();
            }
            peerConnection.addTrack(localAudioTrack, streamIds);
        }
        // Video is sent only with a local track and videoSend set. The sender is kept so bitrate,
        // active state and degradation preference can be applied now and on every later change.
        if (localVideoTrack != null && params.videoSend) {
            videoSender = peerConnection.addTrack(localVideoTrack, streamIds);
            applySenderParameters();
        }
        Log.D(TAG, "Peer connection created, relay=" + forceRelay);
    }

    public void setEncoderNegotiator(final EncoderNegotiator encoderNegotiator) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // If a preferred codec was chosen first, the new negotiator gets it at once, so
                // the order of this call and setPrefVideoCodec does not matter.
                PeerConnectionClient.this.encoderNegotiator = encoderNegotiator;
                if (encoderNegotiator != null && prefVideoCodec != null) {
                    encoderNegotiator.setPrefCodec(prefVideoCodec);
                }
            }
        });
    }

    /**
     * The preferred codec goes to the encoder factory through the negotiator; a change while
     * video is being sent counts as an encoder change.
     */
    public void setPrefVideoCodec(final VideoCodecInfo videoCodecInfo) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                prefVideoCodec = videoCodecInfo;
                if (encoderNegotiator != null && videoCodecInfo != null) {
                    encoderNegotiator.setPrefCodec(videoCodecInfo);
                    // onEncoderChanged fires only while a video sender exists, a codec is already
                    // known, and the names differ when case is ignored. For example, H264 to VP8
                    // fires it, while h264 to H264 does not.
                    if (videoSender != null && videoCodecInUse != null && !videoCodecInUse.name.equalsIgnoreCase(videoCodecInfo.name)) {
                        videoCodecInUse = videoCodecInfo;
                        events.onEncoderChanged();
                    }
                }
            }
        });
    }

    public VideoCodecInfo getVideoCodecInfoNowUsed() {
        // Falls back to the preference before any SDP has been applied, and returns null when
        // neither is known.
        return videoCodecInUse != null ? videoCodecInUse : prefVideoCodec;
    }

    public void createOffer() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                createSdp(true);
            }
        });
    }

    public void createAnswer() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                createSdp(false);
            }
        });
    }

    /**
     * A no-op before the connection exists or after an error. The create success arrives on a
     * library thread, so setting the local description is re-posted to the executor; failures
     * reach reportError through SdpCallbacks.
     */
    private void createSdp(boolean offer) {
        if (peerConnection == null || isError) {
            return;
        }
        SdpCallbacks created = new SdpCallbacks() {
            @Override
            public void onCreateSuccess(SessionDescription sdp) {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        setLocalDescription(sdp);
                    }
                });
            }
        };
        if (offer) {
            peerConnection.createOffer(created, sdpMediaConstraints);
        } else {
            peerConnection.createAnswer(created, sdpMediaConstraints);
        }
    }

    private void setLocalDescription(final SessionDescription sdp) {
        if (peerConnection != null && !isError) {
            peerConnection.setLocalDescription(new SdpCallbacks() {
                @Override
                public void onSetSuccess() {
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            // The local SDP names the codec only when no remote SDP has set one.
                            // The SDP goes to events only after it has been applied, so the caller
                            // never signals an SDP the connection rejected.
                            if (videoCodecInUse == null) {
                                videoCodecInUse = videoCodecOf(sdp.description);
                            }
                            events.onLocalDescription(sdp);
                        }
                    });
                }
            }, sdp);
        }
    }

    public void setRemoteDescription(final SessionDescription sdp) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Tasks run in submission order, so a call queued after createPeerConnection finds
                // the connection already built.
                if (peerConnection == null || isError) {
                    return;
                }
                peerConnection.setRemoteDescription(new SdpCallbacks() {
                    @Override
                    public void onSetSuccess() {
                        executor.execute(new Runnable() {
                            @Override
                            public void run() {
                                onRemoteDescriptionSet(sdp);
                            }
                        });
                    }
                }, sdp);
            }
        });
    }

    private void onRemoteDescriptionSet(SessionDescription sdp) {
        if (peerConnection == null) {
            return;
        }
        // Runs after the remote description is applied, because the receivers and their tracks are
        // only known from then on.
        VideoCodecInfo remoteCodec = videoCodecOf(sdp.description);
        // A remote SDP without video keeps the current codec but still reports null to
        // onRemoteSdpCodec.
        if (remoteCodec != null) {
            videoCodecInUse = remoteCodec;
        }
        events.onRemoteSdpCodec(remoteCodec);
        for (RtpReceiver receiver : peerConnection.getReceivers()) {
            MediaStreamTrack track = receiver.track();
            // Only the first video and first audio receiver tracks are taken. The null checks keep
            // a repeated remote description from adding the sinks or listener twice.
            if (track instanceof VideoTrack && remoteVideoTrack == null) {
                remoteVideoTrack = (VideoTrack) track;
                remoteVideoTrack.setEnabled(renderVideo);
                if (params.videoRecv && remoteSinks != null) {
                    for (VideoSink sink : remoteSinks) {
                        remoteVideoTrack.addSink(sink);
                    }
                }
            } else if (track instanceof AudioTrack && remoteAudioTrack == null) {
                remoteAudioTrack = (AudioTrack) track;
                // Remote audio plays only while audio is enabled and this connection receives
                // audio. A listener and a volume set before the track existed are applied here.
                remoteAudioTrack.setEnabled(enableAudio && params.audioRecv);
                remoteAudioTrack.setAudioTrackListener(remoteAudioListener);
                if (volume != null) {
                    remoteAudioTrack.setVolume(volume);
                }
            }
        }
        // Candidates cannot be added before the remote description, so the queue is flushed here.
        // Setting it to null switches addRemoteIceCandidate to direct adds; for example, three
        // candidates that arrived before the answer are added here in arrival order.
        if (queuedRemoteCandidates != null) {
            for (IceCandidate candidate : queuedRemoteCandidates) {
                peerConnection.addIceCandidate(candidate);
            }
            queuedRemoteCandidates = null;
        }
    }

    public void addRemoteIceCandidate(final IceCandidate candidate) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (queuedRemoteCandidates != null) {
                    queuedRemoteCandidates.add(candidate);
                } else if (peerConnection != null && !isError) {
                    peerConnection.addIceCandidate(candidate);
                }
            }
        });
    }

    public void removeRemoteIceCandidates(final IceCandidate[] candidates) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Before the flush, removal only drops queued entries. List.remove matches by
                // equals, so a candidate is dropped only if it compares equal to a queued one.
                if (queuedRemoteCandidates != null) {
                    for (IceCandidate candidate : candidates) {
                        queuedRemoteCandidates.remove(candidate);
                    }
                } else if (peerConnection != null && !isError) {
                    peerConnection.removeIceCandidates(candidates);
                }
            }
        });
    }

    /**
     * Video max bitrate in kbps; applied to the video sender once there is one.
     */
    public void setVideoMaxBitrate(final int maxBitrateKbps) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Stored even without a sender, so the cap is applied when the sender is created.
                videoMaxBitrateKbps = maxBitrateKbps;
                applySenderParameters();
            }
        });
    }

    public int getVideoDegradationPreference() {
        return videoDegradationPreference;
    }

    /**
     * Takes a RtpParameters.DegradationPreference value.
     */
    public void setVideoDegradationPreference(final int preference) {
        // Written before queuing so the getter sees it at once; the sender update follows on the
        // executor.
        videoDegradationPreference = preference;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                applySenderParameters();
            }
        });
    }

    public void setRtpSendActive(final boolean active) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                rtpSendActive = active;
                applySenderParameters();
            }
        });
    }

    /**
     * Rebuilds the sender parameters from the stored state. Each encoding gets the active flag
     * and, when set, the bitrate cap; for example, 800 kbps becomes 800000 bps. Nothing happens
     * until a video sender exists, and createPeerConnectionInternal calls this once it adds one.
     */
    private void applySenderParameters() {
        if (peerConnection == null || videoSender == null) {
            return;
        }
        RtpParameters parameters = videoSender.getParameters();
        for (RtpParameters.Encoding encoding : parameters.encodings) {
            encoding.active = rtpSendActive;
            if (videoMaxBitrateKbps != null) {
                encoding.maxBitrateBps = videoMaxBitrateKbps * BPS_IN_KBPS;
            }
        }
        // Matches the stored int against each enum value. UNDEFINED or an unmatched value leaves
        // the preference as the sender reported it.
        for (RtpParameters.DegradationPreference preference : RtpParameters.DegradationPreference.values()) {
            if (preference.value == videoDegradationPreference && preference != RtpParameters.DegradationPreference.UNDEFINED) {
                parameters.degradationPreference = preference;
            }
        }
        if (!videoSender.setParameters(parameters)) {
            Log.E(TAG, "RtpSender.setParameters failed.");
        }
    }

    public void setVideoEnabled(final boolean enable) {
        // One flag drives both local and remote video, so disabling video also hides the incoming
        // stream.
        renderVideo = enable;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (localVideoTrack != null) {
                    localVideoTrack.setEnabled(enable);
                }
                if (remoteVideoTrack != null) {
                    remoteVideoTrack.setEnabled(enable);
                }
            }
        });
    }

    public boolean isVideoEnabled() {
        return renderVideo;
    }

    public void setAudioEnabled(final boolean enable) {
        enableAudio = enable;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (localAudioTrack != null) {
                    localAudioTrack.setEnabled(enable);
                }
                if (remoteAudioTrack != null) {
                    // The remote track stays disabled whenever this connection does not receive
                    // audio, whatever the flag says.
                    remoteAudioTrack.setEnabled(enable && params.audioRecv);
                }
            }
        });
    }

    public boolean isAudioEnabled() {
        return enableAudio;
    }

    public void stopVideoSource() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                stopCapture();
            }
        });
    }

    private void stopCapture() {
        // The stopped flag makes stopping idempotent. An interrupt is logged but still counts as
        // stopped, so startVideoSource can restart capture.
        if (videoCapturer != null && !videoCapturerStopped) {
            try {
                videoCapturer.stopCapture();
            } catch (InterruptedException e) {
                Log.E(TAG, "stopCapture interrupted");
            }
            videoCapturerStopped = true;
        }
    }

    public void startVideoSource() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (videoCapturer != null && videoCapturerStopped) {
                    // Restarts at the size and rate from params, not at a format set later through
                    // changeCaptureFormat.
                    videoCapturer.startCapture(params.videoWidth, params.videoHeight, params.videoFps);
                    videoCapturerStopped = false;
                }
            }
        });
    }

    public void changeCaptureFormat(final int width, final int height, final int framerate) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (videoCapturer != null && !isError) {
                    videoCapturer.changeCaptureFormat(width, height, framerate);
                }
            }
        });
    }

    public void switchCamera(final CameraSwitchHandler switchHandler) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Both camera capturer types offer switchCamera. Any other capturer, or none at
                // all, gets an error through the handler.
                if (videoCapturer instanceof CameraVideoCapturer) {
                    ((CameraVideoCapturer) videoCapturer).switchCamera(switchHandler);
                } else if (videoCapturer instanceof CameraCapturePlugin) {
                    ((CameraCapturePlugin) videoCapturer).switchCamera(switchHandler);
                } else {
                    switchHandler.onCameraSwitchError("Will not switch camera, video capturer is not a camera");
                }
            }
        });
    }

    public void setAudioSource(final PublishAudioSource source) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Read only when tracks and the connection are created, so an existing connection
                // gains or loses no audio track.
                audioSourceType = source;
            }
        });
    }

    /**
     * The listener is told recording started (with a 10 ms buffer) now, and stopped on close.
     */
    public void setCustomAudioOptions(final CustomAudioOptions customAudioOptions) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                PeerConnectionClient.this.customAudioOptions = customAudioOptions;
                // The buffer holds sampleRate/100 times 2 bytes; for example, a value of 48000
                // gives 480 times 2 = 960 bytes.
                customAudioOptions.customAudioListener.onCustomAudioRecordStarted(
                        ByteBuffer.allocateDirect(customAudioOptions.sampleRate.value / 100 * 2));
            }
        });
    }

    /**
     * The listener gets the remote audio track's buffers, now or once the track arrives; true when
     * this connection receives audio.
     */
    public boolean setRemoteAudioListener(final AlipayRtcEngineAudioTrackListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Kept for a remote track not yet received; onRemoteDescriptionSet attaches it
                // when the track arrives.
                remoteAudioListener = listener;
                if (remoteAudioTrack != null) {
                    remoteAudioTrack.setAudioTrackListener(listener);
                }
            }
        });
        // Answers at once from params, before the listener is attached on the executor.
        return params.audioRecv;
    }

    public void setVolume(final int volume) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Stored so a remote track that arrives later gets the same volume.
                PeerConnectionClient.this.volume = volume;
                if (remoteAudioTrack != null) {
                    remoteAudioTrack.setVolume(volume);
                }
            }
        });
    }

    /**
     * Runs on the caller's thread, not the executor. It is synchronized with the dispose in
     * closeInternal, so a send cannot use a channel being disposed. It returns 0 on success and -1
     * with a reason otherwise.
     */
    public synchronized ResultType sendWithDataChannel(byte[] data, boolean binary) {
        DataChannel channel = dataChannel;
        if (channel == null) {
            return new ResultType(-1, "no data channel");
        }
        if (channel.state() != DataChannel.State.OPEN) {
            return new ResultType(-1, "data channel state " + channel.state());
        }
        boolean sent = channel.send(new DataChannel.Buffer(ByteBuffer.wrap(data), binary));
        return sent ? new ResultType(0, "") : new ResultType(-1, "data channel send failed");
    }

    /**
     * Synchronized because callers on any thread and closeInternal on the executor both reach it.
     * Any earlier timer is cancelled first, so repeated calls keep one timer. Stats fire at once
     * and then every periodMs, and the timer thread only queues the work.
     */
    public synchronized void enableStatsEvents(boolean enable, int periodMs) {
        if (statsTimer != null) {
            statsTimer.cancel();
            statsTimer = null;
        }
        if (enable) {
            statsTimer = new Timer(true);
            statsTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            getStats();
                        }
                    });
                }
            }, 0, periodMs);
        }
    }

    private void getStats() {
        if (peerConnection == null || isError) {
            return;
        }
        peerConnection.getStats(new StatsObserver() {
            @Override
            public void onComplete(StatsReport[] reports) {
                events.onPeerConnectionStatsReady(reports);
            }
        }, null);
    }

    /**
     * Closes on the executor thread; onPeerConnectionClosed and then finishListener follow.
     */
    public void close(final OnPcCloseFinishListener finishListener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // closeInternal runs before the listener, so the listener sees every resource
                // released.
                closeInternal();
                if (finishListener != null) {
                    finishListener.onFinish();
                }
            }
        });
    }

    private void closeInternal() {
        Log.D(TAG, "Closing peer connection.");
        // Stopping the timer first prevents new stats requests; any already queued find the
        // connection null and return.
        enableStatsEvents(false, 0);
        synchronized (this) {
            if (dataChannel != null) {
                dataChannel.dispose();
                dataChannel = null;
            }
        }
        // When a connection exists, only it is disposed here. The local tracks are disposed on
        // their own only when no connection was ever built, for example after a preview-only
        // createPeerConnection with null servers.
        if (peerConnection != null) {
            peerConnection.dispose();
            peerConnection = null;
        } else {
            if (localAudioTrack != null) {
                localAudioTrack.dispose();
                localAudioTrack = null;
            }
            if (localVideoTrack != null) {
                localVideoTrack.removeSink(localRender);
                localVideoTrack.dispose();
                localVideoTrack = null;
            }
        }
        if (audioSource != null) {
            audioSource.dispose();
            audioSource = null;
        }
        // Capture stops before the capturer, video source and texture helper are disposed, in that
        // order.
        stopCapture();
        if (videoCapturer != null) {
            videoCapturer.dispose();
            videoCapturer = null;
        }
        if (videoSource != null) {
            videoSource.dispose();
            videoSource = null;
        }
        if (surfaceTextureHelper != null) {
            surfaceTextureHelper.dispose();
            surfaceTextureHelper = null;
        }
        // The stop is sent only if setCustomAudioOptions ran, pairing the start sent there.
        if (customAudioOptions != null) {
            customAudioOptions.customAudioListener.onCustomAudioRecordStopped();
            customAudioOptions = null;
        }
        localRender = null;
        remoteSinks = null;
        // Fired last, after every resource is released and the sinks are dropped.
        events.onPeerConnectionClosed();
    }

    /**
     * May be called from library threads. isError is checked and set on the executor, so only the
     * first error reaches onPeerConnectionError and later ones are only logged.
     */
    private void reportError(final String description) {
        Log.E(TAG, "Peer connection error: " + description);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (!isError) {
                    isError = true;
                    events.onPeerConnectionError(description);
                }
            }
        });
    }

    /**
     * The video codec named by an SDP text's first video payload, with its fmtp parameters; null
     * when the SDP has no video m-line.
     */
    private static VideoCodecInfo videoCodecOf(String sdp) {
        // Scans line by line: an m=video line gives its fourth field, the first payload type, and
        // the matching rtpmap and fmtp lines give the name and parameters. For example, 'm=video 9
        // UDP/TLS/RTP/SAVPF 96 97' with 'a=rtpmap:96 H264/90000' and 'a=fmtp:96
        // level-asymmetry-allowed=1;packetization-mode=1' yields H264 with two parameters. If the
        // first video section has no rtpmap for its payload, a later video section is used.
        String payload = null;
        String name = null;
        Map<String, String> codecParams = new HashMap<>();
        for (String line : sdp.split("\r?\n")) {
            if (line.startsWith("m=")) {
                String[] fields = line.split(" ");
                // A non-video m-line, one too short to carry a payload, or any m-line after a name
                // is found clears the payload, so the attribute lines that follow are ignored.
                if (name != null || !fields[0].equals("m=video") || fields.length < 4) {
                    payload = null;
                    continue;
                }
                payload = fields[3];
            } else if (payload != null && line.startsWith("a=rtpmap:" + payload + " ")) {
                name = line.substring(line.indexOf(' ') + 1).split("/")[0];
            } else if (payload != null && line.startsWith("a=fmtp:" + payload + " ")) {
                for (String pair : line.substring(line.indexOf(' ') + 1).split(";")) {
                    String[] kv = pair.split("=", 2);
                    // Keys are trimmed, since pairs may follow '; ', but values are kept as
                    // written; a pair without '=' maps to an empty string.
                    codecParams.put(kv[0].trim(), kv.length > 1 ? kv[1] : "");
                }
            }
        }
        return name == null ? null : new VideoCodecInfo(name, codecParams);
    }

    /**
     * Adapts the library helper to the interface that the capturer's initialize takes, forwarding
     * every method unchanged.
     */
    private SurfaceTextureHelperInterface wrap(final SurfaceTextureHelper helper) {
        return new SurfaceTextureHelperInterface() {
            @Override
            public SurfaceTexture getSurfaceTexture() {
                return helper.getSurfaceTexture();
            }

            @Override
            public Handler getHandler() {
                return helper.getHandler();
            }

            @Override
            public void setTextureSize(int textureWidth, int textureHeight) {
                helper.setTextureSize(textureWidth, textureHeight);
            }

            @Override
            public void setFrameRotation(int rotation) {
                helper.setFrameRotation(rotation);
            }

            @Override
            public boolean isTextureInUse() {
                return helper.isTextureInUse();
            }

            @Override
            public void startListening(VideoSink listener) {
                helper.startListening(listener);
            }

            @Override
            public void stopListening() {
                helper.stopListening();
            }

            @Override
            public void dispose() {
                helper.dispose();
            }
        };
    }

    /**
     * Captured frames go to the video source; a capturer that fails to start is reported as a
     * camera error (-1007).
     */
    private CapturerObserverAdapter wrap(final CapturerObserver observer) {
        return new CapturerObserverAdapter() {
            @Override
            public void onCapturerStarted(boolean success) {
                observer.onCapturerStarted(success);
                // Without options or an event listener, a failed start reaches only the source's
                // observer.
                if (!success && options != null && options.eventListener != null) {
                    options.eventListener.onError(-1007, "Failed to start video capture");
                }
            }

            @Override
            public void onCapturerStopped() {
                observer.onCapturerStopped();
            }

            @Override
            public void onFrameCaptured(VideoFrameAdapter frame) {
                observer.onFrameCaptured(frame);
            }

            @Override
            public void onFrameCaptured(VideoFrameAdapter frame, DataPriority dataPriority, String dataTag) {
                observer.onFrameCaptured(frame, dataPriority, dataTag);
            }
        };
    }

    /**
     * Base for SDP callbacks: subclasses override only the success they wait for, and every create
     * or set failure goes to reportError and latches the error state.
     */
    private abstract class SdpCallbacks implements SdpObserver {
        @Override
        public void onCreateSuccess(SessionDescription sessionDescription) {
        }

        @Override
        public void onSetSuccess() {
        }

        @Override
        public void onCreateFailure(String error) {
            reportError("createSDP error: " + error);
        }

        @Override
        public void onSetFailure(String error) {
            reportError("setSDP error: " + error);
        }
    }

    /**
     * Each callback is re-posted so events fire on the executor, in order with other client work.
     * ICE and DTLS failures become errors; any other state besides connected and disconnected is
     * only logged.
     */
    private final PeerConnection.Observer pcObserver = new PeerConnection.Observer() {
        @Override
        public void onIceCandidate(final IceCandidate candidate) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    events.onIceCandidate(candidate);
                }
            });
        }

        @Override
        public void onIceConnectionChange(final PeerConnection.IceConnectionState newState) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    Log.D(TAG, "IceConnectionState: " + newState);
                    if (newState == PeerConnection.IceConnectionState.CONNECTED) {
                        events.onIceConnected();
                    } else if (newState == PeerConnection.IceConnectionState.DISCONNECTED) {
                        events.onIceDisconnected();
                    } else if (newState == PeerConnection.IceConnectionState.FAILED) {
                        reportError("ICE connection failed.");
                    }
                }
            });
        }

        @Override
        public void onConnectionChange(final PeerConnection.PeerConnectionState newState) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    Log.D(TAG, "PeerConnectionState: " + newState);
                    if (newState == PeerConnection.PeerConnectionState.CONNECTED) {
                        events.onConnected();
                    } else if (newState == PeerConnection.PeerConnectionState.DISCONNECTED) {
                        events.onDisconnected();
                    } else if (newState == PeerConnection.PeerConnectionState.FAILED) {
                        reportError("DTLS connection failed.");
                    }
                }
            });
        }
    };

    /**
     * Incoming messages go to onMessageListener with their binary flag.
     */
    private final DataChannel.Observer dataChannelObserver = new DataChannel.Observer() {
        @Override
        public void onStateChange() {
            // Runs on the library's thread. The volatile field is read once, so a concurrent close
            // cannot null it between the check and the use.
            DataChannel channel = dataChannel;
            Log.D(TAG, "Data channel state: " + (channel == null ? null : channel.state()));
        }

        @Override
        public void onMessage(DataChannel.Buffer buffer) {
            // Copies the remaining bytes into an array before passing them on. The listener is
            // read once, so a concurrent change cannot null it between the check and the call.
            byte[] bytes = new byte[buffer.data.remaining()];
            buffer.data.get(bytes);
            OnMessageListener listener = onMessageListener;
            if (listener != null) {
                listener.onDataChannelRecv(bytes, buffer.binary);
            }
        }
    };

    /**
     * Callbacks of one client, fired on the executor thread.
     */
    public interface PeerConnectionEvents {
        void onLocalDescription(final SessionDescription sdp);

        void onIceCandidate(final IceCandidate candidate);

        void onIceCandidatesRemoved(final IceCandidate[] candidates);

        void onIceConnected();

        void onIceDisconnected();

        /** Publish or subscribe succeeded. */
        void onConnected();

        void onDisconnected();

        void onPeerConnectionClosed();

        void onPeerConnectionStatsReady(final StatsReport[] reports);

        void onPeerConnectionError(final String description);

        /** The remote SDP's video codec; null when the remote side has no video. */
        void onRemoteSdpCodec(VideoCodecInfo videoCodecInfo);

        void onVideoCodecPerformanceProbeResult(RTCVideoCodecPerformanceProbeResult probeResult);

        void onEncoderChanged();
    }

    /**
     * Settings of one connection. Publishing sends video (isPublish) and the given audio source;
     * subscribing receives audio and video (isSubscribe). Settings this class does not use are
     * not kept.
     */
    public static class PeerConnectionParameters implements Cloneable {
        public boolean videoSend;
        public boolean audioRecv;
        public boolean videoRecv;
        public PublishAudioSource audioSource;
        public boolean datachannelEnable;
        public boolean frontCamera = true;
        public int videoWidth;
        public int videoHeight;
        public int videoFps;
        /** kbps; times videoMaxBitrateFactor gives bps. */
        public int videoMaxBitrate;
        /**
         * Fixed at BPS_IN_KBPS; for example, a videoMaxBitrate of 1200 times 1000 gives 1200000
         * bps.
         */
        public final int videoMaxBitrateFactor = BPS_IN_KBPS;

        /**
         * Only the publish and subscribe flags, audio source, video size, frame rate and bitrate
         * are stored. datachannelEnable stays false unless the field is set afterwards, so by
         * default no data channel is created.
         */
        public PeerConnectionParameters(boolean isPublish, boolean isSubscribe, PublishAudioSource audioSource,
                                        boolean cConcealForwardMethod, boolean loopback, boolean tracing,
                                        int videoWidth, int videoHeight, int screenWidth, int screenHeight,
                                        int videoFps, int videoMaxBitrate, String videoCodec,
                                        boolean videoCodecHwAcceleration, boolean videoFlexfecEnabled,
                                        int audioStartBitrate, String audioCodec, boolean noAudioProcessing,
                                        boolean aecDump, boolean saveInputAudioToFile, boolean useOpenSLES,
                                        boolean disableBuiltInAEC, boolean disableBuiltInAGC, boolean disableBuiltInNS,
                                        boolean disableWebRtcAGCAndHPF, boolean enableRtcEventLog,
                                        DataChannel.Init dataChannelInit, boolean enableStats) {
            this.videoSend = isPublish;
            this.audioRecv = isSubscribe;
            this.videoRecv = isSubscribe;
            this.audioSource = audioSource;
            this.videoWidth = videoWidth;
            this.videoHeight = videoHeight;
            this.videoFps = videoFps;
            this.videoMaxBitrate = videoMaxBitrate;
        }

        /**
         * A shallow clone: each field is a primitive or a shared reference such as the audio
         * source constant. The class implements Cloneable, so the catch cannot be reached.
         */
        public PeerConnectionParameters copy() {
            try {
                return (PeerConnectionParameters) clone();
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
