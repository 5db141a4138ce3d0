// Stand-in for the WebRTC engine (org.elsavia.audio): plain Java, no media.
package org.elsavia.audio;

import android.content.Context;

public class JavaAudioDeviceModule {
    public enum AudioRecordStartErrorCode { AUDIO_RECORD_DEVICE_CONFLICT }

    public enum AudioTrackStartErrorCode { }

    public interface SamplesReadyCallback {
    }

    public interface AudioRecordErrorCallback {
        void onWebRtcAudioRecordInitError(String errorMessage);

        void onWebRtcAudioRecordStartError(AudioRecordStartErrorCode errorCode, String errorMessage);

        void onWebRtcAudioRecordError(String errorMessage);

        void onWebRtcAudioRecordUnexpectedMuteEvent(int seconds, boolean isConflict);

        void onWebRtcAudioFrameArrived();

        void onWebRtcLocalAudioCation(long durationMs, int numOfConflict);
    }

    public interface AudioTrackErrorCallback {
        void onWebRtcAudioTrackInitError(String errorMessage);

        void onWebRtcAudioTrackStartError(AudioTrackStartErrorCode errorCode, String errorMessage);

        void onWebRtcAudioTrackError(String errorMessage);

        void onWebRtcRemoteAudioCation(long durationMs);

        void onWebRtcAudioFirstFrameArrived();

        void onWebRtcAudioFrameArrived();

        void onClose();
    }

    public static class Builder {
        public Builder setSamplesReadyCallback(SamplesReadyCallback callback) {
            return this;
        }

        public Builder setUseHardwareAcousticEchoCanceler(boolean use) {
            return this;
        }

        public Builder setUseHardwareNoiseSuppressor(boolean use) {
            return this;
        }

        public Builder setAudioRecordErrorCallback(AudioRecordErrorCallback callback) {
            return this;
        }

        public Builder setAudioTrackErrorCallback(AudioTrackErrorCallback callback) {
            return this;
        }

        public JavaAudioDeviceModule createAudioDeviceModule() {
            return new JavaAudioDeviceModule();
        }
    }

    public static Builder builder(Context context) {
        return new Builder();
    }

    public final WebRtcAudioRecord audioInput = new WebRtcAudioRecord();

    public void release() {
    }

    public void setEnableSpeakerDebug(boolean enable) {
    }

    public void setMicrophoneVolume(int volume) {
    }
}
