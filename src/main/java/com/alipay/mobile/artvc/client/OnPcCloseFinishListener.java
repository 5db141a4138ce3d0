/*
 * Single-method callback signalling that closing a peer connection has finished.
 */
package com.alipay.mobile.artvc.client;

public interface OnPcCloseFinishListener {
    public void onFinish();
}
