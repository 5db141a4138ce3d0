/*
 * Callback contract for incoming signaling traffic: replies to requests made through SignalSender
 * and notifications pushed by the server. An implementation is handed to
 * SignalSender.setSignalReceiver. Reply-style methods pair by name with a SignalSender request,
 * while the Notify methods follow the push codes named in Opcmds. onError receives an int code and
 * a message.
 */
package com.alipay.mobile.artvc.transfer;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.artvc.dragonfly.transfer.DeviceHeartbeatResp;
import com.alipay.mobile.artvc.dragonfly.transfer.DeviceRegisterResp;
import com.alipay.mobile.artvc.dragonfly.transfer.EventReportResp;
import com.alipay.mobile.artvc.dragonfly.transfer.OnlineDevicesResp;
import com.alipay.mobile.artvc.dragonfly.transfer.RoomCodeResp;
import com.alipay.mobile.artvc.dragonfly.transfer.RoomInfoResp;
import com.alipay.mobile.artvc.params.BaseResponseInfo;
import com.alipay.mobile.artvc.params.BaseStreamResponseInfo;
import com.alipay.mobile.artvc.params.CreateRoomRespInfo;
import com.alipay.mobile.artvc.params.FeedInfo;
import com.alipay.mobile.artvc.params.InviteNotifyInfo;
import com.alipay.mobile.artvc.params.JoinRoomRespInfo;
import com.alipay.mobile.artvc.params.Msg4Receive;
import com.alipay.mobile.artvc.params.P2PInfo;
import com.alipay.mobile.artvc.params.ParticipantInfo;
import com.alipay.mobile.artvc.params.PublishRespInfo;
import com.alipay.mobile.artvc.params.ReplyOfInviteNotifyInfo;
import com.alipay.mobile.artvc.params.SubscribeRespInfo;
import com.alipay.mobile.artvc.params.UserEventReportNotifyInfo;

import java.util.List;

public interface SignalReceiver {

    void recvCreateRoomReply(CreateRoomRespInfo respInfo);

    void recvJoinRoomReply(JoinRoomRespInfo respInfo);

    /**
     * Carries the room uid, a version number and the leaver's int id, not a parsed info object.
     */
    void recvLeaveRoomParticipantNotify(String roomUid, int version, int leaverId);

    void recvLeaveRoomReply(BaseResponseInfo respInfo);

    void recvPublishReply(PublishRespInfo respInfo);

    void recvSubscribeReply(SubscribeRespInfo respInfo);

    void recvHeartbeatReply(BaseResponseInfo respInfo);

    void recvTransferP2PInfoReply(BaseStreamResponseInfo respInfo);

    void recvUnpublishReply(BaseStreamResponseInfo respInfo);

    void recvUnsubscribeReply(BaseStreamResponseInfo respInfo);

    void recvNewPublisherNotify(FeedInfo feedInfo);

    /**
     * op comes as a raw string together with a version number; recvCancelSubscribeNotify takes the
     * same three arguments.
     */
    void recvNewSubscriberNotify(String op, int version, FeedInfo feedInfo);

    /**
     * Identifies the newcomer by a string uniqueId, whereas the leave notification uses an int id.
     */
    void recvNewParticipantNotify(String roomUid, int version, String uniqueId);

    void recvParticipantsInfoNotify(List<ParticipantInfo> participantInfo);//收到房间内所有用户消息

    void recvMsgNotify(Msg4Receive receiveMeg);//收到房间内消息，包含自己发的或者别人发的

    /**
     * serverId is passed alongside the generic response.
     */
    void recvMsgSendReply(BaseResponseInfo respInfo, long serverId);//房间内消息回复，发送者自己收

    void recvP2PInfoNotify(P2PInfo p2PInfo);

    /**
     * instid is passed alongside the generic response; recvReplyOfInviteReply has the same shape.
     */
    void recvInviteReply(BaseResponseInfo respInfo, String instid);//发邀请给某用户的回复

    void recvInviteNotify(InviteNotifyInfo respInfo);//收到邀请通知

    void recvReplyOfInviteReply(BaseResponseInfo respInfo, String instid);//用户对邀请的回复的发送结果

    void recvReplyOfInviteNotify(ReplyOfInviteNotifyInfo infoMsgInfo);//对邀请的回复 通知

    void recvCancelPublisherNotify(FeedInfo feedInfo);//取消推流通知

    void recvCancelSubscribeNotify(String op, int version, FeedInfo feedInfo);//取消拉流通知

    void recvRecordFinishNotify(String instid);//录制完成通知

    void recvOnlineDevices(OnlineDevicesResp resp);

    void recvDeviceRegisterReply(DeviceRegisterResp resp);

    void recvDeviceHeartbeatReply(DeviceHeartbeatResp resp);

    void recvEventReoprtReply(EventReportResp resp);

    void recvRoomCode(RoomCodeResp resp);

    void recvRoomInfo(RoomInfoResp resp);

    void recvUserEventReportNotify(UserEventReportNotifyInfo userEventReportNotifyInfo);//用户事件上报通知

    void recvQualityStatisticReply(BaseStreamResponseInfo respInfo);//质量统计上报的回复

    void recvTimeStatisticReply(BaseStreamResponseInfo respInfo);//耗时统计上报的回复

    /**
     * Receives the opcmd and the raw JSON content instead of a typed object; requestId is a long,
     * the same type that SignalSender.customRequest returns.
     */
    void recvCustomRawResp(long requestId, int opcmd, JSONObject contentObj);//自定义请求的回复

    /**
     * 错误上报
     */
    void onError(int code, String msg);

}
