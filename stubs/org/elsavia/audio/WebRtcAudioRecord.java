// Stand-in for the WebRTC engine (org.elsavia.audio): plain Java, no media.
package org.elsavia.audio;

import android.media.AudioRecord;

/** Records nothing: init and start succeed, there is never a conflict, and mute is a flag. */
public class WebRtcAudioRecord {
    private static volatile boolean microphoneMute;

    public AudioRecord audioRecord;
    private volatile boolean recording;

    public static void setMicrophoneMute(boolean mute) {
        microphoneMute = mute;
    }

    public static boolean isMicrophoneMute() {
        return microphoneMute;
    }

    public boolean getIsRecording() {
        return recording;
    }

    /** Returns the size of a 10 ms buffer. */
    public int initRecording(boolean check, JavaAudioDeviceModule.AudioRecordErrorCallback errorCallback, int sampleRate, int channels) {
        return sampleRate / 100 * channels * 2;
    }

    public boolean startRecording(boolean check, JavaAudioDeviceModule.AudioRecordErrorCallback errorCallback) {
        recording = true;
        AudioStatistics.recordRunning = true;
        return true;
    }

    public boolean stopRecording(boolean check) {
        recording = false;
        AudioStatistics.recordRunning = false;
        return true;
    }

    public int getNumOfConflict() {
        return 0;
    }
}
