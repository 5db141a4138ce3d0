// Stand-in for the face-payment camera SDK (com.alipay.zoloz.smile2pay.camera.CameraPreviewCallback): what the
// camera reports to a registered user.
package com.alipay.zoloz.smile2pay.camera;

import java.util.Map;

public interface CameraPreviewCallback {
    void onCameraInit(CameraParams cameraParams, Map<String, Object> map);

    void onPreviewFrame(byte[] bytes);

    void onCameraRelease(Map<String, Object> map);

    void onError(int code, String msg, Map<String, Object> map);
}
