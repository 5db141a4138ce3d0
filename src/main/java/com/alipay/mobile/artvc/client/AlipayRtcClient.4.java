/*
 * Runs the client side of a real-time audio/video room: creating, joining, inviting, replying to
 * invites, leaving, device registration and room-code lookup. Each request method checks the
 * room-state guards, prepares the peer connection factory and engine config, and records report
 * fields. It then hands a request object to the signal sender and arms a timeout; results come
 * back later through the event listener. The in-room flag, isOnTheWayRoom, roomParameters and the
 * four stream handler lists are shared between calls and are torn down together by leaveRoomInner.
 * joinCode reuses the biz name, sub-biz and uid that doRegister stores.
 */
package com.alipay.mobile.artvc.client;
import android.Manifest;
import android.os.Build;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.artvc.constants.PublishVideoSource;
import com.alipay.mobile.artvc.constants.ReportEventEnum;
import com.alipay.mobile.artvc.crossplatform.api.RTCCSEngine;
import com.alipay.mobile.artvc.dragonfly.transfer.DeviceRegisterReq;
import com.alipay.mobile.artvc.dragonfly.transfer.RoomInfoReq;
import com.alipay.mobile.artvc.e2ee.E2EEManager;
import com.alipay.mobile.artvc.e2ee.RTCE2EEManagerAdapter;
import com.alipay.mobile.artvc.log.Log;
import com.alipay.mobile.artvc.params.CreateRoomParams;
import com.alipay.mobile.artvc.params.CreateRoomReqInfo;
import com.alipay.mobile.artvc.params.InviteParams;
import com.alipay.mobile.artvc.params.InviteReqInfo;
import com.alipay.mobile.artvc.params.JoinRoomParams;
import com.alipay.mobile.artvc.params.JoinRoomReqInfo;
import com.alipay.mobile.artvc.params.LeaveRoomReqInfo;
import com.alipay.mobile.artvc.params.ReplyOfInviteParam;
import com.alipay.mobile.artvc.params.ReplyOfInviteReqInfo;
import com.alipay.mobile.artvc.plugin.MindalgoPluginFactory;
import com.alipay.mobile.artvc.statistic.global.StatsGlobalReportManager;
import com.alipay.mobile.artvc.transfer.SignalSender;
import com.alipay.mobile.artvc.utilities.AppCommonUtility;
import com.alipay.mobile.artvc.utilities.HandlerWrapper;
import com.alipay.mobile.artvc.utils.InfoManager;
import java.util.ArrayList;
import java.util.List;
import org.elsavia.PeerConnectionFactory;

public class AlipayRtcClient {

    /**
     * Set to true once createRoom or joinRoom passes its guards, so a second create or join is
     * rejected with -115; only leaveRoomInner sets it back to false.
     */
    private boolean                          isOnTheWayRoom          = false;

    /**
     * Set to true by doRegister; no code here reads it.
     */
    private boolean                          needRoomCode;
    /**
     * Sent as the token in joinCode's room-info request; nothing here assigns it.
     */
    private String                           deviceToken;
    private String                           bizName;
    private String                           subBiz;
    private String                           uid;
    private String                           sign;

    /**
     * Rebuilt on every create or join. createRoom builds it inside the deferred runnable, so it
     * exists only once the create request has actually been sent.
     */
    private RoomReportInfo                   roomReportInfo;
    /**
     * When true at leave time, leaveRoomInner sends one MINDALGO_EVENT report and clears the flag,
     * so the report goes out at most once per leave.
     */
    private boolean                          mindalgoNoError         = false;
    private HandlerWrapper                   handler;
    /**
     * Created lazily by create or join when null. After a leave it is left alive, and a
     * forced-release task is scheduled 60 s later.
     */
    private PeerConnectionFactory            factory;

    /**
     * Volatile because invite and leave read it and the write may come from another thread; it is
     * sent as the session id of invite and leave requests.
     */
    private volatile String                  currentSessionId;

    /**
     * Each of the four lists is guarded by synchronizing on the list itself. On leave, subscribe
     * and publish entries have their resources released, while unsubscribe and unpublish entries
     * are only cleared.
     */
    private final List<StreamHandlerInfo>    subscriberStreamHandlerInfos = new ArrayList<StreamHandlerInfo>();
    private final List<StreamHandlerInfo>    unsubscribeStreamHandlerInfos= new ArrayList<StreamHandlerInfo>();
    private final List<StreamHandlerInfo>    publishStreamHandlerInfos    = new ArrayList<StreamHandlerInfo>();
    private final List<StreamHandlerInfo>    unpublishStreamHandlerInfos  = new ArrayList<StreamHandlerInfo>();
    /**
     * Released and set to null during leave.
     */
    StreamHandlerInfo                        cameraPreviewHandlerInfo     = null;

