/*
 * Supplies optional extension callbacks with empty bodies, for video size changes, local report
 * events, data channel messages and custom raw responses.
 */
package com.alipay.mobile.artvc.engine;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.artvc.client.ARTVCView;
import com.alipay.mobile.artvc.params.FeedInfo;
import com.alipay.mobile.artvc.params.ReportEventMsg;
import com.alipay.mobile.artvc.utilities.Info;

@Info("扩展功能")
public abstract class AlipayRtcEngineEventExtendListener {
    public void onVideoSizeChangedTo(int width, int height, final ARTVCView arTVCView, final FeedInfo feedInfo) {

    }

    public void onLocalReportEvent(ReportEventMsg msg) {

    }

    /**
     * Raw data channel bytes arrive with their forward and reliable flags.
     */
    public void onDatachannelMsg(FeedInfo feedInfo, byte[] bytes, boolean forward, boolean reliable) {

    }

    public void onCustomRawResp(long transId, int code, JSONObject jsonObject) {

    }
}
