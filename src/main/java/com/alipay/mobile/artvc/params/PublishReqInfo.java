/*
 * Fields for a publish request: which of audio, video and data are on, plus resolution, fps, max
 * bitrate, stream tag and media source.
 */
package com.alipay.mobile.artvc.params;

public class PublishReqInfo {
    public String sessionId;

    public boolean audioEnable;
    public boolean videoEnable;
    public boolean dataEnable;

    public String resolution;
    public int fps;
    public int maxBitrate;

    public String StreamTag;
    public String mediaSource;
}
