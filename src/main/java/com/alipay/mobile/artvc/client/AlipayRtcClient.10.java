/*
 * Builds and owns the WebRTC peer connection factory for this client and creates the local publish
 * streams that run on it. createPeerConnectionFactory must run first. It initializes the native
 * library with field trials and a log bridge, builds the audio device module and hardware codec
 * factories on the shared root EGL context, and installs the factory-wide mixed-audio observer.
 * Each start*Publish method then builds a StreamHandlerInfo whose PeerConnectionHandler uses that
 * factory, the shared roomParameters and fresh handler options, and passes handler events and
 * errors on through notifyEvent and notifyError. Preview first-frame notices reach eventListener
 * only after the preview view itself has been handed out.
 */
package com.alipay.mobile.artvc.client;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import com.alipay.mobile.artvc.config.AudioProcessAlipayConfig;
import com.alipay.mobile.artvc.config.ConfigManager;
import com.alipay.mobile.artvc.config.FieldTrialExperiments;
import com.alipay.mobile.artvc.config.MpaasConfig;
import com.alipay.mobile.artvc.config.SvcExperiment;
import com.alipay.mobile.artvc.constants.PublishAudioSource;
import com.alipay.mobile.artvc.constants.PublishVideoSource;
import com.alipay.mobile.artvc.crossplatform.api.RTCCSEngine;
import com.alipay.mobile.artvc.log.Log;
import com.alipay.mobile.artvc.manager.ARTVCManagerFunctionCallback;
import com.alipay.mobile.artvc.manager.PeerConnectionHandlerOptions;
import com.alipay.mobile.artvc.neuralnetwork.ModelManager;
import com.alipay.mobile.artvc.params.FeedInfo;
import com.alipay.mobile.artvc.plugin.ArtvcViewPlugin;
import com.alipay.mobile.artvc.plugin.ArtvcViewPluginFactory;
import com.alipay.mobile.artvc.plugin.PluginCollector;
import com.alipay.mobile.artvc.statistic.StatisticsManager;
import com.alipay.mobile.artvc.utilities.AppCommonUtility;
import com.alipay.mobile.artvc.utilities.BooleanChangeable;
import com.alipay.mobile.artvc.utilities.ContextUtility;
import com.alipay.mobile.artvc.utilities.HandlerWrapper;
import com.alipay.mobile.artvc.utils.TimesCounter;
import com.alipay.mobile.artvc.utils.TimesLimiter;
import com.alipay.mobile.artvc.utils.ToolSet;
import com.alipay.mobile.artvc.video.ArtvcViewInner;
import com.alipay.mobile.artvc.video.ArtvcViewWebrtc;
import com.alipay.mobile.artvc.video.RendererEventsAdapter;
import com.alipay.mobile.artvcs.dynamic.api.MindAudioProcPluginProtocol;

import java.io.File;
import java.nio.ByteBuffer;

import org.elsavia.DefaultVideoDecoderFactory;
import org.elsavia.DefaultVideoEncoderFactory;
import org.elsavia.Loggable;
import org.elsavia.Logging;
import org.elsavia.PeerConnectionFactory;
import org.elsavia.VideoCapturer;
import org.elsavia.VideoSink;
import org.elsavia.audio.JavaAudioDeviceModule;

/**
 * Holds one PeerConnectionFactory at a time, guarded by mutexObject, and builds every publish
 * StreamHandlerInfo from publishParams, roomParameters and views supplied by artvcViewHandler or
 * the plugin view factory.
 */
