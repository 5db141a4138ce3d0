/*
 * Calls the wrapped listener's onFinish once both onReplyFinish and onReleaseFinish have been
 * called, in either order. Each call sets its own bit in times, and a second call of the same
 * method is logged as an error.
 */
package com.alipay.mobile.artvc.client;

import com.alipay.mobile.artvc.log.Log;

public class UnpublishFinishAutoListener {

    /**
     * Bit 0x0001 is set by onReplyFinish and bit 0x0002 by onReleaseFinish; the value 0x0003 means
     * both have arrived.
     */
    private int times = 0x0000;
    private UnpublishFinishListener unpublishFinishListener;

    public UnpublishFinishAutoListener(UnpublishFinishListener unpublishFinishListener) {
        this.unpublishFinishListener = unpublishFinishListener;
    }

    public void onReplyFinish() {
        if ((times & 0x0001) != 0x0000) {
            Log.E("debug", "UnpublishFinishAutoListener onReplyFinish+config多次调用");
        }
        times = times | 0x0001;
        // For example, release first gives times 0x0002 and no callback; reply then gives 0x0003
        // and onFinish runs.
        if (times == 0x0003) {
            if (unpublishFinishListener != null) {
                unpublishFinishListener.onFinish();
            }
        }
    }

    public void onReleaseFinish() {
        if ((times & 0x0002) != 0x0000) {
            Log.E("debug", "UnpublishFinishAutoListener onReleaseFinish多次调用");
        }
        times = times | 0x0002;
        if (times == 0x0003) {
            if (unpublishFinishListener != null) {
                unpublishFinishListener.onFinish();
            }
        }
    }
}
