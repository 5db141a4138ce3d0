// Stand-in for the WebRTC engine (org.elsavia.audio): plain Java, no media.
package org.elsavia.audio;

import android.media.AudioRecord;

import com.alipay.mobile.artvc.client.AudioListener;
import com.alipay.mobile.artvc.params.AlipayRtcAudioInfo;
import com.alipay.mobile.artvc.params.AlipayRtcAudioSoundInfo;
import com.alipay.mobile.artvc.utilities.ListenerManager;

import org.elsavia.PeerConnectionFactory;

import java.nio.ByteBuffer;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Init and start succeed and there is never a conflict; mute is a flag. While recording, every
 * 10 ms it makes a buffer of silence in the rate and channels initRecording got (48 kHz mono
 * before that) and hands it to the factory's data observer and to the SDK's audio listener,
 * registered by name.
 */
public class WebRtcAudioRecord {
    private static final ScheduledExecutorService MIC = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "audio-record");
        t.setDaemon(true);
        return t;
    });
    private static volatile boolean microphoneMute;

    public AudioRecord audioRecord;
    private volatile boolean recording;
    private volatile int sampleRate = 48000;
    private volatile int channels = 1;
    private volatile PeerConnectionFactory.AudioDataObserver dataObserver;
    private ScheduledFuture<?> capture;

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
        this.sampleRate = sampleRate;
        this.channels = channels;
        return sampleRate / 100 * channels * 2;
    }

    public synchronized boolean startRecording(boolean check, JavaAudioDeviceModule.AudioRecordErrorCallback errorCallback) {
        recording = true;
        AudioStatistics.recordRunning = true;
        if (capture == null) {
            capture = MIC.scheduleAtFixedRate(this::record, 0, 10, TimeUnit.MILLISECONDS);
        }
        return true;
    }

    public synchronized boolean stopRecording(boolean check) {
        recording = false;
        AudioStatistics.recordRunning = false;
        if (capture != null) {
            capture.cancel(false);
            capture = null;
        }
        return true;
    }

    public int getNumOfConflict() {
        return 0;
    }

    public void setDataObserver(PeerConnectionFactory.AudioDataObserver observer) {
        dataObserver = observer;
    }

    private void record() {
        byte[] data = new byte[sampleRate / 100 * channels * 2];
        PeerConnectionFactory.AudioDataObserver observer = dataObserver;
        if (observer != null) {
            observer.OnMixedData(ByteBuffer.wrap(data));
        }
        AudioListener listener = (AudioListener) ListenerManager.getListenerByName(AudioListener.class.getName());
        if (listener != null && listener.getEnableAudioCaptured()) {
            AlipayRtcAudioInfo info = new AlipayRtcAudioInfo();
            info.sampleRate = sampleRate;
            info.channels = channels;
            info.data = data;
            info.isMuted = microphoneMute;
            listener.onWebRtcAudioCapturered(info);
        }
        if (listener != null && listener.getEnableAudioSoundVolume()) {
            int peak = 0;
            for (int i = 0; i + 1 < data.length; i += 2) {
                peak = Math.max(peak, Math.abs((short) ((data[i] & 0xff) | (data[i + 1] << 8))));
            }
            AlipayRtcAudioSoundInfo sound = new AlipayRtcAudioSoundInfo();
            sound.soundVolume = peak * 100 / 32768;
            sound.timesPerSecond = 100;
            sound.mute = microphoneMute;
            listener.onSoundVolume(sound);
        }
    }
}
