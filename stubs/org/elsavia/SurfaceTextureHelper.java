// Stand-in for the WebRTC engine (org.elsavia): plain Java, no media.
package org.elsavia;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.HandlerThread;

/** A thread with a Handler; there is no texture (frames come as NV21 buffers). */
public class SurfaceTextureHelper {
    private final Handler handler;

    private SurfaceTextureHelper(Handler handler) {
        this.handler = handler;
    }

    public static SurfaceTextureHelper create(String threadName, EglBase.Context sharedContext) {
        HandlerThread thread = new HandlerThread(threadName);
        thread.start();
        return new SurfaceTextureHelper(new Handler(thread.getLooper()));
    }

    public Handler getHandler() {
        return handler;
    }

    public SurfaceTexture getSurfaceTexture() {
        return null;
    }

    public void setTextureSize(int textureWidth, int textureHeight) {
    }

    public void setFrameRotation(int rotation) {
    }

    public boolean isTextureInUse() {
        return false;
    }

    public void startListening(VideoSink listener) {
    }

    public void stopListening() {
    }

    public void dispose() {
        handler.getLooper().quitSafely();
    }
}
