/*
 * Narrows the renderer's frame listener so that each frame reaches onFrame as a Bitmap.
 */
package com.alipay.mobile.artvc.params.callback;

import android.graphics.Bitmap;

import org.elsavia.EglRenderer;

public interface VideoOnFrameListener extends EglRenderer.FrameListener {
    @Override
    void onFrame(Bitmap bitmap);
}
