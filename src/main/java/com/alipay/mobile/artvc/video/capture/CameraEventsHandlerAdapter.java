/*
 * Gives the library's camera events handler a name in this package and adds no methods.
 */
package com.alipay.mobile.artvc.video.capture;

import org.elsavia.CameraVideoCapturer;

public interface CameraEventsHandlerAdapter extends CameraVideoCapturer.CameraEventsHandler {
}
