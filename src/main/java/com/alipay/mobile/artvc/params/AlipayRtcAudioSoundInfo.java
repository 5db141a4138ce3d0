/*
 * Carries a sound volume, how many such readings come per second, and a mute flag, with a toString
 * for logging.
 */
package com.alipay.mobile.artvc.params;

public class AlipayRtcAudioSoundInfo {
    public int soundVolume;
    public int timesPerSecond;
    public boolean mute;
    @Override
    public String toString() {
        return "AlipayRtcAudioSoundInfo{" +
                "soundVolume=" + soundVolume +
                ", timesPerSecond='" + timesPerSecond + '\'' +
                "mute=" + mute +
                '}';
    }
}
