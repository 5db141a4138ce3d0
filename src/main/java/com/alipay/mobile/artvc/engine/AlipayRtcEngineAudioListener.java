/*
 * Holds the default-off switches and empty callbacks for engine audio events. A subclass turns on
 * captured-audio or sound-volume delivery with the chaining setters, and AudioListenerImpl reads
 * these flags back through its delegating getters. A subclass overrides only the callbacks it
 * needs.
 */
package com.alipay.mobile.artvc.engine;

import com.alipay.mobile.artvc.log.Log;
import com.alipay.mobile.artvc.params.AlipayRtcAudioInfo;
import com.alipay.mobile.artvc.params.AlipayRtcAudioSoundInfo;
import com.alipay.mobile.artvc.params.AudioSoundLowInfo;
import com.alipay.mobile.artvc.utilities.Info;

public abstract class AlipayRtcEngineAudioListener {
    private static final String TAG = "AlipayRtcEngineAudioListener";

    /**
     * Both flags start false, so nothing is requested until a setter turns it on.
     */
    private boolean enableAudioCaptured = false;
    private boolean enableAudioSoundVolume = false;

    @Info("以下无需重写")
    public boolean getEnableAudioSoundVolume() {
        return enableAudioSoundVolume;
    }
    public boolean getEnableAudioCaptured() {
        return enableAudioCaptured;
    }

    /**
     * Final and returns this, so calls chain, e.g.
     * listener.setEnableAudioCaptured(true).setEnableAudioSoundVolume(true); each change is
     * logged.
     */
    public final AlipayRtcEngineAudioListener setEnableAudioCaptured(boolean enableAudioCaptured) {
        Log.I(TAG, "setEnableAudioCaptured enable=" + enableAudioCaptured);
        this.enableAudioCaptured = enableAudioCaptured;
        return this;
    }

    public final AlipayRtcEngineAudioListener setEnableAudioSoundVolume(boolean enableAudioSoundVolume) {
        Log.I(TAG, "setEnableAudioSoundVolume enable=" + enableAudioSoundVolume);
        this.enableAudioSoundVolume = enableAudioSoundVolume;
        return this;
    }

    /**
     * 采集到的音频数据回调
     *
     * @param alipayRtcAudioInfo
     */
    public void onWebRtcAudioCapturered(AlipayRtcAudioInfo alipayRtcAudioInfo) {
    }

    /**
     * AudioListenerImpl delivers here a volume averaged over two samples, posted on its handler.
     */
    @Deprecated
    public void onSoundVolume(AlipayRtcAudioSoundInfo alipayRtcAudioSoundInfo) {

    }

    /**
     * Receives low-volume begin and back-to-normal events from AudioListenerImpl's detector.
     */
    public void onSoundVolumeLowChanged(AudioSoundLowInfo audioSoundLowInfo) {

    }

}
