/*
 * Gives every beauty, background, focus and local-effect setter from ArtvcViewInner an empty body.
 * On elsavia-backed views those calls are accepted and have no effect unless a subclass overrides
 * them. Rendering, capture, scaling, listeners and release stay abstract.
 */
package com.alipay.mobile.artvc.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import org.elsavia.EglBase;
import org.elsavia.RendererCommon;
import org.elsavia.VideoCapturer;
import org.elsavia.VideoSink;

/**
 * Base for views rendered through elsavia. Subclasses supply the renderer sink, the capturer and
 * EGL setup.
 */
public abstract class ArtvcViewWebrtc extends ArtvcViewInner {

    public ArtvcViewWebrtc(Context context) {
        super(context);
    }

    public ArtvcViewWebrtc(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract VideoSink getViewRenderer();

    public abstract VideoCapturer getVideoCapturer();

    public abstract void init(EglBase.Context sharedContext, RendererEventsAdapter rendererEvents);

    /**
     * This overload also takes the EGL config attributes and the GL drawer used for rendering; the
     * shorter overload leaves both choices to the subclass.
     */
    public abstract void init(EglBase.Context sharedContext, RendererEventsAdapter rendererEvents, int[] configAttributes, RendererCommon.GlDrawer renderDrawer);



    @Override
    public void setSmoothing(float beautyLevel) {
    }

    @Override
    public void setBeautyLevel(float beautyLevel) {
    }

    @Override
    public void setBackgroundImage(Bitmap bitmap) {
    }

    @Override
    public void setBackgroundReplaceColor(int color) {
    }

    @Override
    public void changeFocusMode(String mode) {
    }


    @Override
    public void setLocalSmoothing(float beautyLevel) {
    }

    @Override
    public void setLocalBackgroundColor(int color) {
    }

    @Override
    public void setLocalBackgroundImage(Bitmap bitmap) {
    }
}
