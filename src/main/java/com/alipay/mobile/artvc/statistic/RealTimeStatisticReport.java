/*
 * Holds one cycle's figures as public fields. copy builds a new object field by field, so the
 * snapshot no longer changes when the original's fields are reassigned.
 */
package com.alipay.mobile.artvc.statistic;

/**
 * Quality snapshot of one stats cycle. The rates and the cpu use are kept as text.
 */
public class RealTimeStatisticReport {
    public String totalSendBitrate;
    public String totalRecvBitrate;
    public String rtt;
    public String videoSendBitrate;
    public String videoSendFps;
    public String videoRecvBitrate;
    public String videoRecvFps;
    public String audioSendBitrate;
    public String audioRecvBitrate;
    public String videoLossRate;
    public String audioLossRate;
    /**
     * Like the rates, cpu is stored as text, while the frame size and the received decibel level
     * are numbers.
     */
    public String cpu;
    public int videoSendResolutionHeight;
    public int videoSendResolutionWidth;
    /**
     * A float that stays 0 until it is set.
     */
    public float recvAudioDecibel;

    /**
     * A shallow copy is enough here: Strings are immutable and the other fields are primitives, so
     * the two objects share nothing that can change. Any field added to the class must be added
     * here too, or the copy leaves it null or 0.
     */
    public RealTimeStatisticReport copy() {
        RealTimeStatisticReport target = new RealTimeStatisticReport();
        target.totalSendBitrate = totalSendBitrate;
        target.totalRecvBitrate = totalRecvBitrate;
        target.rtt = rtt;
        target.videoSendBitrate = videoSendBitrate;
        target.videoSendFps = videoSendFps;
        target.videoRecvBitrate = videoRecvBitrate;
        target.videoRecvFps = videoRecvFps;
        target.audioSendBitrate = audioSendBitrate;
        target.audioRecvBitrate = audioRecvBitrate;
        target.videoLossRate = videoLossRate;
        target.audioLossRate = audioLossRate;
        target.cpu = cpu;
        target.videoSendResolutionHeight = videoSendResolutionHeight;
        target.videoSendResolutionWidth = videoSendResolutionWidth;
        target.recvAudioDecibel = recvAudioDecibel;
        return target;
    }

    @Override
    public String toString() {
        // Every field is printed, with the strings quoted. A null string prints as 'null' inside
        // the quotes.
        return "RealTimeStatisticReport{" +
                "totalSendBitrate='" + totalSendBitrate + '\'' +
                ", totalRecvBitrate='" + totalRecvBitrate + '\'' +
                ", rtt='" + rtt + '\'' +
                ", videoSendBitrate='" + videoSendBitrate + '\'' +
                ", videoSendFps='" + videoSendFps + '\'' +
                ", videoRecvBitrate='" + videoRecvBitrate + '\'' +
                ", videoRecvFps='" + videoRecvFps + '\'' +
                ", audioSendBitrate='" + audioSendBitrate + '\'' +
                ", audioRecvBitrate='" + audioRecvBitrate + '\'' +
                ", videoLossRate='" + videoLossRate + '\'' +
                ", audioLossRate='" + audioLossRate + '\'' +
                ", cpu='" + cpu + '\'' +
                ", videoSendResolutionHeight=" + videoSendResolutionHeight +
                ", videoSendResolutionWidth=" + videoSendResolutionWidth +
                ", recvAudioDecibel=" + recvAudioDecibel +
                '}';
    }
}
