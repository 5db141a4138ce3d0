/*
 * Turns the capture library's CapturerObserver callbacks into calls on four abstract methods that
 * take VideoFrameAdapter wrappers instead of raw VideoFrame objects. A subclass implements those
 * four methods. It then passes the object from getWebrtcCaptureObserver to the capturer, so each
 * start, stop and frame event reaches the subclass.
 */
package com.alipay.mobile.artvc.video.capture;

import com.alipay.mobile.artvc.video.VideoFrameAdapter;

import org.elsavia.CapturerObserver;
import org.elsavia.DataPriority;
import org.elsavia.VideoFrame;

public abstract class  CapturerObserverAdapter{
    /**
     * Created once for each adapter instance, so every call to getWebrtcCaptureObserver returns
     * this same observer.
     */
    CapturerObserver capturerObserver = new CapturerObserver() {

        @Override
        public void onCapturerStarted(boolean success) {
            CapturerObserverAdapter.this.onCapturerStarted(success);
        }

        @Override
        public void onCapturerStopped() {
            CapturerObserverAdapter.this.onCapturerStopped();
        }

        @Override
        public void onFrameCaptured(VideoFrame frame){
            // Each frame gets a new wrapper, so the subclass never sees the raw library frame.
            CapturerObserverAdapter.this.onFrameCaptured(new VideoFrameAdapter(frame));
        }

        @Override
        public void onFrameCaptured(VideoFrame frame, DataPriority dataPriority, String dataTag){
            // The priority and tag are passed through unchanged; only the frame is wrapped.
            CapturerObserverAdapter.this.onFrameCaptured(new VideoFrameAdapter(frame),dataPriority,dataTag);
        }

    };



    public abstract void onCapturerStarted(boolean success);

    public abstract void onCapturerStopped();

    public abstract void onFrameCaptured(VideoFrameAdapter frame);

    public abstract void onFrameCaptured(VideoFrameAdapter frame, DataPriority dataPriority, String dataTag);

   public CapturerObserver getWebrtcCaptureObserver() {
       return capturerObserver;
   }

}
