package com.alipay.mobile.artvc.engine;

import com.alipay.mobile.artvc.client.ARTVCView;
import com.alipay.mobile.artvc.constants.PublishVideoSource;

/**
 * Preview callbacks for streams published from a custom or screen source. Every method is an
 * empty default.
 */
public abstract class AlipayRtcEngineCustomPublishListener {
    public void onCustomPublishPreviewInfo(PublishVideoSource source, ARTVCView previewView) {
    }

    public void onCustomPublishPreviewFirstFrame(PublishVideoSource source) {
    }

    public void onCustomPublishPreviewStop(PublishVideoSource source) {
    }
}
