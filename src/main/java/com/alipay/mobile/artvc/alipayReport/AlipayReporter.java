/*
 * Turns artvc report objects into mPaaS analytics events. reportData dispatches on type: 2 expects
 * a WssBuildLinkReportInfo and 3 an MRTCCallEstablishStatusInfo. A wrong object type is logged as
 * an error, and any other type is ignored without a log. Each of these reports can go to the
 * cross-platform remote logger as a numbered map and, when the native logger is enabled, to an
 * mPaaS Behavor event. getBehavor fills the shared event header, and doBehavor sends the event.
 * The static needReport flag gates only the send in doBehavor, and every event is still written to
 * the local log as JSON.
 */
package com.alipay.mobile.artvc.alipayReport;

import com.alibaba.fastjson.JSON;
import com.alipay.mobile.artvc.crossplatform.api.RTCCSRemoteLoggerAdapter;
import com.alipay.mobile.artvc.log.Log;
import com.alipay.mobile.artvc.report.ReportInterface;
import com.alipay.mobile.artvc.report.params.MRTCCallEstablishStatusInfo;
import com.alipay.mobile.artvc.report.params.PublishReportInfo;
import com.alipay.mobile.artvc.report.params.SubscribeReportInfo;
import com.alipay.mobile.artvc.report.params.WssBuildLinkReportInfo;
import com.alipay.mobile.common.logging.api.BizType;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.common.logging.api.behavor.Behavor;

import java.util.HashMap;
import java.util.Map;

/**
 * 上报的实现
 */
public class AlipayReporter implements ReportInterface {
    /**
     * 埋点上报开关
     */
    @Deprecated
    public static void setNeedReport(boolean value) {
        // The flag is static, so it switches sending on or off for every instance at once.
        needReport = value;
    }

    /**
     * Set as the app ID on every event built by getBehavor.
     */
    private static String BIZ_PRO = "mPaaSARTVCAndroid";

    /**
     * Appending this turns primitives into strings, for example fps 30 + "" gives "30"; a null
     * object field becomes "null".
     */
    private static final String EMPTY_VALUE = "";
    /**
     * Goes into param1 of every event built here.
     */
    private static final String EMPTY_RESULT = "0";
    private static final String TAG = "AlipayReporter";

    /**
     * 是否需要上报
     */
    private static boolean needReport = true;

    @Override
    public <T> void reportData(int type, T reportData) {
        // Only type codes 2 and 3 are handled; for example type 1 with any payload returns with no
        // report and no error log.
        if (type == 2) {
            if (reportData instanceof WssBuildLinkReportInfo) {
                reportWssBuildLinkInfo((WssBuildLinkReportInfo) reportData);
                Log.D(TAG, "reportData_wss=" + reportData);
            } else {
                logError(type);
            }
        } else if (type == 3) {
            if (reportData instanceof MRTCCallEstablishStatusInfo) {
                reportMRTCCallEstablishStatusInfo((MRTCCallEstablishStatusInfo) reportData);
            } else {
                logError(type);
            }
        }
    }

    private void logError(int type) {
        Log.E(TAG, "log Error with type = " + type);
    }

