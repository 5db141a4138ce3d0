/*
 * Callback interface for extra client events: video size changes, locally reported events,
 * data-channel messages and custom raw responses keyed by SSRC and type. It only declares methods;
 * implementors supply the behaviour.
 */
package com.alipay.mobile.artvc.client;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.artvc.params.FeedInfo;
import com.alipay.mobile.artvc.params.ReportEventMsg;

public interface AlipayRtcClientEventExtendListener {
    /**
     * 视频大小发生变化
     */
    void onVideoSizeChangedTo(int videoWidth, int videoHeight, ARTVCView videoView, FeedInfo feedInfo);

    /**
     * 本地上报的事件
     */
    void onLocalReportEvent(ReportEventMsg reportEventMsg);

    /**
     * 用户自定义消息
     */
    void onDatachannelMsg(FeedInfo feedInfo, byte[] data, boolean isCanceled, boolean isBinary);

    /**
     * 用于处理自定扩展原始透传协议
     */
    void onCustomRawResp(long ssrc, int type, JSONObject data);
}
