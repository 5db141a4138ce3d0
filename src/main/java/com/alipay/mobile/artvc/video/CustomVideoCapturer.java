/*
 * Feeds NV21 frames supplied from outside into the elsavia capture pipeline, without opening any
 * camera. initialize stores the observer and startCapture only raises a flag; onFrame drops frames
 * until both have happened. Each accepted frame is wrapped with an elapsed-realtime timestamp and
 * posted to one static handler thread shared by all instances, which hands it to the observer and
 * then releases it. stopCapture and dispose clear the flag, and only stopCapture notifies the
 * observer.
 */
package com.alipay.mobile.artvc.video;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

import com.alipay.mobile.artvc.log.Log;
import com.alipay.mobile.artvc.video.capture.CapturerObserverAdapter;

import java.util.concurrent.TimeUnit;

import org.elsavia.NV21Buffer;
import org.elsavia.VideoCapturer;

public class CustomVideoCapturer implements VideoCapturer {

    private static final String TAG = "CustomVideoCapturer";

    /**
     * Created once when the class loads and never quit, so all instances deliver frames in order
     * on this single thread.
     */
    private static HandlerThread handlerThread;

    private static Handler handler;

    static {
        handlerThread = new HandlerThread("custom_camera_capture_thread");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    /**
     * Volatile so that a flag change made on one thread is seen by onFrame running on another.
     */
    private volatile boolean isStarted = false;
    private Context context;
    private CapturerObserverAdapter capturerObserver;
    private SurfaceTextureHelperInterface surfaceTextureHelper;

    @Override
    public void initialize(SurfaceTextureHelperInterface surfaceTextureHelper, Context applicationContext, CapturerObserverAdapter capturerObserver) {
        this.surfaceTextureHelper = surfaceTextureHelper;
        this.context = applicationContext;
        this.capturerObserver = capturerObserver;
    }

    @Override
    public void startCapture(int width, int height, int framerate) {
        isStarted = true;
        //不打开摄像头，直接等回调
    }

    @Override
    public void stopCapture() throws InterruptedException {
        isStarted = false;
        if (capturerObserver != null) {
            capturerObserver.onCapturerStopped();
        }
    }

    @Override
    public void changeCaptureFormat(int width, int height, int framerate) {

    }

    @Override
    public void dispose() {
        isStarted = false;
    }

    @Override
    public boolean isScreencast() {
        return false;
    }

    public void onFrame(byte[] data, int width, int height, int rotation) {
        Log.I(TAG, "onPreviewFrame， " + data.length);

        if (capturerObserver == null || !isStarted) {
            return;
        }

        // A millisecond clock converted to nanoseconds: 1500 ms becomes 1,500,000,000 ns, so
        // timestamps advance in whole milliseconds.
        long timestampNS = TimeUnit.MILLISECONDS.toNanos(SystemClock.elapsedRealtime());

        Log.I(TAG, "onPreviewFrame, width = " + width + ", height = " + height + ", rotation = " + rotation);

        NV21Buffer nv21Buffer = new NV21Buffer(data, width, height, null);

        final VideoFrameAdapter frame = new VideoFrameAdapter(nv21Buffer, rotation, timestampNS);

        // 交给采集线程处理帧，处理完后释放
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The flag is checked at post time, so a frame queued just before stopCapture can
                // still reach the observer after onCapturerStopped.
                capturerObserver.onFrameCaptured(frame);
                frame.release();
            }
        });
    }
}
