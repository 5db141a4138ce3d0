/*
 * Adapts a camera-preview engine to the VideoCapturer interface. initialize obtains the engine and
 * the frame observer, startCapture registers the shared preview callback, and that callback wraps
 * each NV21 preview byte array in a VideoFrameAdapter that is handed to the observer on a
 * dedicated handler thread. All state is static, so every caller of getInstance shares one engine,
 * observer, events handler and frame geometry. The isReleased flag is set by whichever of
 * stopCapture, dispose, onCameraRelease or onError unregisters first, and later calls then skip
 * unregistering; startCapture clears it again.
 */
package com.alipay.mobile.artvc.dragonfly.camera;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;

import com.alipay.mobile.artvc.log.Log;
import com.alipay.mobile.artvc.video.SurfaceTextureHelperInterface;
import com.alipay.mobile.artvc.video.VideoFrameAdapter;
import com.alipay.mobile.artvc.video.capture.CapturerObserverAdapter;
import com.alipay.zoloz.smile2pay.Zoloz;
import com.alipay.zoloz.smile2pay.camera.CameraParams;
import com.alipay.zoloz.smile2pay.camera.CameraPreviewCallback;

import java.io.FileDescriptor;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.elsavia.CameraVideoCapturer;
import org.elsavia.NV21Buffer;
import org.elsavia.VideoCapturer;

public class CameraCapturer implements VideoCapturer {
    private static final String TAG = "Dragonfly_CameraCapturer";
    private Context context;

    /**
     * Frame geometry cached by onCameraInit and read by onPreviewFrame to size each NV21 buffer;
     * it stays 0 until the engine reports its parameters.
     */
    private static int width = 0;
    private static int height = 0;
    private static int rotation = 0;
    private static ParcelFileDescriptor parcelFileDescriptor;
    private static FileDescriptor fd;
    private static byte[] data;
    private static boolean recordFile = true;
    private static boolean frameRendered = false;
    private static Zoloz engine;
    private static boolean isReleased = false;

    private static final Object mutex = new Object();
    private static CameraCapturer instance;

    private static CapturerObserverAdapter capturerObserver;
    private static CameraVideoCapturer.CameraEventsHandler eventsHandler;

    /**
     * The thread is started in the static initializer below, so every frame posted by any instance
     * is delivered on this one looper, in posting order.
     */
    private static HandlerThread handlerThread = new HandlerThread("dragonfly_camera_capture_thread");
    private static Handler handler;

