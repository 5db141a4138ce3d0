/*
 * Gives the library's camera switch handler a name in this package and adds no methods.
 */
package com.alipay.mobile.artvc.video.capture;

import org.elsavia.CameraVideoCapturer;

public interface CameraSwitchHandler extends CameraVideoCapturer.CameraSwitchHandler {
}
