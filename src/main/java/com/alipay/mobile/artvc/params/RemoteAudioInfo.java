package com.alipay.mobile.artvc.params;

/**
 * The subscribed stream whose audio is meant.
 */
public class RemoteAudioInfo {
    public String feedId;

    @Override
    public String toString() {
        return "RemoteAudioInfo{" +
                "feedId='" + feedId + '\'' +
                '}';
    }
}
