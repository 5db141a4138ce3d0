/*
 * Declares one no-argument onFinish callback, shaped like UnpublishFinishListener.
 */
package com.alipay.mobile.artvc.client;

public interface UnsubscribeFinishListener {

    public void onFinish();
}
