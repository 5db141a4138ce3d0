/*
 * Declares the same four callbacks as AlipayRtcEngineEventExtendListener, but all abstract, so
 * every implementation must supply video size, report event, data channel and raw response
 * handling.
 */
package com.alipay.mobile.artvc.manager;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.artvc.client.ARTVCView;
import com.alipay.mobile.artvc.params.FeedInfo;
import com.alipay.mobile.artvc.params.ReportEventMsg;

public abstract class ARTVCEventExtendListener {
    public abstract void onVideoSizeChangedTo(int width, int height, final ARTVCView arTVCView, final FeedInfo feedInfo);

    public abstract void onLocalReportEvent(ReportEventMsg msg);

    public abstract void onDatachannelMsg(FeedInfo feedInfo, byte[] bytes, boolean forward, boolean reliable);

    public abstract void onCustomRawResp(long transId, int code, JSONObject jsonObject);
}