    private AlipayRtcClientEventListener     eventListener           = null;
    /**
     * invite reads roomId from here. Only joinRoom sets roomId and token; createRoom sets just the
     * biz fields and uid.
     */
    private RoomParameters                   roomParameters          = new RoomParameters();//带入业务create或join中的部分参数
    private SignalSender                     signalSender;                                 //signalsender发送信令消息；
    /**
     * Left non-null only when a permission request makes createRoom return early; otherwise it is
     * run inline and set to null at once.
     */
    private Runnable                         createOrJoinRoomRunnable;                     //createroom时若需申请权限，该runnable等待权限申请结果后触发；

    private EncoderNegotiator                encoderNegotiator;

    private boolean                          photoStatePermissionRequestSuspended;         //权限申请状态;

    MindalgoPluginFactory                    mindalgoPluginFactory       = null;
    /**
     * Removed on leave so no heartbeat outlives the room.
     */
    private HandlerWrapper.HandlerWrapperRunnable heartbeatRunnable;
    private HandlerWrapper.HandlerWrapperRunnable getVolumeRunnable      = null;
    private RTCCSEngine                      csEngine                    = null;

    /**
     * reportEventEnable is true when neither auto-publish nor auto-subscribe is on, or when the
     * data-channel video source flag is set. Otherwise it is false, and hasBeenPub or hasBeenSub
     * is preset to true for any side that is not automatic.
     */
    private boolean                            reportEventEnable         = false;
    private boolean                            hasBeenPub                = false;
    private boolean                            hasBeenSub                = false;

        /**
         * A snapshot of one invite, handed to sendInviteTimeoutMsg. hasResponse starts false.
         */
        private class InviteTimeoutParams {
        public String roomId;
        public String invitee;
        public boolean videoEnable;
        public boolean audioEnable;
        public String inviteTaskId;
        public boolean hasResponse = false;
    }

