/*
 * Hosts a single WebRTC renderer as a child view and forwards rendering calls to it. The renderer
 * is a SurfaceViewRenderer or a TextureViewRenderer, chosen by the common config's textureView
 * flag when initView runs. Every method re-reads the flag instead of storing the choice, so the
 * flag must not change after construction; otherwise calls reach the field that was never created.
 * Per-frame YUV consumers take a separate path: setOnYuvFrameListener wraps the consumer in an
 * EglRenderer.YuvFrameListener that hands frames to a Handler and stores it in ListenerManager.
 * removeOnYuvFrameListener fetches that wrapper back, runs its onRemove and unregisters it.
 */
package com.alipay.mobile.artvc.client;

import alipay.webrtc.TextureViewRenderer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.AttributeSet;
import android.view.View;

import com.alipay.mobile.artvc.config.ConfigManager;
import com.alipay.mobile.artvc.log.Log;
import com.alipay.mobile.artvc.params.callback.VideoOnFrameListener;
import com.alipay.mobile.artvc.utilities.ListenerManager;
import com.alipay.mobile.artvc.video.ArtvcViewWebrtc;
import com.alipay.mobile.artvc.video.BitmapListener;
import com.alipay.mobile.artvc.video.RendererEventsAdapter;
import com.alipay.mobile.artvc.video.YuvFrameListenerAdapter;
import com.alipay.mobile.artvccore.api.enums.APScalingType;

import org.elsavia.EglBase;
import org.elsavia.EglRenderer;
import org.elsavia.RendererCommon;
import org.elsavia.SurfaceViewRenderer;
import org.elsavia.VideoCapturer;
import org.elsavia.VideoSink;

public class WebrtcViewImpl extends ArtvcViewWebrtc {

    public static final String TAG = "ARTVCViewImpl";
    /**
     * Active renderer when textureView is false; it stays null in texture mode.
     */
    private SurfaceViewRenderer mSurfaceView;

    /**
     * Active renderer when textureView is true; it stays null in SurfaceView mode.
     */
    private TextureViewRenderer textureViewRenderer;

    public WebrtcViewImpl(Context context) {
        super(context);
        // Both constructors build the renderer right away, so it exists before init or any other
        // forwarding call.
        initView(context, null);
    }

