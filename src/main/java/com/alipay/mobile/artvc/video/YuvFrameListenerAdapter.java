/*
 * EglRenderer YUV listener that subclasses complete by implementing onRemove and onYuvData, which
 * receives packed YUV bytes with their width and height.
 */
package com.alipay.mobile.artvc.video;

import com.alipay.mobile.artvc.utilities.Info;

import org.elsavia.EglRenderer;

public abstract class YuvFrameListenerAdapter extends EglRenderer.YuvFrameListener {

    @Override
    @Info("onRemove后会：执行handler.getLooper().quit()")
    public abstract void onRemove();

    @Override
    public abstract void onYuvData(byte[] yuvData, int width, int height);
}
