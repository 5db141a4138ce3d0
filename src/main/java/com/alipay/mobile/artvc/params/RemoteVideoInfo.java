package com.alipay.mobile.artvc.params;

/**
 * The subscribed stream whose video is meant.
 */
public class RemoteVideoInfo {
    public String feedId;

    @Override
    public String toString() {
        return "RemoteVideoInfo{" +
                "feedId='" + feedId + '\'' +
                '}';
    }
}
