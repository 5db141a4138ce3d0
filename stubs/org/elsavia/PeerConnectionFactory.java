// Stand-in for the WebRTC engine (org.elsavia): plain Java, no media.
package org.elsavia;

import android.content.Context;

import org.elsavia.audio.JavaAudioDeviceModule;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class PeerConnectionFactory {
    public static class InitializationOptions {
        public static Builder builder(Context applicationContext) {
            return new Builder();
        }

        public static class Builder {
            public Builder setFieldTrials(String fieldTrials) {
                return this;
            }

            public Builder setEnableInternalTracer(boolean enableInternalTracer) {
                return this;
            }

            /**
             * The logger is never called; in WebRTC it receives native log messages at or above
             * the given severity.
             */
            public Builder setInjectableLogger(Loggable injectableLogger, Logging.Severity severity) {
                return this;
            }

            public InitializationOptions createInitializationOptions() {
                return new InitializationOptions();
            }
        }
    }

    public static class Options {
        public int networkIgnoreMask;
    }

    public interface AudioDataObserver {
        void OnMixedData(ByteBuffer data);
    }

    public static class Builder {
        private VideoEncoderFactory encoderFactory;
        private JavaAudioDeviceModule audioDeviceModule;

        public Builder setOptions(Options options) {
            return this;
        }

        public Builder setAudioDeviceModule(JavaAudioDeviceModule audioDeviceModule) {
            this.audioDeviceModule = audioDeviceModule;
            return this;
        }

        public Builder setVideoEncoderFactory(VideoEncoderFactory encoderFactory) {
            this.encoderFactory = encoderFactory;
            return this;
        }

        /**
         * The decoder factory, like the options above, is dropped.
         */
        public Builder setVideoDecoderFactory(VideoDecoderFactory decoderFactory) {
            return this;
        }

        public PeerConnectionFactory createPeerConnectionFactory() {
            return new PeerConnectionFactory(encoderFactory, audioDeviceModule);
        }
    }

    private final VideoEncoderFactory encoderFactory;
    /** Its microphone records while a connection that sends audio is up. */
    final JavaAudioDeviceModule audioDeviceModule;
    private volatile String switchedCodec;
    private volatile List<VideoCodecInfo> negotiatedCodecs = new ArrayList<>();

    private PeerConnectionFactory(VideoEncoderFactory encoderFactory, JavaAudioDeviceModule audioDeviceModule) {
        this.encoderFactory = encoderFactory;
        this.audioDeviceModule = audioDeviceModule;
    }

    public static boolean initialize(InitializationOptions options) {
        return true;
    }

    public static void initializeFieldTrials(String fieldTrialsInitString) {
    }

    public static void startInternalTracingCapture(String tracingFilename) {
    }

    public static Builder builder() {
        return new Builder();
    }

    public PeerConnection createPeerConnection(PeerConnection.RTCConfiguration rtcConfig, PeerConnection.Observer observer) {
        return new PeerConnection(this, observer);
    }

    public AudioSource createAudioSource(MediaConstraints constraints) {
        return new AudioSource();
    }

    /**
     * The source is ignored, so the track is not fed from it as in WebRTC.
     */
    public AudioTrack createAudioTrack(String id, AudioSource source) {
        return new AudioTrack(id);
    }

    public VideoSource createVideoSource(boolean isScreencast) {
        return new VideoSource();
    }

    public VideoTrack createVideoTrack(String id, VideoSource source) {
        VideoTrack track = new VideoTrack(id);
        source.tracks.add(track);
        return track;
    }

    public void registerDataObserver(AudioDataObserver observer) {
        if (audioDeviceModule != null) {
            audioDeviceModule.audioInput.setDataObserver(observer);
        }
    }

    public void switchToVideoCodecWithName(String codecName) {
        switchedCodec = codecName;
    }

    public void updateNegotiatedVideoCodecs(List<VideoCodecInfo> codecs) {
        negotiatedCodecs = new ArrayList<>(codecs);
    }

    /**
     * Does nothing; WebRTC's dispose frees the native factory and its threads.
     */
    public void dispose() {
    }

    /**
     * The codec offers carry: the one switched to, else the first supported one the room
     * negotiated, else the first supported one.
     */
    VideoCodecInfo videoCodec() {
        VideoCodecInfo[] supported = encoderFactory == null ? new VideoCodecInfo[0] : encoderFactory.getSupportedCodecs();
        for (VideoCodecInfo codec : supported) {
            if (codec.name.equalsIgnoreCase(switchedCodec)) {
                return codec;
            }
        }
        for (VideoCodecInfo codec : supported) {
            for (VideoCodecInfo negotiated : negotiatedCodecs) {
                if (switchedCodec == null && codec.name.equalsIgnoreCase(negotiated.name)) {
                    return codec;
                }
            }
        }
        return supported.length > 0 ? supported[0] : new VideoCodecInfo("H264", SoftwareVideoEncoderFactory.getH264DefaultParam());
    }
}
