// Stand-in for the SDK maker's audio-processing plug-in API (com.alipay.mobile.artvcs.dynamic.api.MindalgoEventListener):
// where the plug-in reports its log lines and errors.
package com.alipay.mobile.artvcs.dynamic.api;

public interface MindalgoEventListener {
    void onDebug(String tag, String message);

    void onInfo(String tag, String message);

    void onWarn(String tag, String message);

    void onError(String tag, String message);
}
