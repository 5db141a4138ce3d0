package com.alipay.mobile.artvc.plugin;

import android.content.Context;
import android.util.AttributeSet;

import com.alipay.mobile.artvc.video.ArtvcViewInner;
import com.alipay.mobile.artvc.video.RendererEventsAdapter;
import com.alipay.mobile.artvc.video.VideoSinkAdapter;

import org.elsavia.VideoCapturer;

/**
 * A view that hands the engine its renderer and, when a camera is used, its video capturer.
 * Subclasses must implement init, getViewRenderer and getVideoCapturer.
 */
public abstract  class ArtvcViewPlugin extends ArtvcViewInner {

    public ArtvcViewPlugin(Context context) {
        super(context);
    }

    public ArtvcViewPlugin(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * when surface is initialized, MRTC engine will call it to load.
     */
    public abstract void init(final RendererEventsAdapter eventHandler);


    /**
     * the method will be called from MRTC Engine to get Renderer.</br>
     * an implementation may like this: SurfaceViewRenderer.</br>
     */
    public abstract VideoSinkAdapter getViewRenderer();


    /**
     * if use camera, it will be called and assigned to MRTC Engine.</br>
     * the method must be thread safe!
     */
    public abstract VideoCapturer getVideoCapturer();

}
