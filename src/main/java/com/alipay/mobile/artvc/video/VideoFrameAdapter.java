/*
 * VideoFrame subclass whose copy constructor reuses another frame's buffer, rotation and
 * timestamp, so both frames hold the same Buffer object.
 */
package com.alipay.mobile.artvc.video;

import org.elsavia.VideoFrame;

public class VideoFrameAdapter extends VideoFrame {

    public VideoFrameAdapter(VideoFrame videoFrame) {
        this(videoFrame.getBuffer(), videoFrame.getRotation(), videoFrame.getTimestampNs());
    }

    public VideoFrameAdapter(Buffer buffer, int rotation, long timestampNs) {
        super(buffer, rotation, timestampNs);
    }
}
