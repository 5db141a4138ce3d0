// Stand-in for the WebRTC engine (org.elsavia): plain Java, no media.
package org.elsavia;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What a renderer view does with its frames: keeps a plain colour taken from the last frame (the
 * view fills itself with it), fires the renderer events and hands one Bitmap to each frame
 * listener on the next frame.
 */
public class EglRenderer {
    public interface FrameListener {
        void onFrame(Bitmap frame);
    }

    public abstract static class YuvFrameListener {
        public abstract void onYuvData(byte[] data, int width, int height);

        public abstract void onRemove();
    }

    private final View view;
    private RendererCommon.RendererEvents events;
    private final Map<FrameListener, Float> frameListeners = new LinkedHashMap<>();
    private boolean firstFrameRendered;
    private int width;
    private int height;
    private int rotation;
    private volatile Integer color;

    public EglRenderer(View view) {
        this.view = view;
    }

    public synchronized void init(RendererCommon.RendererEvents events) {
        this.events = events;
        firstFrameRendered = false;
    }

    public synchronized void release() {
        events = null;
        frameListeners.clear();
    }

    public synchronized void addFrameListener(FrameListener listener, float scale) {
        frameListeners.put(listener, scale);
    }

    public synchronized void removeFrameListener(FrameListener listener) {
        frameListeners.remove(listener);
    }

    public void onFrame(VideoFrame frame) {
        int c = colorOf(frame.getBuffer());
        Map<FrameListener, Float> listeners;
        RendererCommon.RendererEvents ev;
        boolean first;
        boolean resized;
        synchronized (this) {
            color = c;
            ev = events;
            first = !firstFrameRendered;
            firstFrameRendered = true;
            resized = width != frame.getRotatedWidth() || height != frame.getRotatedHeight() || rotation != frame.getRotation();
            width = frame.getRotatedWidth();
            height = frame.getRotatedHeight();
            rotation = frame.getRotation();
            listeners = new LinkedHashMap<>(frameListeners);
            frameListeners.clear();
        }
        view.postInvalidate();
        if (ev != null && first) {
            ev.onFirstFrameRendered();
        }
        if (ev != null && resized) {
            ev.onFrameResolutionChanged(width, height, rotation);
        }
        for (Map.Entry<FrameListener, Float> e : listeners.entrySet()) {
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, (int) (width * e.getValue())),
                    Math.max(1, (int) (height * e.getValue())), Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(c);
            e.getKey().onFrame(bitmap);
        }
    }

    /** Fills the canvas with the last frame's colour; draws nothing before the first frame. */
    public void draw(Canvas canvas) {
        Integer c = color;
        if (c != null) {
            canvas.drawColor(c);
        }
    }

    /** The colour of the frame's centre pixel (NV21), grey for other buffers. */
    static int colorOf(VideoFrame.Buffer buffer) {
        if (!(buffer instanceof NV21Buffer)) {
            return Color.GRAY;
        }
        byte[] d = ((NV21Buffer) buffer).getData();
        int w = buffer.getWidth();
        int h = buffer.getHeight();
        int uv = w * h + (h / 2 / 2) * w + (w / 2 & ~1);
        if (d == null || uv + 1 >= d.length) {
            return Color.GRAY;
        }
        int y = d[(h / 2) * w + w / 2] & 0xff;
        int v = (d[uv] & 0xff) - 128;
        int u = (d[uv + 1] & 0xff) - 128;
        return Color.rgb(clamp(y + 1.402 * v), clamp(y - 0.344 * u - 0.714 * v), clamp(y + 1.772 * u));
    }

    private static int clamp(double x) {
        return (int) Math.max(0, Math.min(255, x));
    }
}
