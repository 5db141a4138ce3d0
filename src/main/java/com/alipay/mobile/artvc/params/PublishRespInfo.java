/*
 * Result of a publish call: the base response, the assigned stream id, a tag, the media source,
 * and iceServers and config as raw strings. Unlike PublishConfig, getTag returns the stored tag
 * unchanged, which is null until setTag is called.
 */
package com.alipay.mobile.artvc.params;

public class PublishRespInfo {
    public BaseResponseInfo baseResponseInfo;
    public String streamId;
    private String tag = null;
    public String mediaSource;
    public String iceServers;
    public String config;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public String toString() {
        return "PublishRespInfo{" +
                "baseResponseInfo=" + baseResponseInfo +
                ", streamId='" + streamId + '\'' +
                ", tag='" + tag + '\'' +
                ", mediaSource='" + mediaSource + '\'' +
                ", iceServers='" + iceServers + '\'' +
                ", config='" + config + '\'' +
                '}';
    }
}
