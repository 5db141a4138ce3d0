// Stand-in for the face-payment camera SDK (com.alipay.zoloz.smile2pay.Zoloz): a camera device with no camera
// behind it; it keeps the registered preview callback and never delivers frames.
package com.alipay.zoloz.smile2pay;

import android.content.Context;

import com.alipay.zoloz.smile2pay.camera.CameraPreviewCallback;

import java.util.Map;

public class Zoloz {
    private static Zoloz instance;
    private CameraPreviewCallback callback;

    public static synchronized Zoloz getInstance(Context context) {
        if (instance == null) {
            instance = new Zoloz();
        }
        return instance;
    }

    public synchronized void register(int mode, Map<String, Object> params, CameraPreviewCallback callback) {
        this.callback = callback;
    }

    public synchronized void unregister(CameraPreviewCallback callback) {
        if (this.callback == callback) {
            this.callback = null;
        }
    }
}