    /**
     * Builds a publish-summary event (UC-ARTVC-C01, seed PublishSummary) with a fixed header, and
     * then adds room identity, media settings and per-step signalling results as extension
     * parameters.
     */
    private void reportPublishInfo(PublishReportInfo info) {
        Behavor behavor = getBehavor();
        behavor.setUserCaseID("UC-ARTVC-C01");
        behavor.setSeedID("PublishSummary");
        behavor.setParam1(EMPTY_RESULT);
        behavor.setParam2(EMPTY_VALUE);
        behavor.setParam3(EMPTY_VALUE);
        // Fields without + EMPTY_VALUE are passed to addExtParam as they are; all the others are
        // converted to strings first.
        behavor.addExtParam("uid", info.uid);
        behavor.addExtParam("r_roomId", info.roomId);
        behavor.addExtParam("r_bizName", info.bizName);
        behavor.addExtParam("r_subBiz", info.subBiz);
        behavor.addExtParam("r_type", info.roomType + EMPTY_VALUE);
        behavor.addExtParam("r_role", info.roomRole + EMPTY_VALUE);
        behavor.addExtParam("r_engine", info.roomEngine + EMPTY_VALUE);
        behavor.addExtParam("r_result", info.roomResult + EMPTY_VALUE);
        behavor.addExtParam("videoEnable", info.videoEnable + EMPTY_VALUE);
        behavor.addExtParam("audioEnable", info.audioEnable + EMPTY_VALUE);
        behavor.addExtParam("resolution", info.resolution);
        behavor.addExtParam("fps", info.fps + EMPTY_VALUE);
        behavor.addExtParam("maxBitrate", info.bitrate + EMPTY_VALUE);
        behavor.addExtParam("p_signal_result", info.signalResult + EMPTY_VALUE);
        behavor.addExtParam("p_pc_result", info.peerConnectionResult + EMPTY_VALUE);
        behavor.addExtParam("p_feed_id", info.feedId + EMPTY_VALUE);
        behavor.addExtParam("r_begin_timestamp", info.beginTimeStamp + EMPTY_VALUE);
        behavor.addExtParam("r_response", info.createOrJoinResponse + EMPTY_VALUE);
        behavor.addExtParam("publish", info.publish + EMPTY_VALUE);
        behavor.addExtParam("p_response", info.publishResponse + EMPTY_VALUE);
        behavor.addExtParam("p_send_offer", info.sendOffer + EMPTY_VALUE);
        behavor.addExtParam("p_send_candidate", info.sendCandidate + EMPTY_VALUE);
        behavor.addExtParam("p_recv_answer", info.recvAnswer + EMPTY_VALUE);
        behavor.addExtParam("p_recv_candidate", info.recvCandidate + EMPTY_VALUE);
        behavor.addExtParam("p_send_removecandidate", info.sendRemoveCandidate + EMPTY_VALUE);
        behavor.addExtParam("p_pc_complete", info.pcConnectComplete + EMPTY_VALUE);
        behavor.addExtParam("p_close", info.pcClosed + EMPTY_VALUE);
        behavor.addExtParam("p_close_code", info.pcClosedCode + EMPTY_VALUE);
        behavor.addExtParam("use_blox", info.useBloxRender + EMPTY_VALUE);
        behavor.addExtParam("audio_record_retry_times", info.audioRecordRetryTimes + EMPTY_VALUE);
        doBehavor(behavor);
    }

    /**
     * Builds the subscribe-side counterpart (UC-ARTVC-C02, seed SubscribeSummary), covering
     * received media, offer/answer steps and first frame.
     */
    private void reportSubscribeInfo(SubscribeReportInfo info) {
        Behavor behavor = getBehavor();
        behavor.setUserCaseID("UC-ARTVC-C02");
        behavor.setSeedID("SubscribeSummary");
        behavor.setParam1(EMPTY_RESULT);
        behavor.setParam2(EMPTY_VALUE);
        behavor.setParam3(EMPTY_VALUE);
        behavor.addExtParam("uid", info.uid);
        behavor.addExtParam("r_roomId", info.roomId);
        behavor.addExtParam("r_bizName", info.bizName);
        behavor.addExtParam("r_subBiz", info.subBiz);
        behavor.addExtParam("r_type", info.roomType + EMPTY_VALUE);
        behavor.addExtParam("r_role", info.roomRole + EMPTY_VALUE);
        behavor.addExtParam("r_engine", info.roomEngine + EMPTY_VALUE);
        behavor.addExtParam("r_result", info.roomResult + EMPTY_VALUE);
        behavor.addExtParam("receiveAudio", info.recvAudio + EMPTY_VALUE);
        behavor.addExtParam("receiveVideo", info.recvVideo + EMPTY_VALUE);
        behavor.addExtParam("s_signal_result", info.signalResult + EMPTY_VALUE);
        behavor.addExtParam("s_pc_result", info.peerConnectionResult + EMPTY_VALUE);
        behavor.addExtParam("s_feed_id", info.feedId + EMPTY_VALUE);
        behavor.addExtParam("r_begin_timestamp", info.beginTimeStamp + EMPTY_VALUE);
        behavor.addExtParam("r_response", info.createOrJoinResponse + EMPTY_VALUE);
        behavor.addExtParam("r_recv_feed", info.recvFeed + EMPTY_VALUE);
        behavor.addExtParam("subscribe", info.subscribe + EMPTY_VALUE);
        behavor.addExtParam("s_response", info.subscribeResponse + EMPTY_VALUE);
        behavor.addExtParam("s_recv_offer", info.recvOffer + EMPTY_VALUE);
        behavor.addExtParam("s_recv_candidate", info.recvCandidate + EMPTY_VALUE);
        behavor.addExtParam("s_send_answer", info.sendAnswer + EMPTY_VALUE);
        behavor.addExtParam("s_send_candidate", info.sendCandidate + EMPTY_VALUE);
        behavor.addExtParam("s_send_removecandidate", info.sendRemoveCandidate + EMPTY_VALUE);
        behavor.addExtParam("s_pc_complete", info.pcConnectComplete + EMPTY_VALUE);
        behavor.addExtParam("s_first_frame", info.firstFrame + EMPTY_VALUE);
        behavor.addExtParam("s_close", info.pcClosed + EMPTY_VALUE);
        behavor.addExtParam("p_close_code", info.pcClosedCode + EMPTY_VALUE);
        behavor.addExtParam("use_blox", info.useBloxRender + EMPTY_VALUE);
        doBehavor(behavor);
    }

