/*
 * Callback interface an RTC client reports to, covering room entry and exit, publish and subscribe
 * results and notifications, participant changes, recording, errors and general events, messages,
 * invites, statistics, snapshots, and first-frame or stop events for camera, remote and
 * custom-published video. It only declares methods, so an implementor must supply every one, and
 * it says nothing about which thread calls them. Remote streams are identified by FeedInfo, and
 * rendering surfaces are passed as ARTVCView.
 */
package com.alipay.mobile.artvc.client;

import android.graphics.Bitmap;
import android.os.Bundle;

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

public interface AlipayRtcClientEventListener {
    /**
     * 用于调节视频带宽分配
     */
    void onBandwidthImportanceChangeNotify(boolean important, double score,  FeedInfo feedInfo);

    /**
     * 进房间回调函数
     */
    void onEnterRoom(int errCode);

    /**
     * 离开房间回调函数
     */
    void onLeaveRoom(int errCode);


    /**
     * 主推事件
     */
    void onPublishEvent(PublishConfig config, PublishEventCode redirectRet, String redirectErr, FeedInfo feedInfo);

    /**
     * 取消主推事件
     */
    void onUnpublishEvent(UnpublishConfig config, PublishEventCode redirectRet, String redirectErr);

    /**
     * 订阅事件
     *
     * @param videoView   当前订阅的渲染控件
     */
    void onSubscribeEvent(FeedInfo info, SubscribeEventCode redirectRet, String level, ARTVCView videoView);

    /**
     * 取消订阅事件
     */
    void onUnsubscribeEvent(FeedInfo info, SubscribeEventCode redirectRet, String level);

    /**
     * Reports the outcome of an invite to inviteUid as a numeric result plus an accompanying data
     * string.
     */
    void onInviteResponse(String inviteUid, int ret, String data);

    /**
     * Same result-and-data shape as onInviteResponse, but for a reply concerning inviteUid.
     */
    void onReplyResponse(String inviteUid, int ret, String data);

    /**
     * 取消所有subscribe
     */
    void onUnsubscribeWithHandlerEvent(ArrayList<UnsubscribeFinishListener> subscribeFinishListeners);

    /**
     * 推流回调
     */
    void onPublishNotify(FeedInfo feedInfo);

    /**
     * 取消推流
     */
    void onUnpublishNotify(FeedInfo feedInfo);

    /**
     * 订阅远程流回调
     */
    void onSubscribeNotify(FeedInfo feedInfo, String anchorId);

    /**
     * Unlike onSubscribeNotify, which carries an anchor id, this carries a uid alongside the feed.
     */
    void onUnsubscribeNotify(FeedInfo feedInfo, String uid);

    /**
     * 远程参与者进房
     */
    void onParticipantsEnter(List<ParticipantInfo> participants);

    /**
     * 远程参与者离开
     */
    void onParticipantsLeave(List<ParticipantLeaveInfo> participants);

    /**
     * 录制完成且合并好的视频文件地址
     */
    void onRecordFinished(String recordPath);

    /**
     * 录制中的状态信息，比如错误、进度、通知用户的等等信息
     */
    void onRecordInfo(String recordInfo);

    /**
     * 错误回调函数
     *
     * @param extras 错误响应附带的参数，随着不同的错误会有不同
     */
    void onError(int errCode, String errDescription, Bundle extras);

    /**
     * 常规事件的回调
     *
     * @param desc 事件描述
     * @param extras 事件附带的参数
     */
    void onCommonEvent(int eventCode, String desc, Bundle extras);

    /**
     * sendMsg
     */
    void onMsgSend(int errCode, String errMsg, long timeMs);

    /**
     * receiveMsg
     */
    void onMsgReceive(Msg4Receive msg);

    /**
     * 房间信息回调
     */
    void onRoomInfo(RoomInfo webInfo);

    /**
     * 用于给上报前置参数
     */
    void onRoomCode(String reportRoomParams);

    /***
     * 当前房间在线用户名单
     * @param participantIds 房间在线用户ids
     */
    void onCurrentOnlineUsers(List<String> participantIds);
    /**
     * 截图回调 支持远端流截图
     * @param feedInfo 如果传入feedInfo表示远端截图，否则本地截图
     */
    void onSnapShotComplete(Bitmap bitmap, FeedInfo feedInfo);

    /***
     * 专门用于debug主链路在线上的监控统计
     * @param statisticInfo 上行首帧、收首帧、音视频QoE、流质量数据打点
     * @param feedInfo 流ID
     */
    void onStatisticDebugInfo(StatisticInfoForDebug statisticInfo, FeedInfo feedInfo);

    /**
     * 实时流质量统计数据
     * @param statisticInfo 实时流质量统计
     * @param feedInfo 流ID
     */
    void onRealTimeStatisticInfo(RealTimeStatisticReport statisticInfo, FeedInfo feedInfo);

    /**************************视频帧回调*************************************/
    /**
     * 首帧回调
     */
    void onCameraPreviewFirstFrame();

    /**
     * First frame for a remote feed, delivered with the view it renders into; the camera
     * counterpart takes no arguments.
     */
    void onRemoteViewFirstFrame(FeedInfo feedInfo, ARTVCView videoView);

    /**
     * Hands the implementor the ARTVCView used for the local camera preview.
     */
    void onCameraPreviewInfo(ARTVCView videoView);

    /**
     * Camera counterpart of onRemoteViewStop, with no feed or view attached.
     */
    void onCameraPreviewStop();

    /**
     * Carries both the feed and its view so the implementor can tell which remote view stopped.
     */
    void onRemoteViewStop(FeedInfo feedInfo, ARTVCView videoView);
    ///////////////////////////////////自定义推流回调//////////////////////////////////////////

    void onCustomPublishPreviewFirstFrame(PublishVideoSource publishVideoSource);

    /**
     * Custom-source variants that mirror the camera preview events, keyed by PublishVideoSource so
     * several sources can be told apart.
     */
    void onCustomPublishPreviewInfo(PublishVideoSource publishVideoSource, ARTVCView videoView);

    void onCustomPublishPreviewStop(PublishVideoSource publishVideoSource);

    /**
     * Incoming invite, described by InviteInfo.
     */
    void onInviteNotify(InviteInfo inviteInfo);

    /**
     * This callback and onReplyOfInviteNotiry both receive a ReplyOfInviteInfo.
     */
    void onInviteReply(ReplyOfInviteInfo inviteInfo);

    void onReplyOfInviteNotiry(ReplyOfInviteInfo replyOfInviteInfo);
}