    static {
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    /**
     * The first call constructs the singleton; later calls only replace the shared events handler,
     * so the most recent caller's handler receives all camera events.
     */
    public static CameraCapturer getInstance(CameraVideoCapturer.CameraEventsHandler handler) {
        synchronized (mutex) {
            if (instance == null) {
                instance = new CameraCapturer(handler);
            } else {
                instance.setEventsHandler(handler);
            }
        }
        return instance;
    }

    private CameraCapturer(CameraVideoCapturer.CameraEventsHandler handler) {
        eventsHandler = handler;
    }

    private void setEventsHandler(CameraVideoCapturer.CameraEventsHandler handler) {
        eventsHandler = handler;
    }

    @Override
    public void initialize(SurfaceTextureHelperInterface helperInterface, Context context, CapturerObserverAdapter capturerObserverAdapter) {
        Log.I(TAG, "initialize");
        // An engine left from an earlier initialize is unregistered first, so its callback does
        // not keep delivering frames after the engine is replaced.
        if (engine != null) {
            dispose();
        }
        engine = Zoloz.getInstance(context);
        this.context = context;
        capturerObserver = capturerObserverAdapter;
    }

    @Override
    public void startCapture(int i, int i1, int i2) {
        Log.I(TAG, "startCapture");
        if (engine != null) {
            Map<String, Object> params = new HashMap<>();
            params.put("merchantId", "YOUR_MERCHANT_ID");
            params.put("setCurrentScanMode", 0);
            params.put("solutionWidth", 1280);
            engine.register(1, params, mPreviewCallback);
            // isReleased is reset only after register, so a later stopCapture, dispose or engine
            // callback will unregister this registration once.
            isReleased = false;
            recordFile = false;
            Set<Map.Entry<String, Object>> set = params.entrySet();
            for (Map.Entry<String, Object> entry : set) {
                Log.I(TAG, "startCapture, params, key = " + entry.getKey() + ", value = " + entry.getValue());
            }
        }
    }

    @Override
    public void stopCapture() throws InterruptedException {
        Log.I(TAG, "stopCapture");
        if (engine != null && !isReleased) {
            Log.I(TAG, "unregister");
            isReleased = true;
            engine.unregister(mPreviewCallback);
        }

        // The observer and events handler are notified even when no unregister happened, e.g. when
        // stopCapture is called twice.
        if (capturerObserver != null) {
            capturerObserver.onCapturerStopped();
        }
        if (eventsHandler != null) {
            eventsHandler.onCameraClosed();
        }
    }

    @Override
    public void dispose() {
        Log.I(TAG, "dispose");
        // engine is cleared only when this call does the unregister; after stopCapture has already
        // set isReleased, the engine reference is kept.
        if (engine != null && !isReleased) {
            Log.I(TAG, "unregister");
            isReleased = true;
            engine.unregister(mPreviewCallback);
            engine = null;
        }
    }

    @Override
    public boolean isScreencast() {
        return false;
    }

    private static CameraPreviewCallback mPreviewCallback = new CameraPreviewCallback() {
        @Override
        public void onCameraInit(CameraParams cameraParams, Map<String, Object> map) {
            Log.I(TAG, "onCameraInit, " + cameraParams);
            // A null parameter object leaves the previous geometry in place and sends neither the
            // opening nor the started notification.
            if (cameraParams != null) {
                width = cameraParams.getWidth();
                height = cameraParams.getHeight();
                rotation = cameraParams.getRotate();
                parcelFileDescriptor = cameraParams.getParcelFileDescriptor();
                fd = parcelFileDescriptor.getFileDescriptor();
                if (eventsHandler != null) {
                    eventsHandler.onCameraOpening("default camera");
                }
                if (capturerObserver != null) {
                    capturerObserver.onCapturerStarted(true);
                }
                // Resetting here makes the first frame after each camera init fire
                // onFirstFrameAvailable again.
                frameRendered = false;
            }
        }

        @Override
        public void onPreviewFrame(byte[] bytes) {
            Log.I(TAG, "onPreviewFrame， " + bytes.length);
            if (capturerObserver != null) {
                // The timestamp comes from the monotonic boot clock, converted from milliseconds,
                // e.g. 1500 ms becomes 1,500,000,000 ns.
                final long timestampNs = TimeUnit.MILLISECONDS.toNanos(SystemClock.elapsedRealtime());
                Log.I(TAG, "onPreviewFrame, width = " + width + ", height = " + height + ", rotation = " + rotation);
                // The buffer and frame are built on the engine's callback thread with the geometry
                // current at arrival, then only delivery moves to the handler thread.
                final NV21Buffer buffer = new NV21Buffer(bytes, width, height, null);
                final VideoFrameAdapter frame = new VideoFrameAdapter(buffer, rotation, timestampNs);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        capturerObserver.onFrameCaptured(frame);
                        // The frame is released right after the observer returns, so an observer
                        // that needs the frame later must retain it during onFrameCaptured.
                        frame.release();
                    }
                });
            }
            // The first-frame event fires once per camera init, whether or not an observer is
            // attached.
            if (!frameRendered) {
                if (eventsHandler != null) {
                    eventsHandler.onFirstFrameAvailable();
                }
                frameRendered = true;
            }
        }

        @Override
        public void onCameraRelease(Map<String, Object> map) {
            Log.I(TAG, "onCameraRelease, " + map);
            if (engine != null && !isReleased) {
                Log.I(TAG, "unregister");
                isReleased = true;
                engine.unregister(mPreviewCallback);
            }
        }

        @Override
        public void onError(int i, String s, Map<String, Object> map) {
            Log.E(TAG, "onError, i = " + i + ", s = " + s);
            if (eventsHandler != null) {
                eventsHandler.onCameraError("code = " + i + ", msg = " + s);
            }
            if (capturerObserver != null) {
                // An error is reported to the observer as a failed start, and the callback is then
                // unregistered unless another path has already done so.
                capturerObserver.onCapturerStarted(false);
            }
            if (engine != null && !isReleased) {
                Log.I(TAG, "unregister");
                isReleased = true;
                engine.unregister(mPreviewCallback);
            }
        }
    };

    private static void writeFile(final byte[] data) {
        handler.post(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @Override
    public void changeCaptureFormat(int i, int i1, int i2) {

    }
}
