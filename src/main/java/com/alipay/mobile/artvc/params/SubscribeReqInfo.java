/*
 * Carries a request to pull one feed within a session, with separate video, audio and data
 * switches that all start false.
 */
package com.alipay.mobile.artvc.params;

public class SubscribeReqInfo {
    /**
     * 拉流的id
     */
    public String feedId;

    /**
     * 会话id
     */
    public String sessionId;

    /**
     * 是否拉取视频
     */
    public boolean videoEnable;

    /**
     * 是否拉取音频
     */
    public boolean audioEnable;

    /**
     * 是否拉取数据
     */
    public boolean dataEnable;
}
