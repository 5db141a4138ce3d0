/*
 * Reports the server recording outcome: success, or failure with a reason string.
 */
package com.alipay.mobile.artvc.engine;

public abstract class ServerRecordingResultListener {
    public abstract void onSuccess();

    public abstract void onFail(String errreson);
}