public class AlipayRtcClient
{
    /**
     * Audio device module given to the factory builder; this class releases its own handle right
     * after the factory is built.
     */
    private JavaAudioDeviceModule adm;
    /**
     * Optional consumer of mixed audio; the factory-level observer reads it once per buffer, and
     * the mind-algorithm observer sets it to null when its plugin reports an error.
     */
    private PeerConnectionFactory.AudioDataObserver audioDataObserver;
    private EncoderNegotiator encoderNegotiator;
    private PeerConnectionFactory factory;
    private ARTVCManagerFunctionCallback managerFunctionCallback;
    private String uid;
    /**
     * Set to true when a mind-algorithm observer is created and back to false when that plugin
     * reports an error.
     */
    private boolean mindalgoNoError = false;
    /**
     * Second gate on mixed-audio delivery: buffers reach audioDataObserver only while this is true
     * and the observer is non-null.
     */
    private boolean enableAudioDataObserver = true;
    private AlipayRtcClientEventListener eventListener = null;
    private AlipayRtcClientEventExtendListener eventExtendListener = null;
    private PeerConnectionClient.PeerConnectionParameters publishParams = null;
    private RoomParameters roomParameters = new RoomParameters();
    /**
     * Reset to false at the start of each createPeerConnectionFactory call.
     */
    private boolean isFactoryError = false;
    /**
     * Must stay true: createPeerConnectionFactory asserts it and throws a RuntimeException when it
     * is false.
     */
    private boolean videoCodecHwAcceleration = true;
    /**
     * When true, the factory is built with networkIgnoreMask 0, so no network interface is
     * filtered.
     */
    private boolean loopback = false;
    /**
     * When true, internal tracing is captured to webrtc-trace.txt in external storage right after
     * initialization.
     */
    private boolean tracing = false;
    /**
     * Only the exact value "H264 High" turns on H.264 high profile in the encoder factory; this
     * default leaves it off.
     */
    private String videoCodec = "H264 Baseline";
    private PluginCollector pluginCollector = new PluginCollector();
    private RTCCSEngine csEngine = null;
    private ModelManager modelManager = null;
    /**
     * Guards replacement of factory: the old instance is disposed and the new one assigned inside
     * one lock.
     */
    final Object mutexObject = new Object();
    private HandlerWrapper handler;
    private ARTVCViewHandler artvcViewHandler;

    /**
     * Builds a microphone-only publish stream. Returns null without creating anything when
     * RECORD_AUDIO is not granted. On API 23 and later it asks for the permission with request
     * code 1025. Below that, permissions cannot be requested at run time, so it reports error -105
     * instead. Callers must handle a null result.
     */
    private StreamHandlerInfo startOnlyAudioPublish()
    {
        Log.I("AlipayRtcClient", "startOnlyAudioPublish");
        if(!AppCommonUtility.hasPermission("android.permission.RECORD_AUDIO"))
        {
            Log.D("AlipayRtcClient", "startOnlyAudioPublish, request permission");
            if (Build.VERSION.SDK_INT >= 23)
            {
                requesetPermission(new String[] { "android.permission.RECORD_AUDIO" }, 1025);
            } else {
                notifyError(-105, "no mic permission");
            }
            return null;
        }

        StreamHandlerInfo audioInfo = new StreamHandlerInfo(pcfactoryResourceReleaseCompleteListener);

        // Applied to the result of publishParams.copy(): video sending off and the microphone as
        // audio source, matching the VIDEO_SOURCE_NULL passed to the handler below.
        PeerConnectionClient.PeerConnectionParameters params0 = publishParams.copy();
        params0.videoSend =false;
        params0.audioSource = PublishAudioSource.AUDIO_SOURCE_MIC;

        // No capturer, renderer or third view argument is passed. Handler events and errors go to
        // notifyEvent and notifyError, while the statistics, close, frame and stutter callbacks
        // are ignored for this stream.
        audioInfo.handler = new PeerConnectionHandler(ContextUtility.getContext(),
                artvcViewHandler.getRootEglBase(), params0, null, null, null,
                new PeerConnectionEvents(audioInfo),
                new PeerConnectionHandler.EventNotifier() {
                    @Override
                    public void setStatisticManager(StatisticsManager statisticManager) {
                    }
                    @Override
                    public void onEvent(int what, String msg, Bundle extra) {
                        notifyEvent(what, msg, extra);
                    }

					@Override
					public void onError(int what, String msg, Bundle extra) {
						notifyError(what, msg, extra);
					}
                    @Override
                    public void onClose() {
                    }

                    @Override
                    public void onFirstFrameArrived() {
                    }
                    @Override
                    public void onViewFrameSizeChanged(int width, int height) {

                    }
                    @Override
                    public void onRemoteVideoFrameRender(long renderTs) {

                    }
                    @Override
                    public void onRemoteVideoStutter(long stutterTs, long duration) {

                    }
					@Override
					public void onRemoteVideoCation(long ts) {

					}
				} , factory,PublishVideoSource.VIDEO_SOURCE_NULL,this.roomParameters,createPeerConnectionHandlerOptions());

        // An audio-only stream has no view; its feed gets no uid and a feedId built from the
        // current time in milliseconds, with VIDEO_SOURCE_NULL as media source.
        audioInfo.artvcView = null;
        FeedInfo feedInfo = new FeedInfo();
        feedInfo.uid = null;
        feedInfo.feedId = "" + System.currentTimeMillis();
        feedInfo.mediaSource = PublishVideoSource.VIDEO_SOURCE_NULL;
        audioInfo.feedInfo = feedInfo;

        return audioInfo;
    }

