/*
 * Declares the camera capturer contract on top of the library's VideoCapturer. An implementation
 * is set up with init, given a renderer events adapter, and torn down with release. Between those
 * calls it takes camera switching and focus commands, front-mirroring, scaling, smoothing and
 * beauty settings, and a background color or bitmap, and it feeds frames to a frame listener.
 */
package com.alipay.mobile.artvc.video.capture;

import android.graphics.Bitmap;

import com.alipay.mobile.artvc.params.callback.VideoOnFrameListener;
import com.alipay.mobile.artvc.video.RendererEventsAdapter;
import com.alipay.mobile.artvccore.api.enums.APScalingType;

import org.elsavia.VideoCapturer;

public interface CameraCapturePlugin extends VideoCapturer {
    public void switchCamera(CameraSwitchHandler switchEventsHandler);

    public void changeFocusMode(String mode);

    public void init(RendererEventsAdapter popRtcEngine);

    public void release();

    public void setCameraEventHandler(CameraEventsHandlerAdapter cameraEventsHandler);

    public void setEnableFrontMirror(boolean mirror);

    public void setFrontCamera(boolean expectFrontCamera);

    public void setScalingType(APScalingType scalingType);

    public void setLocalSmoothing(float paramFloat);

    public void setBeautyLevel(float paramFloat);

     public void setLocalBackgroundColor(int color) ;

     public  void setLocalBackgroundImage(Bitmap bitmap);

    /**
     * removeFrameListener takes no argument, so a caller cannot choose which listener added here
     * is removed.
     */
    public  void addFrameListener(VideoOnFrameListener devicePositionOnFrameListener);

    public void removeFrameListener();
}