    /**
     * Starts room creation. It fails fast with -115 when already in a room, when another create or
     * join is in progress, or when params is null, and with -103 when E2EE lacks a key. The create
     * request may be deferred until the phone-state permission result arrives.
     */
    public void createRoom(final CreateRoomParams params) {
        Log.I("AlipayRtcClient", "createRoom");

        if (this.isInRoom()) {
            notifyError(-115, "is in room now, please leave room and try again!");
            return;
        }

        if (isOnTheWayRoom) {
            notifyError(-115, "is creating/joining room, please wait or leaveroom");
            return;
        }
        isOnTheWayRoom = true;

        // Drops timeouts still pending from an earlier attempt so they cannot fire against this
        // one.
        clearAllTimeoutActions();

        StatsGlobalReportManager.getInstance().roomReporter.autoPub = isAutoPublish();
        StatsGlobalReportManager.getInstance().roomReporter.autoSub = isAutoSubscribe();
        // 记录入会
        StatsGlobalReportManager.getInstance().onJoinOrCreateRoom();
        // Example: auto-publish on and auto-subscribe off, without the data-channel flag, gives
        // reportEventEnable false, hasBeenPub false and hasBeenSub true.
        if ((!isAutoPublish() && !isAutoSubscribe())
                || InfoManager.getInstance()
                .getBool(PublishVideoSource.VIDEO_SOURCE_DATACHANNEL + "")) {
            reportEventEnable = true;
        } else {
            reportEventEnable = false;
            hasBeenPub = !isAutoPublish();
            hasBeenSub = !isAutoSubscribe();
        }

        if (params != null) {
            // A null or empty key is rejected only when E2EE is requested; without E2EE the key is
            // ignored.
            if (params.enableE2EE && (params.e2EEIkm == null || params.e2EEIkm.isEmpty())) {
                notifyError(-103, "enableE2EE mode, but E2EEIkm is empty!");
                return;
            }
            // Guarantees a non-null object before the E2EE and codec helpers below receive it.
            if (params.extraInfo == null) {
                params.extraInfo = new JSONObject();
            }

            Log.I("AlipayRtcClient", "pcfactory remove forceRunnable,createRoom");
            // Cancels the forced factory release that leaveRoomInner scheduled, so the factory is
            // not torn down under the new room.
            handler.getHandler().removeCallbacks(forceReleasePcFactory);
            if (factory == null) {
                createPeerConnectionFactory();
            }
            csEngine.initConfig();
            // Paired with the onFinish call that leaveRoomInner makes while still in a room.
            pcfactoryResourceReleaseCompleteListener.Add("createRoom");

            RTCE2EEManagerAdapter.getInstance().processE2EEOfferParams(params.enableE2EE, params.e2EEIkm, params.uid, params.extraInfo);
            // The returned object replaces extraInfo, so the request built next carries the codec
            // offer; moving this after the request is built would send the offer-less object.
            params.extraInfo = encoderNegotiator.putCodecOffer(params.extraInfo);

            final CreateRoomReqInfo reqInfo = new CreateRoomReqInfo();
            reqInfo.uid         = params.uid;
            reqInfo.bizName     = params.bizName;
            reqInfo.subBiz      = params.subBiz;
            reqInfo.signature   = params.signature;
            reqInfo.extra       = params.extraInfo;
            reqInfo.roomType    = params.type;
            reqInfo.appId       = params.appid;
            reqInfo.workspaceId = params.worksapceId;
            roomParameters.bizName = params.bizName;
            roomParameters.subBiz = params.subBiz;
            roomParameters.uid = params.uid;

            // Field trials are set before any request is sent, while the factory and room are
            // being prepared.
            PeerConnectionFactory.initializeFieldTrials(getFieldTrials());
            photoStatePermissionRequestSuspended = false;
            // Holds the actual send so it can run later, after a permission result. It also builds
            // the report with role 0 and engine 0 and starts the reply timer.
            createOrJoinRoomRunnable = new Runnable() {
                @Override
                public void run() {
                    signalSender.createRoom(reqInfo);
                    roomReportInfo = new RoomReportInfo();
                    roomReportInfo.bizName = params.bizName;
                    roomReportInfo.subBiz = params.subBiz;
                    roomReportInfo.uid = params.uid;
                    roomReportInfo.roomType = params.type;
                    roomReportInfo.roomRole = 0;
                    roomReportInfo.roomEngine = 0;
                    roomReportInfo.beginTimestamp = System.currentTimeMillis();
                    sendRoomTimeoutMsg(params.timeout);//启动回调计时
                }
            };

            // On Android M and above, the permission is requested with code 1026 and the method
            // returns, leaving the runnable pending. On older versions, -106 is reported but
            // creation still goes ahead.
            if (!AppCommonUtility.hasPermission(Manifest.permission.READ_PHONE_STATE)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requesetPermission(new String[]{Manifest.permission.READ_PHONE_STATE}, 1026);
                    return;
                }

                notifyError(-106, "no READ_PHONE_STATE permission");
            }

            // Runs now and clears the field so a later permission callback cannot send a second
            // create.
            createOrJoinRoomRunnable.run();
            createOrJoinRoomRunnable = null;

        } else {
            notifyError(-115, "params invalid, params = null!");
        }
    }

    /**
     * Joins an existing room. An in-room state gives -116 here (createRoom uses -115), while a
     * create or join in progress gives -115.
     */
    public void joinRoom(JoinRoomParams params) {
        Log.I("AlipayRtcClient", "joinRoom");

        if (this.isInRoom()) {
            notifyError(-116, "is in room now, please leave room and try again!");
            return;
        }
        if (isOnTheWayRoom) {
            notifyError(-115, "is creating/joining room, please wait or leaveroom");
            return;
        }
        isOnTheWayRoom = true;

        // 记录入会
        StatsGlobalReportManager.getInstance().roomReporter.autoPub = isAutoPublish();
        StatsGlobalReportManager.getInstance().roomReporter.autoSub = isAutoSubscribe();
        StatsGlobalReportManager.getInstance().onJoinOrCreateRoom();
        if ((!isAutoPublish() && !isAutoSubscribe())
                || InfoManager.getInstance()
                .getBool(PublishVideoSource.VIDEO_SOURCE_DATACHANNEL + "")) {
            reportEventEnable = true;
        } else {
            reportEventEnable = false;
            hasBeenPub = !isAutoPublish();
            hasBeenSub = !isAutoSubscribe();
        }

        clearAllTimeoutActions();

        if (params != null) {
            if (params.enableE2EE && (params.e2EEIkm == null || params.e2EEIkm.isEmpty())) {
                notifyError(-103, "enableE2EE mode, but E2EEIkm is empty!");
                return;
            }

            if (params.extraInfo == null) {
                params.extraInfo = new JSONObject();
            }

            Log.I("AlipayRtcClient", "pcfactory remove forceRunnable,joinRoom");
            handler.getHandler().removeCallbacks(forceReleasePcFactory);
            if (factory == null) {
                createPeerConnectionFactory();
            }

            csEngine.initConfig();

            pcfactoryResourceReleaseCompleteListener.Add("joinRoom");

            RTCE2EEManagerAdapter.getInstance().processE2EEOfferParams(params.enableE2EE, params.e2EEIkm, params.uid, params.extraInfo);
            params.extraInfo = encoderNegotiator.putCodecOffer(params.extraInfo);
            JoinRoomReqInfo info = new JoinRoomReqInfo();
            info.uid            = params.uid;
            info.bizName        = params.bizName;
            info.subBiz         = params.subBiz;
            info.roomId         = params.roomId;
            info.rtoken         = params.rtoken;
            info.signature      = params.signature;
            info.extraInfo      = params.extraInfo;
            info.envType        = params.envType;

            // Unlike createRoom, this also stores roomId and token, which invite later reads from
            // roomParameters.
            roomParameters.bizName = params.bizName;
            roomParameters.subBiz = params.subBiz;
            roomParameters.uid = params.uid;
            roomParameters.roomId = params.roomId;
            roomParameters.token = params.rtoken;

            PeerConnectionFactory.initializeFieldTrials(getFieldTrials());

            info.appId          = params.appid;
            info.workspaceId    = params.worksapceId;
            // The join request is sent right away; the permission check below does not hold it
            // back, unlike in createRoom.
            signalSender.joinRoom(info);

            roomReportInfo = new RoomReportInfo();
            roomReportInfo.bizName = params.bizName;
            roomReportInfo.subBiz = params.subBiz;
            roomReportInfo.uid = params.uid;
            roomReportInfo.roomId = params.roomId;
            // A joined room is reported as type 2 with role 1, and its engine is taken from
            // envType.
            roomReportInfo.roomType = 2;
            roomReportInfo.roomRole = 1;
            roomReportInfo.roomEngine = params.envType;
            roomReportInfo.beginTimestamp = System.currentTimeMillis();

            photoStatePermissionRequestSuspended = false;
            // The permission is either requested or reported as -106, but in both cases the
            // timeout below is still armed.
            if (!AppCommonUtility.hasPermission(Manifest.permission.READ_PHONE_STATE)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requesetPermission(new String[]{Manifest.permission.READ_PHONE_STATE}, 1026);
                } else {
                    notifyError(-106, "no READ_PHONE_STATE permission");
                }
            }

            sendRoomTimeoutMsg(params.timeout);

        } else {
            notifyError(-116, "params invalid, params = null!");
        }
    }

    /**
     * Returns the task id taken from a fresh InviteReqInfo, so callers can match it against later
     * onInviteResponse calls. Codes sent to the listener: 1 for null params, 2 when not in a room,
     * 3 when this invitee is already being invited.
     */
    public String invite(InviteParams params) {
        Log.I("AlipayRtcClient", "invite");

        final InviteReqInfo info = new InviteReqInfo();
        String inviteTaskId = info.inviteTaskId;

        if (params != null) {
            if (!isInviteValid(params.inviteeUid)) {
                if (eventListener != null) {
                    eventListener.onInviteResponse(inviteTaskId, 3, "inviting is running, please wait");
                    return inviteTaskId;
                }
            }

            if (!isInRoom()) {
                if (eventListener != null) {
                    eventListener.onInviteResponse(inviteTaskId, 2, "please create room first!");
                    return inviteTaskId;
                }
            }

            info.inviteeUid = params.inviteeUid;
            info.extraInfo = params.extraInfo;
            info.sessionId = currentSessionId;
            info.channelType = params.channelType;
            info.audioEnable = params.audioEnable;
            info.videoEnable = params.videoEnable;

            // Copies the invite details so the timeout handler can report on this invite without
            // the request object.
            InviteTimeoutParams p = new InviteTimeoutParams();
            p.roomId = roomParameters.roomId;
            p.invitee = params.inviteeUid;
            p.videoEnable = params.videoEnable;
            p.audioEnable = params.audioEnable;
            p.inviteTaskId = info.inviteTaskId;
            // The timer is armed before the invite is sent, so even a send that never answers gets
            // a timeout.
            sendInviteTimeoutMsg(params.timeout, p);//启动回调计时

            signalSender.invite(info);
        } else {
            Log.E("AlipayRtcClient", "invite with param == null");
            if (eventListener != null) {
                eventListener.onInviteResponse(inviteTaskId, 1, "param == null");
            }
        }
        return inviteTaskId;
    }

    /**
     * Sends an accept or decline for an invite and arms a timeout keyed by its task id. A task id
     * still being handled gets code 3, and null params get code 1 with a null task id.
     */
    public void replyInvite(ReplyOfInviteParam param) {
        Log.I("AlipayRtcClient", "replyInvite");

        if (null != param) {
            if (!isReplyValid(param.inviteTaskId)) {
                Log.E("AlipayRtcClient", "replyInvite repetition！");
                if (eventListener != null) {
                    eventListener.onReplyResponse(param.inviteTaskId, 3,
                                                  "this inviteTaskId is still running, please try later!");
                }
                return;
            }

            ReplyOfInviteReqInfo info = new ReplyOfInviteReqInfo();
            info.inviterUid     = param.inviterUid;
            info.reply          = param.reply;
            info.roomId         = param.roomId;
            info.bizName        = param.bizName;
            info.subBiz         = param.subBiz;
            info.uid            = param.uid;
            info.extra          = param.bizExtendInfo;
            info.appId          = param.appid;
            info.workspaceId    = param.workspaceId;
            info.inviteTaskId   = param.inviteTaskId;
            info.audioEnable    = param.enableAudio;
            info.videoEnable    = param.enableVideo;
            signalSender.replayOfInvite(info);
            // Armed after sending; the task id links the timeout to the reply.
            sendReplyTimeoutMsg(param.timeout, param.inviteTaskId);
        } else {
            Log.E("AlipayRtcClient", "replyInvite failed, params = null");
            if (eventListener != null) {
                eventListener.onReplyResponse(null, 1, "params invalid, params = null!");
            }
        }
    }

    /**
     * Public entry; all teardown lives in leaveRoomInner.
     */
    public void leaveRoom() {
        leaveRoomInner();
    }

    /**
     * Tears down in a fixed order: reports stats, signals leave while still marked in room, clears
     * flags, releases streams, cancels timeouts, resets E2EE and schedules the factory release.
     * The flags must be cleared after the leave signal, because every isInRoom check before that
     * point relies on the old state.
     */
    private void leaveRoomInner() {
        Log.I("AlipayRtcClient", "leaveRoomInner");

        try {
            if (isInRoom()) {
                reportMrtcCallStatus();
            }
            // Stats are sent only when in a room and the signal sender can send. isReported is set
            // to true before event 704 is posted.
            synchronized (StatsGlobalReportManager.class) {
                if (!isInRoom() || !signalSender.canSendMessage()) {
                    Log.D("AlipayRtcClient", "StatsGlobalReportManager cannot send:inRoom="
                                      + isInRoom() + ",net=" + signalSender.canSendMessage());
                } else {
                    Log.D("AlipayRtcClient", "StatsGlobalReportManager send json");
                    JSONObject json = StatsGlobalReportManager.getInstance().toJSONObject(null);
                    StatsGlobalReportManager.getInstance().isReported = true;
                    reportEventToServer(704, "LEAVEROOM_STATS", json);
                }
            }
        } catch (Exception e) {
            Log.E("AlipayRtcClient", "ON_LEAVEROOM_STATS exception:" + e.getMessage());
            e.printStackTrace();
        }

        // Runs whether or not a room is active.
        reReportEventToServer();

        // 通知云端客户端即将离开
        if (this.isInRoom()) {
            if (mindalgoPluginFactory != null) {
                mindalgoPluginFactory.leaveRoom();
            }
            if (mindalgoNoError) {
                mindalgoNoError = false;
                reportEventToServer(ReportEventEnum.MINDALGO_EVENT, true, new JSONObject());
            }

            LeaveRoomReqInfo info = new LeaveRoomReqInfo();
            info.sessionId = currentSessionId;
            signalSender.leaveRoom(info);
            removeRunnable(heartbeatRunnable);
            if (getVolumeRunnable != null) {
                removeRunnableCostly(getVolumeRunnable);
                getVolumeRunnable = null;
            }

            if (eventListener != null) {
                eventListener.onLeaveRoom(0);
            }
        }

        // Checking the in-room flag and clearing it happen under one lock on the listener, so
        // onFinish runs at most once per room.
        synchronized (pcfactoryResourceReleaseCompleteListener) {
            if (this.isInRoom()) {
                pcfactoryResourceReleaseCompleteListener.onFinish("leaveRoomInner isInRoom");
            }

            isOnTheWayRoom = false;
            this.setInRoom(false);
        }

        // Each report's close code is set to 0 before release so the closure is recorded as a
        // normal leave; null entries are skipped.
        synchronized (subscriberStreamHandlerInfos) {
            for (StreamHandlerInfo handlerInfo : subscriberStreamHandlerInfos) {
                if (handlerInfo != null && handlerInfo.subscribeReportInfo != null) {
                    handlerInfo.subscribeReportInfo.pcClosedCode = 0;
                }
                if (handlerInfo != null) {
                    releaseResource(handlerInfo);
                }
            }
            subscriberStreamHandlerInfos.clear();
        }

        synchronized (unsubscribeStreamHandlerInfos) {
            unsubscribeStreamHandlerInfos.clear();
        }

        synchronized (publishStreamHandlerInfos) {
            Log.D("AlipayRtcClient", "leaveroom publishStreamHandlerInfos start");
            for (StreamHandlerInfo handlerInfo : publishStreamHandlerInfos) {
                if (handlerInfo != null && handlerInfo.publishReportInfo != null) {
                    handlerInfo.publishReportInfo.pcClosedCode = 0;
                }
                if (handlerInfo != null) {
                    releaseResource(handlerInfo);
                }
                Log.D("AlipayRtcClient", "leaveroom publishStreamHandlerInfos releaseResource");
            }
            Log.D("AlipayRtcClient", "leaveroom publishStreamHandlerInfos.clear()");
            publishStreamHandlerInfos.clear();
        }

        synchronized (unpublishStreamHandlerInfos) {
            unpublishStreamHandlerInfos.clear();
        }

        if (cameraPreviewHandlerInfo != null) {
            releaseResource(cameraPreviewHandlerInfo);
            cameraPreviewHandlerInfo = null;
        }

        // Run again here so timeouts armed during the room cannot fire after leaving.
        clearAllTimeoutActions();

        try {
            // A native reset happens only when the business enabled E2EE. Throwable is caught so a
            // native failure cannot stop the factory release below.
            if (E2EEManager.getInstance().isBizEnableE2EE()) {
                E2EEManager.getInstance().nativeReset();
                E2EEManager.getInstance().setBizEnableE2EE(false);
            }
        } catch (Throwable throwable) {
            Log.E("AlipayRtcClient", "e2ee " + throwable.toString());
        }

        Log.I("AlipayRtcClient", "pcfactory add forceRunnable");
        // The factory is released 60000 ms (60 s) after leaving unless createRoom or joinRoom
        // cancels this first.
        handler.getHandler().postDelayed(forceReleasePcFactory, 60000L);
    }

    /**
     * Stores the biz name, sub-biz, uid and sign for later room-code lookups, then sends the
     * registration. A null request is only logged.
     */
    public void doRegister(DeviceRegisterReq req) {
        Log.I("AlipayRtcClient", "doRegister");
        if (req != null) {
            needRoomCode    = true;
            bizName         = req.bizName;
            subBiz          = req.subBiz;
            uid             = req.uid;
            sign            = req.sign;
            signalSender.deviceRegister(req);
        } else {
            Log.E("AlipayRtcClient", "doRegister failed, with params == null!");
        }
    }

    /**
     * A null code is ignored without any callback. The lookup uses the biz name, sub-biz and uid
     * that doRegister stored, plus deviceToken.
     */
    public void joinCode(String roomCode) {
        Log.I("AlipayRtcClient", "joinCode");
        if (roomCode != null) {
            RoomInfoReq req = new RoomInfoReq();
            req.bizName = bizName;
            req.subBiz  = subBiz;
            req.roomCode= roomCode;
            req.token   = deviceToken;
            req.uid     = uid;
            signalSender.getRoomInfo(req);
        }
    }
}
