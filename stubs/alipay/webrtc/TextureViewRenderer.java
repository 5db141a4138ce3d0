// Stand-in for the WebRTC engine (alipay.webrtc): plain Java, no media.
package alipay.webrtc;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import org.elsavia.EglBase;
import org.elsavia.EglRenderer;
import org.elsavia.RendererCommon;
import org.elsavia.VideoFrame;
import org.elsavia.VideoSink;

/** A plain View (a TextureView cannot draw in software) showing the last frame as a fill. */
public class TextureViewRenderer extends View implements VideoSink {
    private final EglRenderer eglRenderer = new EglRenderer(this);

    public TextureViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {
        eglRenderer.init(rendererEvents);
    }

    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents,
                     int[] configAttributes, RendererCommon.GlDrawer drawer) {
        eglRenderer.init(rendererEvents);
    }

    public void release() {
        eglRenderer.release();
    }

    public void setScalingType(RendererCommon.ScalingType scalingType) {
    }

    /** A plain fill looks the same mirrored. */
    public void setMirror(boolean mirror) {
    }

    public void addFrameListener(EglRenderer.FrameListener listener, float scale) {
        eglRenderer.addFrameListener(listener, scale);
    }

    public void removeFrameListener(EglRenderer.FrameListener listener) {
        eglRenderer.removeFrameListener(listener);
    }

    @Override
    public void onFrame(VideoFrame frame) {
        eglRenderer.onFrame(frame);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        eglRenderer.draw(canvas);
    }
}
