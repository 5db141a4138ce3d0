/*
 * Receives manager-layer room events: entering and leaving rooms, publish and subscribe
 * lifecycles, invitations and replies, messages, participants, preview and remote first-frame/stop
 * pairs, snapshots, recording and statistics. onError is the only abstract method, so every
 * subclass must handle errors. Every other callback has an empty body and can be overridden
 * selectively. The class holds no state; it only declares the notifications a caller may deliver.
 */
package com.alipay.mobile.artvc.manager;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.alipay.mobile.artvc.client.ARTVCView;
import com.alipay.mobile.artvc.client.UnsubscribeFinishListener;
import com.alipay.mobile.artvc.constants.PublishEventCode;
import com.alipay.mobile.artvc.constants.PublishVideoSource;
import com.alipay.mobile.artvc.constants.SubscribeEventCode;
import com.alipay.mobile.artvc.params.FeedInfo;
import com.alipay.mobile.artvc.params.InviteInfo;
import com.alipay.mobile.artvc.params.Msg4Receive;
import com.alipay.mobile.artvc.params.ParticipantInfo;
import com.alipay.mobile.artvc.params.ParticipantLeaveInfo;
import com.alipay.mobile.artvc.params.PublishConfig;
import com.alipay.mobile.artvc.params.ReplyOfInviteInfo;
import com.alipay.mobile.artvc.params.RoomInfo;
import com.alipay.mobile.artvc.params.UnpublishConfig;
import com.alipay.mobile.artvc.statistic.RealTimeStatisticReport;
import com.alipay.mobile.artvc.statistic.StatisticInfoForDebug;

import java.util.ArrayList;
import java.util.List;

public abstract class ARTVCEventListener {

    public void onCommonEvent(int code, String reason, Bundle userInfo) {

    }

    public void onRoomCode(String roomCode) {
    }

    public void onRoomInfo(RoomInfo roomInfo) {
    }

    public void onCurrentOnlineUsers(List<String> participants) {
    }

    public void onPublishNotify(FeedInfo feedInfo) {
    }

    public void onUnpublishNotify(FeedInfo feedInfo) {
    }

    public void onRecordInfo(String recordingId) {
    }
    /*** 语音通讯模式 扬声器或耳机 ***/
    public void onCurrentAudioPlayoutMode(int mode) {
    }

    /**
     * These notify methods carry FeedInfo plus a free-text reason, while onSubscribeEvent and
     * onUnsubscribeEvent carry a SubscribeEventCode and message.
     */
    public void onSubscribeNotify(FeedInfo feedInfo, String reason) {
    }

    public void onUnsubscribeNotify(FeedInfo feedInfo, String reason) {
    }

    public void onInviteNotify(InviteInfo inviteInfo) {
    }

    public void onMsgReceive(Msg4Receive msg) {
    }

    public void onReplyOfInviteNotiry(ReplyOfInviteInfo replyOfInviteInfo) {
    }

    public void onLeaveRoom(int result) {
    }

    public void onEnterRoom(int result) {
    }

    /**
     * Publish outcome: the PublishConfig used, a PublishEventCode, a message and the FeedInfo of
     * the stream.
     */
    public void onPublishEvent(PublishConfig publishConfig, PublishEventCode eventCode, String message, FeedInfo feedInfo) {
    }

    /**
     * Unpublish outcome carries the UnpublishConfig, the event code and a message, but no
     * FeedInfo.
     */
    public void onUnpublishEvent(UnpublishConfig unpublishConfig, PublishEventCode eventCode, String message) {
    }

    public void onUnsubscribeEvent(FeedInfo feedInfo, SubscribeEventCode code, String message) {
    }

    /**
     * Subscribe outcome also carries the remote ARTVCView along with the code and message.
     */
    public void onSubscribeEvent(FeedInfo feedInfo, SubscribeEventCode code, String message, ARTVCView remoteView) {
    }

    /**
     * Hands over the collected UnsubscribeFinishListener objects as one list.
     */
    public void onUnsubscribeWithHandlerEvent(ArrayList<UnsubscribeFinishListener> unsubscribeFinishListeners) {
    }

    /**
     * The only abstract callback; extra is a Bundle of additional details about the error.
     */
    public abstract void onError(int errorCode, String errorMessage, Bundle extra);

    public void onCurrentNetworkType(int type) {
    }

    public void onParticipantsEnter(List<ParticipantInfo> participantInfoList) {
    }

    public void onParticipantsLeave(List<ParticipantLeaveInfo> participantLeaveInfoList) {
    }

    public void onInviteReply(ReplyOfInviteInfo replyOfInviteInfo) {
    }

    public void onInviteResponse(String userId, int result, String reason) {
    }

    public void onMsgSend(int result, String message, long timestamp) {
    }

    public void onReplyResponse(String replyId, int result, String reason) {
    }

    /**
     * Custom publish, camera preview and remote view each have a first-frame and a stop callback;
     * the custom ones name their PublishVideoSource.
     */
    public void onCustomPublishPreviewFirstFrame(PublishVideoSource source) {

    }

    public void onCustomPublishPreviewStop(PublishVideoSource source) {

    }

    public void onCameraPreviewFirstFrame() {

    }

    public void onCameraPreviewStop() {

    }
    public void onRemoteViewFirstFrame(FeedInfo feedInfo, ARTVCView remoteView) {

    }

    public void onRemoteViewStop(FeedInfo feedInfo, ARTVCView remoteView) {

    }

    /**
     * The snapshot Bitmap comes with the FeedInfo it was taken from.
     */
    public void onSnapShotComplete(Bitmap bitmap, FeedInfo info) {
    }

    public void onRecordFinished(String uploadMp4DownloadUrl) {
    }
    public void onCustomPublishPreviewInfo(PublishVideoSource source, ARTVCView previewView) {

    }

    /**
     * Gives a feed's importance flag together with its numeric importance.
     */
    public void onBandwidthImportanceChangeNotify(boolean beImportant, double importance, FeedInfo info) {

    }

    /**
     * Debug statistics and real-time reports both come per FeedInfo.
     */
    public void onStatisticDebugInfo(StatisticInfoForDebug statisticInfo, FeedInfo info) {

    }

    public void onRealTimeStatisticInfo(RealTimeStatisticReport realTimeStatisticReport, FeedInfo feedInfo) {
    }

    public void onCameraPreviewInfo(ARTVCView cameraPreviewView) {
    }
}