    public WebrtcViewImpl(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    @Override
    public void setZOrderMediaOverlay(boolean isMediaOverlay) {
        // Only SurfaceView has a media-overlay z-order, so in texture mode this call does nothing.
        if (!ConfigManager.getInstance().getCommonConfig().textureView) {
            if (mSurfaceView != null) {
                mSurfaceView.setZOrderMediaOverlay(isMediaOverlay);
            }
        }
    }

    @Override
    public void setOnClickListener(View.OnClickListener onClickListener) {
        if (!ConfigManager.getInstance().getCommonConfig().textureView) {
            if (mSurfaceView != null) {
                mSurfaceView.setOnClickListener(onClickListener);
            }
        } else {
            if (textureViewRenderer != null) {
                textureViewRenderer.setOnClickListener(onClickListener);
            }
        }
    }

    /**
     * Adding at child index 0 places the renderer first in drawing order, beneath any children
     * added later. The null checks keep an existing renderer from being replaced.
     */
    private void initView(Context context, AttributeSet attrs) {
        Log.W("stats|a_render_webrtc", "true");
        if (!ConfigManager.getInstance().getCommonConfig().textureView) {
            if (mSurfaceView == null) {
                mSurfaceView = new SurfaceViewRenderer(context, attrs);
            }
            addView(mSurfaceView, 0);
        } else {
            if (textureViewRenderer == null) {
                textureViewRenderer = new TextureViewRenderer(context, attrs);
            }
            addView(textureViewRenderer, 0);
        }
    }

    @Override
    public void init(EglBase.Context context, RendererEventsAdapter rendererEvents) {
        // Passes the shared EGL context and event callbacks to the active renderer; nothing
        // happens if that renderer is null.
        if (!ConfigManager.getInstance().getCommonConfig().textureView) {
            if (mSurfaceView != null) {
                mSurfaceView.init(context, rendererEvents);
            }
        } else {
            if (textureViewRenderer != null) {
                textureViewRenderer.init(context, rendererEvents);
            }
        }
    }

    @Override
    public void init(EglBase.Context context, RendererEventsAdapter rendererEvents,
                     int[] configAttributes, RendererCommon.GlDrawer drawer) {
        if (!ConfigManager.getInstance().getCommonConfig().textureView) {
            if (mSurfaceView != null) {
                mSurfaceView.init(context, rendererEvents, configAttributes, drawer);
            }
        } else {
            if (textureViewRenderer != null) {
                textureViewRenderer.init(context, rendererEvents, configAttributes, drawer);
            }
        }
    }

    @Override
    public void release() {
        // Releases only the renderer for the current flag.
        if (!ConfigManager.getInstance().getCommonConfig().textureView) {
            if (mSurfaceView != null) {
                mSurfaceView.release();
            }
        } else {
            if (textureViewRenderer != null) {
                textureViewRenderer.release();
            }
        }
    }

    @Override
    public void setAPScalingType(APScalingType scalingType) {
        // Converts the ARTVC scaling enum to WebRTC's scaling type through getWebrtcScalingType.
        // scalingType must be non-null whenever a renderer exists, since it is dereferenced.
        if (!ConfigManager.getInstance().getCommonConfig().textureView) {
            if (mSurfaceView != null) {
                mSurfaceView.setScalingType(scalingType.getWebrtcScalingType());
            }
        } else {
            if (textureViewRenderer != null) {
                textureViewRenderer.setScalingType(scalingType.getWebrtcScalingType());
            }
        }
    }

    @Override
    public VideoSink getViewRenderer() {
        // Returns the active renderer as the VideoSink that frames are fed into.
        if (!ConfigManager.getInstance().getCommonConfig().textureView) {
            return mSurfaceView;
        } else {
            return textureViewRenderer;
        }
    }

    @Override
    public void setOnFrameListener(VideoOnFrameListener onFrameListener) {
        // Registers at scale 1.0, so frames reach the listener at full rendered size; a null
        // listener is ignored.
        if (!ConfigManager.getInstance().getCommonConfig().textureView) {
            if (onFrameListener != null && mSurfaceView != null) {
                mSurfaceView.addFrameListener(onFrameListener, 1.0f);
            }
        } else {
            if (onFrameListener != null && textureViewRenderer != null) {
                textureViewRenderer.addFrameListener(onFrameListener, 1.0f);
            }
        }
    }

    @Override
    public void removeOnFrameListenr(VideoOnFrameListener onFrameListener) {
        // Removes a listener added by setOnFrameListener from the same renderer; a null listener
        // is ignored.
        if (!ConfigManager.getInstance().getCommonConfig().textureView) {
            if (onFrameListener != null && mSurfaceView != null) {
                mSurfaceView.removeFrameListener(onFrameListener);
            }
        } else {
            if (onFrameListener != null && textureViewRenderer != null) {
                textureViewRenderer.removeFrameListener(onFrameListener);
            }
        }

    }

    @Override
    public void setOnYuvFrameListener(YuvFrameListenerAdapter yuvFrameListener) {
        // A null handler makes the two-argument overload start its own HandlerThread.
        setOnYuvFrameListener(yuvFrameListener, null);
    }

    @Override
    public void setOnYuvFrameListener(final YuvFrameListenerAdapter listener, final Handler handler) {
        Log.I(TAG, "setOnYuvFrameListener listener=" + listener);
        Handler handlerInner = null;
        if (listener == null) {
            removeOnYuvFrameListener();
            return;
        }
        // Each call without a handler starts a new HandlerThread. onRemove quits that thread's
        // looper only; the looper of a caller-supplied handler is left running.
        if (handler == null) {
            HandlerThread thread = new HandlerThread("OnYuvFrame_handler");
            thread.start();
            handlerInner = new Handler(thread.getLooper());
        } else {
            handlerInner = handler;
        }
        // A final copy is needed because the anonymous class below can capture only effectively
        // final locals, and handlerInner is assigned twice.
        final Handler handlerInner1 = handlerInner;
        EglRenderer.YuvFrameListener listenerWrapper = new EglRenderer.YuvFrameListener() {
            /** 本地异步(handler)seq*/
            int num = 0;
            /** num锁lockOnYuvData*/
            final Object lockOnYuvData = new Object();

            @Override
            public void onYuvData(final byte[] data, final int srcWidth, final int srcHeight) {
                // num counts frames posted but not yet finished. When it reaches 8, the consumer
                // is falling behind and a warning is logged, but the frame is still posted, not
                // dropped. For example, with a stalled consumer holding 8 queued frames, the ninth
                // call logs "jam:onYuvData:8". This read happens outside the lock, so the logged
                // count may be slightly stale.
                if (num >= 8) {
                    Log.W(TAG, "jam:onYuvData:" + num);
                }
                synchronized (lockOnYuvData) {
                    num++;
                }
                // Handler posts run in arrival order on one looper thread, so the consumer sees
                // frames in the order the renderer produced them.
                handlerInner1.post(new Runnable() {
                    @Override
                    public void run() {
                        // The catch keeps a consumer exception from propagating out of the
                        // looper's dispatch; the frame is logged and skipped.
                        try {
                            listener.onYuvData(data, srcWidth, srcHeight);
                        } catch (Exception e) {
                            Log.E(TAG, "listenerWrapper:onYuvData:" + e.getMessage());
                            e.printStackTrace();
                        } finally {
                            // Also after a throwing consumer, so the jam warning counts only
                            // frames still waiting.
                            synchronized (lockOnYuvData) {
                                num--;
                            }
                        }
                    }
                });
            }

            @Override
            public void onRemove() {//只是收尾工作,view可以销毁了
                try {
                    Log.I(TAG, "listenerWrapper onRemove");
                    listener.onRemove();//onRemove结束后,才可以销毁view(外部释放相关资源)
                    Log.I(TAG, "listenerWrapper onRemove quit");
                    // Looper.quit discards messages still queued, so frames posted but not yet run
                    // are dropped and their num decrements never happen.
                    if (handler == null) {
                        handlerInner1.getLooper().quit();
                    }
                    Log.I(TAG, "listenerWrapper remove end");
                } catch (Exception e) {
                    Log.E(TAG, "YuvFrameListener:" + e.getMessage());
                    e.printStackTrace();
                }
            }
        };
        // The key is the adapter's class name, which is the same key removeOnYuvFrameListener uses
        // to find this wrapper.
        ListenerManager.registListenerByName(YuvFrameListenerAdapter.class.getName(), listenerWrapper);
    }

    @Override
    public void removeOnYuvFrameListener() {
        Log.I(TAG, "removeOnYuvFrameListener");
        String listenerName = YuvFrameListenerAdapter.class.getName();
        EglRenderer.YuvFrameListener onYuvFrameListener = (EglRenderer.YuvFrameListener) ListenerManager.getListenerByName(listenerName);
        if (onYuvFrameListener != null) {
            onYuvFrameListener.onRemove();
        }
        ListenerManager.unregistListenerByName(listenerName);
    }

    @Override
    public void getBitmap(BitmapListener bitmapListener) {
        if (!ConfigManager.getInstance().getCommonConfig().textureView) {
            mSurfaceView.removeFrameListener(bitmapListener);
            mSurfaceView.addFrameListener(bitmapListener, 1.0f);
        } else {
            textureViewRenderer.removeFrameListener(bitmapListener);
            textureViewRenderer.addFrameListener(bitmapListener, 1.0f);
        }
    }

    @Override
    public void changeFocusMode(String s) {

    }

    @Override
    public byte[] getFrameYUVData(Rect rect, boolean b) {
        return null;
    }

    @Override
    public VideoCapturer getVideoCapturer() {
        return null;
    }

    @Override
    public void setLocalBackgroundColor(int color) {

    }

    @Override
    public void setLocalBackgroundImage(Bitmap bitmap) {

    }

    @Override
    public void setBackgroundImage(Bitmap bitmap) {

    }

    @Override
    public void setBackgroundReplaceColor(int color) {

    }

    @Override
    public void setBeautyLevel(float value) {

    }

    @Override
    public void setLocalSmoothing(float value) {

    }

    @Override
    public void setSmoothing(float value) {

    }
}
