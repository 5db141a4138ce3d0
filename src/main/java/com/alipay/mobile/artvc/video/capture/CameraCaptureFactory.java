/*
 * Holds two public settings: a view plugin reference that starts as null, and a front-camera flag
 * that starts as true.
 */
package com.alipay.mobile.artvc.video.capture;

import com.alipay.mobile.artvc.plugin.ArtvcViewPlugin;

public class CameraCaptureFactory {
    public ArtvcViewPlugin artvcViewPlugin = null;
    public boolean useFrontCamera = true;
}