    /**
     * Builds a publish stream that carries only a data channel: no video, AUDIO_SOURCE_NULL,
     * datachannelEnable set and VIDEO_SOURCE_DATACHANNEL as source. Unlike the audio path it
     * checks no permission and never returns null.
     */
    private StreamHandlerInfo startOnlyDatachannelPublish()
    {
        Log.I("AlipayRtcClient", "startOnlyDatachannelPublish");

        final StreamHandlerInfo publishStreamHandlerInfo = new StreamHandlerInfo(pcfactoryResourceReleaseCompleteListener);

        PeerConnectionClient.PeerConnectionParameters params0 = publishParams.copy();
        params0.videoSend = false;
        params0.audioSource = PublishAudioSource.AUDIO_SOURCE_NULL;
        params0.datachannelEnable = true;

        publishStreamHandlerInfo.handler = new PeerConnectionHandler(ContextUtility.getContext(),
                artvcViewHandler.getRootEglBase(), params0, null, null, null,
                new PeerConnectionEvents(publishStreamHandlerInfo),
                new PeerConnectionHandler.EventNotifier() {
                    @Override
                    public void setStatisticManager(StatisticsManager statisticManager) {
                    }
                    @Override
                    public void onEvent(int what, String msg, Bundle extra) {
                        notifyEvent(what, msg, extra);
                    }

					@Override
					public void onError(int what, String msg, Bundle extra) {
						notifyError(what, msg, extra);
					}
                    @Override
                    public void onClose() {
                    }

                    @Override
                    public void onFirstFrameArrived() {
                    }
                    @Override
                    public void onViewFrameSizeChanged(int width, int height) {

                    }
                    @Override
                    public void onRemoteVideoFrameRender(long renderTs) {

                    }
                    @Override
                    public void onRemoteVideoStutter(long stutterTs, long duration) {

                    }
					@Override
					public void onRemoteVideoCation(long ts) {

					}
				} , factory,PublishVideoSource.VIDEO_SOURCE_DATACHANNEL,this.roomParameters,createPeerConnectionHandlerOptions());

        // Messages arriving on this stream's data channel go to eventExtendListener with the
        // stream's feedInfo and a final true argument. A listener exception is caught and logged,
        // so it does not escape into the data channel callback.
        publishStreamHandlerInfo.handler.setOnDatachannelMsgListener(new OnMessageListener()
        {
            // Created once per listener, so the gate on size logging applies to this stream alone.
            final TimesLimiter timesLimiter = new TimesLimiter(3000,3);
            @Override
            public void onDataChannelRecv(byte[] msg, boolean binary)
            {
                // Only the size log depends on updateAndCheck(); forwarding to the listener below
                // happens for every message regardless.
                if(timesLimiter.updateAndCheck())
                {
                    Log.I("AlipayRtcClient", "onDataChannelRecv " + msg.length);
                }
                try
                {
                    if(eventExtendListener!=null)
                    {
                        // feedInfo is read when a message arrives, so it refers to the FeedInfo
                        // assigned further down, after this listener was registered.
                        eventExtendListener.onDatachannelMsg(publishStreamHandlerInfo.feedInfo, msg, binary, true);
                    }
                }catch (Exception e)
                {
                    Log.E("AlipayRtcClient", "onDataChannelRecv: " + e);
                }
            }
        });

        publishStreamHandlerInfo.artvcView = null;
        FeedInfo feedInfo = new FeedInfo();
        feedInfo.uid = null;
        feedInfo.feedId = "" + System.currentTimeMillis();
        // The tag holds the source enum as text, the same value stored in mediaSource.
        feedInfo.setTag("" + PublishVideoSource.VIDEO_SOURCE_DATACHANNEL);
        feedInfo.mediaSource = PublishVideoSource.VIDEO_SOURCE_DATACHANNEL;
        publishStreamHandlerInfo.feedInfo = feedInfo;

        return publishStreamHandlerInfo;
    }

