/*
 * Where published video comes from: camera, screen, custom input, data channel, or none.
 */
package com.alipay.mobile.artvc.constants;

public enum PublishVideoSource {
    VIDEO_SOURCE_CAMERA,
    VIDEO_SOURCE_SCREEN,
    VIDEO_SOURCE_CUSTOM,
    VIDEO_SOURCE_NULL,
    VIDEO_SOURCE_DATACHANNEL,
}