    private void reportWssBuildLinkInfo(WssBuildLinkReportInfo info) {
        // The cross-platform and native paths are checked separately, so one report can go to
        // both, to one of them, or to neither.
        if (RTCCSRemoteLoggerAdapter.useCrossPlatformRemoteLogger()) {
            // A raw Map is used here; the link time and message go in without string conversion,
            // while the result and type are stringified.
            Map map = new HashMap<>();
            map.put("wss_link_result", info.wssLinkResult + EMPTY_VALUE);
            map.put("wss_link_result_msg", info.wssLinkResultMsg);
            map.put("wss_link_type", info.wssLinkType + EMPTY_VALUE);
            map.put("wss_link_time", info.wssLinkTime);
            // -101 identifies a WSS link report to the cross-platform logger.
            RTCCSRemoteLoggerAdapter.remoteLog(-101, map);
        }
        // When the native logger is off, the method stops after the cross-platform step and no
        // Behavor is built.
        if (!RTCCSRemoteLoggerAdapter.useNativePlatformRemoteLogger()) {
            return;
        }
        Behavor behavor = getBehavor();
        behavor.setUserCaseID("UC-MRTC-C03");
        behavor.setSeedID("WSSBuildLink");
        behavor.setParam1(EMPTY_RESULT);
        behavor.setParam2(EMPTY_VALUE);
        behavor.setParam3(EMPTY_VALUE);
        behavor.addExtParam("wss_link_result", info.wssLinkResult + EMPTY_VALUE);
        behavor.addExtParam("wss_link_result_msg", info.wssLinkResultMsg);
        behavor.addExtParam("wss_link_type", info.wssLinkType + EMPTY_VALUE);
        behavor.addExtParam("wss_link_time", info.wssLinkTime);
        // mrtc_uid goes only into the native event; the cross-platform map above does not carry
        // it.
        behavor.addExtParam("mrtc_uid", info.mrtcUid);
        doBehavor(behavor);
    }

    private void reportMRTCCallEstablishStatusInfo(MRTCCallEstablishStatusInfo info) {
        Log.D(TAG, "reportMRTCCallEstablishStatusInfo " + info);
        if (RTCCSRemoteLoggerAdapter.useCrossPlatformRemoteLogger()) {
            Map map = new HashMap<>();
            map.put("bizName", info.bizName + EMPTY_VALUE);
            map.put("subbiz", info.subbiz + EMPTY_VALUE);
            map.put("result", info.status + EMPTY_VALUE);
            map.put("hasInitiateSubscribe", info.hasInitiateSubscribe + EMPTY_VALUE);
            // -102 identifies a call-establish status report; the same four fields are repeated
            // below for the native event.
            RTCCSRemoteLoggerAdapter.remoteLog(-102, map);
        }
        if (!RTCCSRemoteLoggerAdapter.useNativePlatformRemoteLogger()) {
            return;
        }
        Behavor behavor = getBehavor();
        behavor.setUserCaseID("UC-MRTC-C04");
        behavor.setSeedID("MRTCCallEstablishStatus");
        behavor.setParam1(EMPTY_RESULT);
        behavor.setParam2(EMPTY_VALUE);
        behavor.setParam3(EMPTY_VALUE);
        behavor.addExtParam("bizName", info.bizName + EMPTY_VALUE);
        behavor.addExtParam("subbiz", info.subbiz + EMPTY_VALUE);
        behavor.addExtParam("result", info.status + EMPTY_VALUE);
        behavor.addExtParam("hasInitiateSubscribe", info.hasInitiateSubscribe + EMPTY_VALUE);
        doBehavor(behavor);
    }

    /**
     * Returns a fresh Behavor for each call, with the common app ID, behaviour pro and logger
     * level 2; callers then set the use case, seed and params.
     */
    private Behavor getBehavor() {
        Behavor behavor = new Behavor();
        behavor.setAppID(BIZ_PRO);
        behavor.setBehaviourPro("APMultiMedia");
        behavor.setLoggerLevel(2);
        return behavor;
    }

    private void doBehavor(Behavor behavor) {
        // needReport is read at send time, so setNeedReport affects every event sent after it is
        // called.
        if (needReport) {
            LoggerFactory.getMpaasLogger().behavior(behavor, BizType.AP_MULTIMEDIA, null);
        }
        // The whole event is serialized with fastjson and logged at info level, even when
        // needReport is false.
        Log.I(TAG, JSON.toJSONString(behavor));
    }
}