	/**
	 * Builds a video publish stream for the camera or a custom source. It picks a preview view and
	 * wires its capturer and renderer into a PeerConnectionHandler that uses publishParams
	 * directly. It then announces the preview to eventListener. Camera sources use the
	 * onCameraPreview* callbacks; every other source uses the onCustomPublishPreview* ones, with
	 * the source passed along.
	 */
	private StreamHandlerInfo startCustomPublish(final PublishVideoSource videoSource)
	{
		Log.I("AlipayRtcClient", "startCustomPublish, " + videoSource);
		
		// The plugin renderer is used only when this config allows it and a plugin view factory is
		// registered; otherwise the view comes from artvcViewHandler.
		boolean useBloxRenderer = MpaasConfig.canUseBloxRenderer();
		
		final StreamHandlerInfo streamInfo = new StreamHandlerInfo(pcfactoryResourceReleaseCompleteListener);

        // Shared between the renderer callback and this method, always touched under the
        // hasBeenCameraPreviewInfo lock. One flag records whether the first-frame notice is still
        // owed; the other records whether the preview info has been sent.
        final BooleanChangeable needFirstFrameRendered = new BooleanChangeable(true);
        final BooleanChangeable hasBeenCameraPreviewInfo = new BooleanChangeable(false);
        // Sends the preview first-frame notice and marks the stream's view as rendered; when
        // eventListener is null it does nothing, not even the mark.
        final Runnable firstFrameRenderedRunnable = new Runnable() {
            @Override
            public void run()
            {
                if(eventListener != null)
                {
                    if(videoSource == PublishVideoSource.VIDEO_SOURCE_CAMERA)
                    {
                        eventListener.onCameraPreviewFirstFrame();
                    }
                    else
                    {
                        eventListener.onCustomPublishPreviewFirstFrame(videoSource);
                    }

                    if(streamInfo != null&& !streamInfo.viewIsRendered)
                    {
                        streamInfo.viewIsRendered = true;
                    }
                }
            }
        };

        ArtvcViewPluginFactory artvcViewPluginFactory = pluginCollector.artvcViewPluginFactory;
        Log.V("AlipayRtcClient", "pub useBloxRenderer=" + useBloxRenderer + ",artvcViewPluginFactory=" + artvcViewPluginFactory);
        RendererEventsAdapter rendererEvents = new RendererEventsAdapter() {
            @Override
            public void onFirstFrameRendered() {
                // The first-frame callback is only delivered once the preview info has been handed out
                synchronized (hasBeenCameraPreviewInfo)
                {
                    // Before the info has been sent, this call does nothing and leaves
                    // needFirstFrameRendered true, so the notice is given from the end of
                    // startCustomPublish instead.
                    if(hasBeenCameraPreviewInfo.getBool()) {
                        needFirstFrameRendered.setBool(false);
                        Log.D("AlipayRtcClient", "needFirstFrameRendered no");
                        firstFrameRenderedRunnable.run();
                    }
                }
            }
            @Override
            public void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation) {
                Log.I("AlipayRtcClient", "onFrameResolutionChanged, pub feedInfo = " + videoSource + ", videoWidth = " + videoWidth + ", videoHeight = " + videoHeight + ", rotation = " + rotation);
            }
        };

		VideoCapturer previewCapturer = null;
		VideoSink previewRenderer = null;
        ArtvcViewInner previewView = null;

