/*
 * Names the video source of the local stream, defaulting to the camera, with a toString for
 * logging.
 */
package com.alipay.mobile.artvc.params;

import com.alipay.mobile.artvc.constants.PublishVideoSource;

public class LocalVideoInfo {
    public PublishVideoSource videoSource = PublishVideoSource.VIDEO_SOURCE_CAMERA;

    @Override
    public String toString() {
        return "LocalVideoInfo{" +
                "videoSource=" + videoSource +
                '}';
    }
}
