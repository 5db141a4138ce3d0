/*
 * Settings for custom audio input: a listener, a sample rate defaulting to 48000 Hz, and a
 * localPreview flag defaulting to true.
 */
package com.alipay.mobile.artvc.params;

import com.alipay.mobile.artvc.engine.RtcCustomAudioListener;

public class CustomAudioOptions {
    public RtcCustomAudioListener customAudioListener = null;
    /**
     * Only 16000 or 48000 are possible, since MrtcAudioSampleRate has just those two constants.
     */
    public MrtcAudioSampleRate sampleRate = MrtcAudioSampleRate.SAMPLE_RATE_48000;
    public boolean localPreview = true;

    @Override
    public String toString() {
        return "CustomAudioOptions{" +
                "customAudioListener=" + customAudioListener +
                ", sampleRate=" + sampleRate +
                ", localPreview=" + localPreview +
                "}";
    }
}
