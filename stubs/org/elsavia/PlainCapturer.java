// Stand-in for the WebRTC engine (org.elsavia): plain Java, no media.
package org.elsavia;

import android.content.Context;

import com.alipay.mobile.artvc.video.SurfaceTextureHelperInterface;
import com.alipay.mobile.artvc.video.capture.CapturerObserverAdapter;

import java.util.Arrays;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The capture side of the stand-in capturers: once started, hands plain NV21 frames of one colour,
 * at the asked size and rate, to its observer on its own thread.
 */
abstract class PlainCapturer implements VideoCapturer {
    private CapturerObserverAdapter observer;
    private ScheduledExecutorService thread;
    private byte[] data;
    private int width;
    private int height;
    private int rgb;

    /** The ARGB colour of the frames. */
    protected abstract int color();

    /** Called on the capture thread after a frame went to the observer. */
    protected void onFrameDelivered(VideoFrame frame) {
    }

    protected void onStarted() {
    }

    protected void onStopped() {
    }

    @Override
    public void initialize(SurfaceTextureHelperInterface surfaceTextureHelper, Context applicationContext,
                           CapturerObserverAdapter capturerObserver) {
        // The surface texture helper and context are ignored, so frames are NV21 byte buffers
        // rather than the texture frames that WebRTC's camera capturers deliver.
        this.observer = capturerObserver;
    }

    @Override
    public synchronized void startCapture(int width, int height, int framerate) {
        boolean restart = thread != null;
        if (restart) {
            thread.shutdownNow();
        }
        this.width = width;
        this.height = height;
        thread = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, getClass().getSimpleName() + "-capture");
            t.setDaemon(true);
            return t;
        });
        // Rates above 1000 give a zero period, which scheduleAtFixedRate rejects with an
        // IllegalArgumentException.
        thread.scheduleAtFixedRate(this::captureFrame, 0, 1000 / Math.max(1, framerate), TimeUnit.MILLISECONDS);
        if (!restart) {
            onStarted();
            if (observer != null) {
                observer.getWebrtcCaptureObserver().onCapturerStarted(true);
            }
        }
    }

    @Override
    public synchronized void stopCapture() throws InterruptedException {
        if (thread == null) {
            return;
        }
        thread.shutdownNow();
        thread = null;
        onStopped();
        if (observer != null) {
            observer.getWebrtcCaptureObserver().onCapturerStopped();
        }
    }

    @Override
    public synchronized void changeCaptureFormat(int width, int height, int framerate) {
        if (thread != null) {
            startCapture(width, height, framerate);
        }
    }

    @Override
    public void dispose() {
        try {
            stopCapture();
        } catch (InterruptedException ignored) {
        }
    }

    @Override
    public boolean isScreencast() {
        return false;
    }

    private void captureFrame() {
        int w;
        int h;
        synchronized (this) {
            w = width;
            h = height;
            int c = color();
            if (data == null || data.length != w * h * 3 / 2 || c != rgb) {
                data = nv21(c, w, h);
                rgb = c;
            }
        }
        VideoFrame frame = new VideoFrame(new NV21Buffer(data, w, h, null), 0, System.nanoTime());
        if (observer != null) {
            observer.getWebrtcCaptureObserver().onFrameCaptured(frame);
        }
        onFrameDelivered(frame);
        frame.release();
    }

    private static byte[] nv21(int c, int w, int h) {
        int r = (c >> 16) & 0xff;
        int g = (c >> 8) & 0xff;
        int b = c & 0xff;
        byte[] d = new byte[w * h * 3 / 2];
        Arrays.fill(d, 0, w * h, (byte) (0.299 * r + 0.587 * g + 0.114 * b));
        byte v = (byte) (0.5 * r - 0.419 * g - 0.081 * b + 128);
        byte u = (byte) (-0.169 * r - 0.331 * g + 0.5 * b + 128);
        for (int i = w * h; i + 1 < d.length; i += 2) {
            d[i] = v;
            d[i + 1] = u;
        }
        return d;
    }
}
