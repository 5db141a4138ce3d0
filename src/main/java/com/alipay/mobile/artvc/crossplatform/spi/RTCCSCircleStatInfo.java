/*
 * One circle-event sample: its log time, per-section parameter maps, and stutter lists with
 * last-render timestamps for video receive, local audio and remote audio.
 */
package com.alipay.mobile.artvc.crossplatform.spi;

import java.util.Map;

public class RTCCSCircleStatInfo {
    /**
     * Attached to the "ssrcVideoRecv" section; localAudioStutters go with "ssrcAudioSend", and
     * remoteAudioStutters with "ssrcAudioRecv".
     */
    public Map<String, String>[] stutters;
    public long logTime;
    public Map<String, Map<String, String>> logParams;
    public long lastRenderTimestamp;
    public Map<String, String>[] localAudioStutters;
    public long localAudioLastRenderTimestamp;

    public Map<String, String>[] remoteAudioStutters;
    public long remoteAudioLastRenderTimestamp;


    /**
     * Argument order differs from field order: each last-render timestamp comes before its stutter
     * array.
     */
    public RTCCSCircleStatInfo(long logTime,Map<String, Map<String, String>> logParams, long lastRenderTimestamp, Map<String, String>[] stutters, long localAudioLastRenderTimestamp, Map<String, String>[] localAudioStutters, long remoteAudioLastRenderTimestamp, Map<String, String>[] remoteAudioStutters) {
        this.logTime = logTime;
        this.logParams = logParams;
        this.lastRenderTimestamp = lastRenderTimestamp;
        this.stutters = stutters;
        this.localAudioLastRenderTimestamp = localAudioLastRenderTimestamp;
        this.localAudioStutters = localAudioStutters;
        this.remoteAudioLastRenderTimestamp = remoteAudioLastRenderTimestamp;
        this.remoteAudioStutters = remoteAudioStutters;
    }

}
