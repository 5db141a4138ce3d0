/*
 * Abstract base for a signaling transport. Subclasses implement the connection lifecycle (connect,
 * disconnect, close, canSendMessage) and one method for each outgoing request. This class holds
 * the shared server address, the in-room flag and the SignalReceiver. Each request method has a
 * similarly named receive method on SignalReceiver, and only subscribe and customRequest return a
 * value. The receiver field is null until setSignalReceiver is called.
 */
package com.alipay.mobile.artvc.transfer;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.artvc.dragonfly.transfer.DeviceHeartbeatReq;
import com.alipay.mobile.artvc.dragonfly.transfer.DeviceRegisterReq;
import com.alipay.mobile.artvc.dragonfly.transfer.OnlineDevicesReq;
import com.alipay.mobile.artvc.dragonfly.transfer.RoomCodeReq;
import com.alipay.mobile.artvc.dragonfly.transfer.RoomInfoReq;
import com.alipay.mobile.artvc.log.Log;
import com.alipay.mobile.artvc.params.CreateRoomReqInfo;
import com.alipay.mobile.artvc.params.EventReportReqInfo;
import com.alipay.mobile.artvc.params.HeartbeatReqInfo;
import com.alipay.mobile.artvc.params.InviteReqInfo;
import com.alipay.mobile.artvc.params.JoinRoomReqInfo;
import com.alipay.mobile.artvc.params.LeaveRoomReqInfo;
import com.alipay.mobile.artvc.params.Msg4SendReqInfo;
import com.alipay.mobile.artvc.params.P2PInfo;
import com.alipay.mobile.artvc.params.PublishReqInfo;
import com.alipay.mobile.artvc.params.QualityReportReqInfo;
import com.alipay.mobile.artvc.params.ReplyOfInviteReqInfo;
import com.alipay.mobile.artvc.params.SubscribeReqInfo;
import com.alipay.mobile.artvc.params.TimeReportReqInfo;
import com.alipay.mobile.artvc.params.UnpublishReqInfo;
import com.alipay.mobile.artvc.params.UnsubscribeReqInfo;
import com.alipay.mobile.artvc.report.ReportManager;

public abstract class SignalSender {
    /**
     * No setter exists here; being protected, it can be assigned by subclasses or same-package
     * code.
     */
    protected String inputServerAddr;
    protected SignalReceiver signalReceiver;
    /**
     * Starts false and changes only through setInRoom; nothing in this class reads it.
     */
    protected boolean isInRoom = false;
    /**
     * Static and non-final, so all subclasses share it, and it holds "SignalSender" unless
     * reassigned.
     */
    protected static String TAG = SignalSender.class.getSimpleName();

    public SignalSender() {

    }

    public String getInputServerAddr() {
        return inputServerAddr;
    }

    public abstract void connect();

    public abstract void disconnect();

    public abstract void close();

    public abstract boolean canSendMessage();

    public abstract void setReportManager(ReportManager reportManager);

    public void setInRoom(boolean isInRoom) {
        this.isInRoom = isInRoom;
    }

    /**
     * Replaces any earlier receiver without a null check, after logging the new value.
     */
    public void setSignalReceiver(SignalReceiver signalReceiver) {
        Log.I(TAG, "setSignalReceiver receiver=" + signalReceiver);
        this.signalReceiver = signalReceiver;
    }

    public abstract void createRoom(CreateRoomReqInfo reqInfo);

    public abstract void joinRoom(JoinRoomReqInfo reqInfo);

    public abstract void leaveRoom(LeaveRoomReqInfo reqInfo);

    public abstract void publish(PublishReqInfo reqInfo);

    /**
     * Returns a long, unlike the other room requests.
     */
    public abstract long subscribe(SubscribeReqInfo reqInfo);

    public abstract void heartbeat(HeartbeatReqInfo reqInfo);

    public abstract void transferP2PInfo(P2PInfo p2PInfo);

    public abstract void unpublish(UnpublishReqInfo reqInfo);

    public abstract void unsubscribe(UnsubscribeReqInfo reqInfo);

    public abstract void invite(InviteReqInfo reqInfo);//邀请

    public abstract void replayOfInvite(ReplyOfInviteReqInfo reqInfo);//被邀请者回复邀请者

    public abstract void sendMessage(Msg4SendReqInfo sendMsg); //房间内发送消息

    public abstract void eventReport(EventReportReqInfo evenReportInfo);//事件上报

    public abstract void qualityStatistic(QualityReportReqInfo qualityReportReqInfo);

    public abstract void timeStatistic(TimeReportReqInfo timeStatisticReportReqInfo);

    /*dragonfly*/
    public abstract void deviceRegister(DeviceRegisterReq req);

    public abstract void deviceHeartbeat(DeviceHeartbeatReq req);

    public abstract void getOnlineDevices(OnlineDevicesReq req);

    public abstract void getRoomCode(RoomCodeReq req);

    public abstract void getRoomInfo(RoomInfoReq req);

    /**
     * Sends any opcmd with a JSON body for a room uid and returns a long; recvCustomRawResp
     * receives a long requestId together with the opcmd.
     */
    public abstract long customRequest(int opcmd, String roomUid, JSONObject obj);
}
