/*
 * Callback that UnpublishFinishAutoListener invokes once reply and release have both finished.
 */
package com.alipay.mobile.artvc.client;

public interface UnpublishFinishListener {

    public void onFinish();
}
