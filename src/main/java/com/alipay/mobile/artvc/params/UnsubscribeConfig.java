/*
 * Names the feed whose subscription should end.
 */
package com.alipay.mobile.artvc.params;

public class UnsubscribeConfig {
    public FeedInfo feedInfo;

    @Override
    public String toString() {
        return "UnsubscribeConfig{" +
                "feedInfo='" + feedInfo + '\'' +
                '}';
    }
}
