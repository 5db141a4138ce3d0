/*
 * Factory interface that returns an ArtvcViewPlugin view, given a context, a GL-render flag and a
 * renderer event adapter.
 */
package com.alipay.mobile.artvc.plugin;

import android.content.Context;

import com.alipay.mobile.artvc.video.RendererEventsAdapter;

/**
 * for render
 */

public interface ArtvcViewPluginFactory {

    ArtvcViewPlugin createView(Context context,
                               boolean isGLRender, final RendererEventsAdapter adapter);

}