        // If the chosen source returns no view, capturer and renderer stay null and are passed to
        // the handler as null.
        if(useBloxRenderer && artvcViewPluginFactory!=null) {
            ArtvcViewPlugin view = artvcViewPluginFactory.createView(ContextUtility.getContext(),true,rendererEvents);
            previewView = view;
            if(previewView!=null) {
                previewCapturer = view.getVideoCapturer();
                previewRenderer = view.getViewRenderer();
            }
        } else {
            ArtvcViewWebrtc view = artvcViewHandler.getVideoView(rendererEvents);
            previewView = view;
            if(previewView!=null) {
                previewCapturer = view.getVideoCapturer();
                previewRenderer = view.getViewRenderer();
            }
        }
        // Keeps the screen on while the preview view exists.
        if (previewView != null) {
            previewView.setKeepScreenOn(true);
        }

		// publishParams itself is passed, not a copy, and the chosen videoSource goes in as the
		// stream's source.
		streamInfo.handler = new PeerConnectionHandler(ContextUtility.getContext(),
				artvcViewHandler.getRootEglBase(), publishParams, previewCapturer, previewRenderer, null,
				new PeerConnectionEvents(streamInfo),
				new PeerConnectionHandler.EventNotifier() {
					@Override
					public void setStatisticManager(StatisticsManager statisticManager) {
					}
					@Override
					public void onEvent(int what, String msg, Bundle extra) {
						notifyEvent(what, msg, extra);
					}

					@Override
					public void onError(int what, String msg, Bundle extra) {
						notifyError(what, msg, extra);
					}
					@Override
					public void onClose() {
					}

					@Override
					public void onFirstFrameArrived() {
					}
					@Override
					public void onViewFrameSizeChanged(int width, int height) {

					}
					@Override
					public void onRemoteVideoFrameRender(long renderTs) {

					}
					@Override
					public void onRemoteVideoStutter(long stutterTs, long duration) {

					}
					@Override
					public void onRemoteVideoCation(long ts) {

					}
				} , factory, videoSource,this.roomParameters,createPeerConnectionHandlerOptions());

		streamInfo.artvcView = previewView;
		
        FeedInfo feedInfo = new FeedInfo();
        feedInfo.uid = null;
        // Unlike the audio and data channel paths, the feedId here is empty, not a time value.
        feedInfo.feedId = "";
        feedInfo.mediaSource = videoSource;
        streamInfo.feedInfo = feedInfo;

        // Holding this lock while the info is sent and the flag is set stops onFirstFrameRendered
        // from firing the first-frame notice between those steps, which keeps the info ahead of
        // the notice.
        synchronized (hasBeenCameraPreviewInfo) {
            if(eventListener!=null) {
                if(videoSource == PublishVideoSource.VIDEO_SOURCE_CAMERA)
                {
                    eventListener.onCameraPreviewInfo(previewView);
                }
                else
                {
                    eventListener.onCustomPublishPreviewInfo(videoSource, previewView);
                }
            }
            hasBeenCameraPreviewInfo.setBool(true);
            // Covers a first frame rendered before the info was sent: that callback left
            // needFirstFrameRendered true, so the notice goes out here, right after the info.
            if(needFirstFrameRendered.getBool()) {
                Log.D("AlipayRtcClient", "needFirstFrameRendered after info");
                firstFrameRenderedRunnable.run();
            }
        }

