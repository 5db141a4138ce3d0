/*
 * Holds one block of audio bytes with its format and a mute flag. Defaults are 48000 Hz, mono, 2
 * bytes per sample and 100 buffers a second.
 */
package com.alipay.mobile.artvc.params;

public class AlipayRtcAudioInfo {
    public int sampleRate = 48000;
    public int channels = 1;
    public int bytesPerSample = 2;
    public byte[] data = null;
    /**
     * With the defaults a buffer spans 10 ms: 48000 / 100 = 480 samples, and 480 × 1 channel × 2
     * bytes = 960 bytes.
     */
    public int buffersPerSecond=100;
    public boolean isMuted = false;

    @Override
    public String toString() {
        // Prints only the length of data, or null when data is null.
        return "AlipayRtcAudioInfo{" +
                "sampleRate=" + sampleRate +
                ", channels='" + channels + '\'' +
                ", bytesPerSample='" + bytesPerSample + '\'' +
                ", buffersPerSecond='" + buffersPerSecond + '\'' +
                ", data.length='" + (data == null ? null : data.length) + '\'' +
                ", isMuted='" + isMuted + '\'' +
                '}';
    }
}
