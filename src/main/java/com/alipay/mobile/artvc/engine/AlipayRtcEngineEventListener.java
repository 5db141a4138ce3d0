/*
 * Defines the callback contract between an RTC engine and the app: a subclass must implement
 * onError and may override any other event. Stream events come in publish/unpublish and
 * subscribe/unsubscribe pairs, each as an event method with a result code and a Notify method
 * without one. The class holds no fields, so no state is kept between callbacks.
 */
package com.alipay.mobile.artvc.engine;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.alipay.mobile.artvc.client.ARTVCView;
import com.alipay.mobile.artvc.constants.PublishEventCode;
import com.alipay.mobile.artvc.constants.SubscribeEventCode;
import com.alipay.mobile.artvc.params.FeedInfo;
import com.alipay.mobile.artvc.params.ParticipantInfo;
import com.alipay.mobile.artvc.params.ParticipantLeaveInfo;
import com.alipay.mobile.artvc.params.PublishConfig;
import com.alipay.mobile.artvc.params.ReplyOfInviteInfo;
import com.alipay.mobile.artvc.params.RoomInfo;
import com.alipay.mobile.artvc.params.UnpublishConfig;
import com.alipay.mobile.artvc.statistic.RealTimeStatisticReport;
import com.alipay.mobile.artvc.statistic.StatisticInfoForDebug;

import java.util.List;

/**
 * Room, stream, device and quality events, delivered on the handler given to
 * setRtcListenerAndHandler. Only onError is abstract; every other event is an empty default.
 */
public abstract class AlipayRtcEngineEventListener {

    /**
     * Abstract so every concrete listener must handle errors; extra carries any detail beyond the
     * code and message.
     */
    public abstract void onError(int errorCode, String errorMessage, Bundle extra);

    /**
     * Catch-all event with a code, a reason and a userInfo Bundle; like every method below, it
     * does nothing unless overridden.
     */
    public void onCommonEvent(int code, String reason, Bundle userInfo) {
    }

    public void onRoomInfo(RoomInfo roomInfo) {
    }

    public void onEnterRoom(int result) {
    }

    public void onLeaveRoom(int result) {
    }

    public void onRecordInfo(String recordId) {
    }

    public void onRecordFinished(String recordId) {
    }

    public void onInviteReply(ReplyOfInviteInfo replyOfInviteInfo) {
    }

    public void onCameraPreviewInfo(ARTVCView cameraPreviewView) {
    }

    public void onCameraPreviewFirstFrame() {
    }

    public void onCameraPreviewStop() {
    }

    /**
     * Publish result, giving a PublishEventCode and message for the given PublishConfig together
     * with the stream's FeedInfo.
     */
    public void onPublishEvent(PublishConfig publishConfig, PublishEventCode eventCode, String message, FeedInfo feedInfo) {
    }

    public void onUnpublishEvent(UnpublishConfig unpublishConfig, PublishEventCode eventCode, String message) {
    }

    /**
     * Subscribe result for a feed, passing the ARTVCView for it alongside the SubscribeEventCode
     * and message.
     */
    public void onSubscribeEvent(FeedInfo feedInfo, SubscribeEventCode code, String message, ARTVCView remoteView) {
    }

    public void onUnsubscribeEvent(FeedInfo feedInfo, SubscribeEventCode code, String message) {
    }

    public void onParticipantsEnter(List<ParticipantInfo> participantInfoList) {
    }

    public void onParticipantsLeave(List<ParticipantLeaveInfo> participantLeaveInfoList) {
    }

    public void onPublishNotify(FeedInfo feedInfo) {
    }

    public void onUnpublishNotify(FeedInfo feedInfo) {
    }

    public void onSubscribeNotify(FeedInfo publisherInfo, String subscriber) {
    }

    public void onUnsubscribeNotify(FeedInfo publisherInfo, String subscriber) {
    }

    public void onRemoteViewFirstFrame(FeedInfo feedInfo, ARTVCView remoteView) {
    }

    public void onRemoteViewStop(FeedInfo feedInfo, ARTVCView remoteView) {
    }

    public void onCurrentNetworkType(int type) {
    }

    /*** 语音通讯模式 扬声器或耳机 ***/
    public void onCurrentAudioPlayoutMode(int mode) {
    }

    /**
     * Bandwidth change for a feed: isLow flags the low case and bandwidth carries the figure as a
     * double.
     */
    public void onBandwidthImportanceChangeNotify(boolean isLow, double bandwidth, FeedInfo feedInfo) {
    }

    public void onSnapShotComplete(Bitmap bitmap, FeedInfo feedInfo) {
    }

    /**
     * One of two statistics callbacks: this one delivers a StatisticInfoForDebug and the next a
     * RealTimeStatisticReport, each tied to a FeedInfo.
     */
    public void onStatisticDebugInfo(StatisticInfoForDebug statisticInfo, FeedInfo feedInfo) {
    }

    public void onRealTimeStatisticInfo(RealTimeStatisticReport realTimeStatisticReport, FeedInfo feedInfo) {
    }
}
