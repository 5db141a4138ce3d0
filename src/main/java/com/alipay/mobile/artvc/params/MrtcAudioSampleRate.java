/*
 * The two allowed audio sample rates, each holding its rate in Hz in value.
 */
package com.alipay.mobile.artvc.params;

public enum MrtcAudioSampleRate {
    SAMPLE_RATE_16000(16000),
    SAMPLE_RATE_48000(48000),
    ;

    public final int value;
    MrtcAudioSampleRate(int rate) {
        this.value = rate;
    }
}