        return streamInfo;
    }

	/**
	 * Each handler gets new options carrying the shared managerFunctionCallback and a listener
	 * that passes errors to reportError with no extra bundle.
	 */
	private PeerConnectionHandlerOptions createPeerConnectionHandlerOptions() {
		PeerConnectionHandlerOptions options = new PeerConnectionHandlerOptions();
		options.functionCallback = managerFunctionCallback;
		options.eventListener = new ErrorEventListener() {
			@Override
			public void onError(int type, String description) {
				reportError(type, description, null);
			}
		};
		return options;
	}

	/**
	 * Sets up the factory in a fixed order: global initialize with field trials and the log
	 * bridge, optional trace capture, then the audio device module, codec factories, the factory
	 * itself, the encoder negotiator and the mixed-audio hook. If initialize fails, it reports
	 * -1009 and returns before anything else is created, leaving factory as it was.
	 */
	private void createPeerConnectionFactory()
	{
		Log.I("AlipayRtcClient", "createPeerConnectionFactory");
		isFactoryError = false;

        final Logging.Severity internalLogSeverity = Logging.Severity.LS_INFO;
        final Logging.Severity fieldTrailLogSeverity = Logging.Severity.LS_VERBOSE;
		// Native log lines are forwarded at the lowest threshold, LS_VERBOSE, so every severity
		// reaches the switch below and maps to the matching Log level; LS_NONE goes to Log.P and
		// any other value is dropped.
		PeerConnectionFactory.InitializationOptions initializationOptions =
				PeerConnectionFactory.InitializationOptions.builder(ContextUtility.getContext())
						.setFieldTrials(getFieldTrialsWhenInitPeerConnectionFactory())
						.setEnableInternalTracer(true)
                        .setInjectableLogger(new Loggable() {
                            @Override
                            public void onLogMessage(String message, Logging.Severity severity, String tag) {

                                switch (severity)
                                {
                                    case LS_NONE:
                                        Log.P(tag, message);
                                        break;
                                    case LS_ERROR:
                                        Log.E(tag, message);
                                        break;
                                    case LS_WARNING:
                                        Log.W(tag, message);
                                        break;
                                    case LS_INFO:
                                        Log.I(tag, message);
                                        break;
                                    case LS_VERBOSE:
                                        Log.V(tag, message);
                                        break;
                                    default:
                                        break;
                                }

                            }
                        },fieldTrailLogSeverity)
						.createInitializationOptions();
		boolean initialized = PeerConnectionFactory.initialize(initializationOptions);
		if (tracing)
		{
			// Writes the internal trace to webrtc-trace.txt at the root of external storage.
			PeerConnectionFactory.startInternalTracingCapture(
					Environment.getExternalStorageDirectory().getAbsolutePath()
					+ File.separator + "webrtc-trace.txt");
		}
		if(!initialized)
		{
			notifyError(-1009, "PeerConnectionFactory initialize failed.");
			return;
		}

		// create audio device
        adm = createJavaAudioDevice();

		PeerConnectionFactory.Options options = new PeerConnectionFactory.Options();
		if (loopback)
		{
			// If local loopback is enabled then we do not filter any network
    		// interfaces.
			options.networkIgnoreMask = 0;
		}
		Log.D("AlipayRtcClient", "Factory networkIgnoreMask option: " + options.networkIgnoreMask);
		// For example, the default "H264 Baseline" gives false and "H264 High" gives true; the
		// result is the encoder factory's high profile argument.
		boolean highProfile = "H264 High".equals(videoCodec);

		ToolSet.assertTrue(videoCodecHwAcceleration, "videoCodecHwAcceleration");

		// Encoder and decoder factories share the root EGL context from artvcViewHandler, the same
		// base handed to every PeerConnectionHandler.
		final DefaultVideoEncoderFactory nodeEncoderFactory = new DefaultVideoEncoderFactory(
				artvcViewHandler.getRootEglBase().getEglBaseContext(), true, highProfile);

        DefaultVideoDecoderFactory decoderFactory = new DefaultVideoDecoderFactory(
                artvcViewHandler.getRootEglBase().getEglBaseContext());

		synchronized (mutexObject){
            // A factory left from an earlier call is disposed before being replaced, so only one
            // exists at a time.
            if(factory != null) {
                Log.E("AlipayRtcClient", "PC factory is not null before create!pcfactory");
                factory.dispose();
                factory = null;
            }

			factory = PeerConnectionFactory.builder()
					.setOptions(options)
					.setAudioDeviceModule(adm)
					.setVideoEncoderFactory(nodeEncoderFactory)
					.setVideoDecoderFactory(decoderFactory)
					.createPeerConnectionFactory();

            if(factory == null) {
                Log.E("AlipayRtcClient", "PC factory is null");
            }
		}

		Log.D("AlipayRtcClient", "Peer connection factory created.");
		// The factory was built with adm, so this client drops its own handle now; the field still
		// refers to the released module.
		adm.release();

		// The negotiator wraps the same encoder factory given to the PeerConnectionFactory and is
		// handed that factory on the next line.
		encoderNegotiator = new EncoderNegotiator(nodeEncoderFactory,encoderDecoderManagerListener,handler);

		encoderNegotiator.SetPeerconnectionFactory(factory);
        if(!videoCodecHwAcceleration) {
            throw new RuntimeException("EncoderNegotiator init fail");
        }
		// The factory-level observer reads audioDataObserver once into a local. A concurrent
		// switch to null, as the mind-algorithm observer does on error, therefore cannot land
		// between the null check and the call.
		factory.registerDataObserver(new PeerConnectionFactory.AudioDataObserver() {
			@Override
			public void OnMixedData(ByteBuffer data) {
				final PeerConnectionFactory.AudioDataObserver audioCallback = audioDataObserver;
				if(audioCallback != null && enableAudioDataObserver) {
					audioCallback.OnMixedData(data);
				}
			}
		});

        // Created only on the first call; later factory rebuilds keep the same engine and model
        // manager.
        if(csEngine == null) {
            csEngine = new RTCCSEngine();
        }

        if(modelManager == null) {
            modelManager = ModelManager.getInstance();
        }
	}

    /**
     * Wraps a mind-algorithm plugin as a mixed-audio consumer and sets mindalgoNoError to true.
     * For each buffer it first counts the call. If the plugin reports an error, it clears
     * audioDataObserver, which stops delivery from the factory-level observer, and marks the
     * error. Otherwise it hands the buffer over and runs processing only when setByteBuffer
     * accepts it.
     */
    private PeerConnectionFactory.AudioDataObserver createAudioDataObserver(final MindAudioProcPluginProtocol mindalgo) {
        Log.D("AlipayRtcClient", "createAudioDataObserver mindalgo=" + mindalgo);
        mindalgoNoError = true;

        return new PeerConnectionFactory.AudioDataObserver() {
            final TimesCounter timesCounter = new TimesCounter(300);
            @Override
            public void OnMixedData(ByteBuffer data) {
                timesCounter.update();
                if(mindalgo.isEncounterError()) {
                    Log.W("AlipayRtcClient", "mindalgo error,");
                    audioDataObserver = null;
                    mindalgoNoError = false;
                    return;
                }

                if (mindalgo.setByteBuffer(data)) {
                    mindalgo.processAudioData();
                }
            }
        };

    }

    /**
     * Builds the field trial string by concatenation in a fixed order: general experiments, then
     * the audio processing string if non-empty, then SVC trials if enabled, then fixed congestion
     * control, FEC and NACK entries. Pieces are joined with no separator, so each must already end
     * in "/" in the Name/Group/ form.
     */
    private String getFieldTrials() {
        FieldTrialExperiments fieldTrialExperiments = new FieldTrialExperiments();

        // Each sub-config is registered with ConfigManager before its string is read.
        ConfigManager.getInstance().registerSubConfig(fieldTrialExperiments);
        String fieldTrailStr = fieldTrialExperiments.getFieldTrials();

        AudioProcessAlipayConfig audioProcessApConfig = new AudioProcessAlipayConfig();
        ConfigManager.getInstance().registerSubConfig(audioProcessApConfig);
        String audioRedpacketConfig = audioProcessApConfig.getFieldTrailStr();
        // A null or empty audio string is skipped. For example, with "A/Enabled/" from the
        // experiments and an empty audio string, the result so far is still "A/Enabled/".
        if(audioRedpacketConfig!=null && audioRedpacketConfig.length() >0)
        {
            fieldTrailStr = fieldTrailStr + audioRedpacketConfig;
        }

        SvcExperiment svcConfig = ConfigManager.getInstance().getSvcExperiment();
        if(svcConfig.enable)
        {
            fieldTrailStr += svcConfig.getFieldTrailStr();
        }
        //拥塞控制策略变更
        fieldTrailStr += "WebRTC-Video-BBR-RTP-TRANSPORT-CC/Enabled-300,0.8,0.1/";
        //开启FEC
        fieldTrailStr += "WebRTC-RSFEC/Enabled/";

        //优化nack分组策略
        fieldTrailStr += "WebRTC-NackOptimization2/Enabled/";

        // The NACK parameters sit in the group part after "Enabled-", separated by commas, like
        // the congestion control entry above.
        fieldTrailStr += "WebRTC-Video-NackOptimization2/Enabled-20,1,50/";
        Log.I("AlipayRtcClient","getFieldTrials="+fieldTrailStr);

        return fieldTrailStr;
    }

}
