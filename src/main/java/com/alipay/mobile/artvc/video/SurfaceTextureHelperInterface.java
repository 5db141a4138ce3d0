/*
 * Surface texture helper handed to capturers in initialize. It exposes the texture and its
 * handler, size and rotation settings, and paired start and stop listening calls that feed a
 * VideoSink.
 */
package com.alipay.mobile.artvc.video;

import android.graphics.SurfaceTexture;
import android.os.Handler;

import org.elsavia.VideoSink;

public interface SurfaceTextureHelperInterface {

    SurfaceTexture getSurfaceTexture();

    Handler getHandler();

    void setTextureSize(int textureWidth, int textureHeight);

    void setFrameRotation(int rotation);

    boolean isTextureInUse();

    void startListening(final VideoSink listener);

    void stopListening();

    void dispose();
}
