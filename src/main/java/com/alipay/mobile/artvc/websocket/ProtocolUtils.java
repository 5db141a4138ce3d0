/*
 * Builds the JSON text sent to the signalling server for room, stream, invite, device and
 * reporting requests, and parses the server's JSON replies back into response objects, using
 * fastjson throughout. Each request builder writes an opcmd code and a fresh requestId from one
 * shared counter, then copies the caller's fields under fixed keys; each parser reads the same
 * keys back, leaving absent fields null or zero. Most builders return null for a null argument,
 * while some parsers return a default object instead of null. The counter and the manifest SDK
 * version are static state set once when the class is initialised.
 */
package com.alipay.mobile.artvc.websocket;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.artvc.dragonfly.transfer.DeviceHeartbeatReq;
import com.alipay.mobile.artvc.dragonfly.transfer.DeviceHeartbeatResp;
import com.alipay.mobile.artvc.dragonfly.transfer.DeviceRegisterReq;
import com.alipay.mobile.artvc.dragonfly.transfer.DeviceRegisterResp;
import com.alipay.mobile.artvc.dragonfly.transfer.EventReportResp;
import com.alipay.mobile.artvc.dragonfly.transfer.OnlineDevicesReq;
import com.alipay.mobile.artvc.dragonfly.transfer.OnlineDevicesResp;
import com.alipay.mobile.artvc.dragonfly.transfer.RoomCodeReq;
import com.alipay.mobile.artvc.dragonfly.transfer.RoomCodeResp;
import com.alipay.mobile.artvc.dragonfly.transfer.RoomInfoReq;
import com.alipay.mobile.artvc.dragonfly.transfer.RoomInfoResp;
import com.alipay.mobile.artvc.log.Log;
import com.alipay.mobile.artvc.params.AckReqInfo;
import com.alipay.mobile.artvc.params.BaseResponseInfo;
import com.alipay.mobile.artvc.params.BaseStreamResponseInfo;
import com.alipay.mobile.artvc.params.CreateRoomReqInfo;
import com.alipay.mobile.artvc.params.CreateRoomRespInfo;
import com.alipay.mobile.artvc.params.EventReportReqInfo;
import com.alipay.mobile.artvc.params.HeartbeatReqInfo;
import com.alipay.mobile.artvc.params.InviteNotifyInfo;
import com.alipay.mobile.artvc.params.InviteReqInfo;
import com.alipay.mobile.artvc.params.JoinRoomReqInfo;
import com.alipay.mobile.artvc.params.JoinRoomRespInfo;
import com.alipay.mobile.artvc.params.LeaveRoomReqInfo;
import com.alipay.mobile.artvc.params.Msg4SendReqInfo;
import com.alipay.mobile.artvc.params.P2PInfo;
import com.alipay.mobile.artvc.params.PublishReqInfo;
import com.alipay.mobile.artvc.params.PublishRespInfo;
import com.alipay.mobile.artvc.params.PublishStreamReqInfo;
import com.alipay.mobile.artvc.params.PublishStreamRespInfo;
import com.alipay.mobile.artvc.params.QualityReportReqInfo;
import com.alipay.mobile.artvc.params.ReplyOfInviteReqInfo;
import com.alipay.mobile.artvc.params.SubscribeReqInfo;
import com.alipay.mobile.artvc.params.SubscribeRespInfo;
import com.alipay.mobile.artvc.params.TimeReportReqInfo;
import com.alipay.mobile.artvc.params.UnpublishReqInfo;
import com.alipay.mobile.artvc.params.UnsubscribeReqInfo;
import com.alipay.mobile.artvc.params.UserEventReportNotifyInfo;
import com.alipay.mobile.artvc.utilities.AppCommonUtility;
import com.alipay.mobile.artvc.utilities.ContextUtility;
import com.alipay.mobile.artvc.utils.InfoManager;

import java.util.Date;
import java.util.Map;

public class ProtocolUtils {
    /**
     * Maps each call kind to the integer code it carries; value() returns that code.
     */
    private enum CallType {
        DOUBLE(1),
        MULTI(2),
        LIVE(3);         // 互动直播

        private int value;

        CallType(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }

    private static final String TAG = "ProtocolUtils";
    /**
     * Read once from the application's manifest metadata during class initialisation and sent as
     * sdkVersion in create and join requests; it is "unknown" when the lookup fails or the key is
     * empty.
     */
    private static String sdkVersion = getSdkVersion();
    /**
     * Seeded with the current time in milliseconds; getRequestId hands out this value and then
     * increments it, so a seed of T yields T, T+1, T+2 on successive calls.
     */
    private static long requestId = new Date(System.currentTimeMillis()).getTime();
    /**
     * Lock held around each read and increment of requestId, so two builders running at once
     * cannot receive the same id.
     */
    private static Object mutexObject = new Object();
    /**
     * 房间信息的转换过程
     */
    public static String convertCreateRoomReqInfo(CreateRoomReqInfo info) {
        // Returns null for a null info. Writes opcmd 1001 with the caller's identity and
        // signature, then a user-info object describing the device, app and SDK versions.
        // info.extra is created when null and then modified in place, so the caller's object gains
        // ARTVCUserInfo and workspaceId keys, which a repeated call overwrites.
        String data = null;
        if (null != info) {
            // 协议、request
            JSONObject obj = new JSONObject();
            obj.put("opcmd", 1001);
            obj.put("requestId", getRequestId());
            // core
            obj.put("uid", info.uid);
            obj.put("bizName", info.bizName);
            obj.put("subBiz", info.subBiz);
            obj.put("sdkVersion", sdkVersion);
            obj.put("type", info.roomType);
            obj.put("sign", info.signature);

            // user info
            JSONObject jUserInfo = new JSONObject();
            jUserInfo.put("alipayUid", AppCommonUtility.getAlipayUid()); // alipay uid
            jUserInfo.put("clientType", AppCommonUtility.getClientType()); // android/ios
            jUserInfo.put("model", AppCommonUtility.getModel()); // device model
            jUserInfo.put("manufacturer", Build.MANUFACTURER);  // device manufacturer
            jUserInfo.put("os", AppCommonUtility.getOSVersion()); // os version
            jUserInfo.put("webrtcV", AppCommonUtility.getWebrtcVersion()); // webrtc version
            jUserInfo.put("alipayV", AppCommonUtility.getAppVersion(ContextUtility.getContext())); // alipay version
            jUserInfo.put("sdkV", ProtocolUtils.getSdkV());          // artvc sdk version
            jUserInfo.put("mpaasV", AppCommonUtility.getMpaasVersion());  // mpaas version

            // set attach info
            obj.put("subBiz", info.appId);
            if (info.extra == null) {
                info.extra = new JSONObject();
            }

            // with user info
            info.extra.put("ARTVCUserInfo", jUserInfo);
            info.extra.put("workspaceId", info.workspaceId);
            obj.put("extra", info.extra);

            // set engine type
            // 根据 SDK 线上开关配置，Engine 取值变为 2
            if (InfoManager.getInstance().getBool("p2pCreateRoom")) {
                obj.put("engine", 2);
            }
            data = obj.toJSONString();
        }
        return data;
    }

    public static CreateRoomRespInfo convertToCreateRoomRespInfo(String data) {
        // Returns null for null input. A missing code becomes 0 through getBaseResponseInfo, and
        // other absent fields stay null. extra is read with getString, so an object sent there
        // arrives as its JSON text.
        CreateRoomRespInfo info = null;
        if (null != data) {
            JSONObject obj = JSON.parseObject(data);
            info = new CreateRoomRespInfo();
            info.baseResponseInfo = getBaseResponseInfo(obj);
            info.roomId = obj.getString("roomId");
            info.sessionId = obj.getString("sessionId");
            info.rtoken = obj.getString("rtoken");
            info.config = obj.getString("config");

            // set attach info from server
            info.extraInfo = obj.getString("extra");
        }
        return info;
    }


    public static String convertJoinRoomReqInfo(JoinRoomReqInfo info) {
        // Same layout as the create request but with opcmd 1003, the roomId and rtoken of the room
        // to enter, and info.extraInfo created if needed and mutated in place with ARTVCUserInfo
        // and workspaceId.
        String data = null;
        if (null != info) {
            // 协议、request
            JSONObject obj = new JSONObject();
            obj.put("opcmd", 1003);
            obj.put("requestId", getRequestId());
            // core
            obj.put("uid", info.uid);
            obj.put("bizName", info.bizName);
            obj.put("subBiz", info.subBiz);
            obj.put("sdkVersion", sdkVersion);
            obj.put("roomId", info.roomId);
            obj.put("rtoken", info.rtoken);
            obj.put("sign", info.signature);

            // user info
            JSONObject jUserInfo = new JSONObject();
            jUserInfo.put("alipayUid", AppCommonUtility.getAlipayUid()); // alipay uid
            jUserInfo.put("clientType", AppCommonUtility.getClientType()); // android/ios
            jUserInfo.put("model", AppCommonUtility.getModel());          // device model
            jUserInfo.put("manufacturer", Build.MANUFACTURER);            // device manufacturer
            jUserInfo.put("os", AppCommonUtility.getOSVersion());         // os version
            jUserInfo.put("webrtcV", AppCommonUtility.getWebrtcVersion());// webrtc version
            jUserInfo.put("alipayV", AppCommonUtility.getAppVersion(ContextUtility.getContext()));  // alipay version
            jUserInfo.put("sdkV", ProtocolUtils.getSdkV());                // artvc sdk version
            jUserInfo.put("mpaasV", AppCommonUtility.getMpaasVersion());  // mpaas version

            // set attach info
            obj.put("subBiz", info.appId);
            if (info.extraInfo == null) {
                info.extraInfo = new JSONObject();
            }
            // with user info
            info.extraInfo.put("ARTVCUserInfo", jUserInfo);
            info.extraInfo.put("workspaceId", info.workspaceId);
            obj.put("extra", info.extraInfo);

            // engine
            obj.put("engine", info.envType);
            data = obj.toJSONString();
        }
        return data;
    }

    public static JoinRoomRespInfo convertToJoinRoomRespInfo(String data) {
        // Returns null for null input; extra arrives as JSON text when the server sends an object.
        JoinRoomRespInfo info = null;
        if (null != data) {
            JSONObject obj = JSON.parseObject(data);
            info = new JoinRoomRespInfo();
            info.baseResponseInfo = getBaseResponseInfo(obj);
            info.sessionId = obj.getString("sessionId");
            info.config = obj.getString("config");
            info.extraInfo = obj.getString("extra");
        }
        return info;
    }

    public static String convertLeaveRoomReqInfo(LeaveRoomReqInfo info) {
        // Only the sessionId identifies the session being left, under opcmd 1005.
        String data = null;
        if (null != info) {
            JSONObject obj = new JSONObject();
            obj.put("opcmd", 1005);
            obj.put("requestId", getRequestId());

            obj.put("sessionId", info.sessionId);
            data = obj.toJSONString();
        }
        return data;
    }


    /**
     * Nests fps, maxBitrate and resolution inside videoProfile, places that beside the audio,
     * video and data enable flags in profile, and sends the stream tag and media source at the top
     * level under opcmd 1007.
     */
    public static String convertPublishReqInfo(PublishReqInfo info) {
        String data = null;
        if (null != info) {
            JSONObject obj = new JSONObject();
            obj.put("opcmd", 1007);
            obj.put("requestId", getRequestId());
            obj.put("sessionId", info.sessionId);

            JSONObject profile = new JSONObject();
            JSONObject videoProfile = new JSONObject();

            videoProfile.put("fps", info.fps);
            videoProfile.put("maxBitrate", info.maxBitrate);
            videoProfile.put("resolution", info.resolution);

            profile.put("videoProfile", videoProfile);
            profile.put("videoEnable", info.videoEnable);
            profile.put("audioEnable", info.audioEnable);
            profile.put("dataEnable", info.dataEnable);

            obj.put("profile", profile);

            obj.put("tag", info.StreamTag);
            obj.put("mediaSource", info.mediaSource);

            data = obj.toJSONString();
        }
        return data;
    }

    /**
     * Returns null for null input. tag is stored through setTag while the other fields are
     * assigned directly; iceServers and config are kept as raw strings.
     */
    public static PublishRespInfo convertToPublishRespInfo(String data) {
        PublishRespInfo info = null;
        if (null != data) {
            info = new PublishRespInfo();
            JSONObject obj = JSON.parseObject(data);
            info.baseResponseInfo = getBaseResponseInfo(obj);
            info.streamId = obj.getString("streamId");
            info.iceServers = obj.getString("iceServers");
            info.setTag(obj.getString("tag"));
            info.mediaSource = obj.getString("mediaSource");
            info.config = obj.getString("config");
        }
        return info;
    }

    /**
     * Takes the request id before the null check, so the returned ProtocalMessage always carries
     * an id the caller can match against the reply; for a null info that id is still consumed and
     * the message holds null data.
     */
    public static ProtocalMessage convertSubscribeReqInfo(SubscribeReqInfo info) {
        String data = null;
        long requestId = getRequestId();
        if (null != info) {
            JSONObject obj = new JSONObject();
            obj.put("opcmd", 1009);
            obj.put("requestId", requestId);
            obj.put("sessionId", info.sessionId);

            // The single feedId is wrapped in a one-element array and strategy is fixed at 1;
            // convertToSubscribeRespInfo reads back only the first element.
            JSONArray jArray = new JSONArray();
            jArray.add(info.feedId);
            JSONObject feed = new JSONObject();
            feed.put("feedId", jArray);
            feed.put("strategy", 1);
            feed.put("videoEnable", info.videoEnable);
            feed.put("audioEnable", info.audioEnable);
            feed.put("dataEnable", info.dataEnable);
            obj.put("feed", feed);
            data = obj.toJSONString();
        }
        return new ProtocalMessage(requestId, data);
    }

    /**
     * Copies the echoed requestId into reqeustId so a reply can be paired with the id returned by
     * convertSubscribeReqInfo. The reply must contain a feed object with a feedId array; an empty
     * array leaves feedId unset.
     */
    public static SubscribeRespInfo convertToSubscribeRespInfo(String data) {
        SubscribeRespInfo info = null;
        if (null != data) {
            info = new SubscribeRespInfo();
            JSONObject obj = JSON.parseObject(data);
            info.baseResponseInfo = getBaseResponseInfo(obj);
            info.streamId = obj.getString("streamId");
            info.iceServers = obj.getString("iceServers");
            info.config = obj.getString("config");
            info.reqeustId = obj.getLong("requestId");

            JSONArray jArray = obj.getJSONObject("feed").getJSONArray("feedId");
            if (jArray.size() > 0) {
                info.feedId = jArray.getString(0);
            }
        }
        return info;
    }


    /**
     * Builds the opcmd 1011 signalling message for one stream. info.type must be non-null and
     * selects what goes into the nested sdp object; a type other than offer, answer, candidate or
     * remove-candidates sends an empty sdp object.
     */
    public static String convertP2PInfo(P2PInfo info) {
        String data = null;
        if (null != info) {
            JSONObject obj = new JSONObject();
            obj.put("opcmd", 1011);
            obj.put("requestId", getRequestId());
            obj.put("sessionId", info.sessionId);
            obj.put("streamId", info.streamId);

            JSONObject msg = new JSONObject();
            msg.put("type", info.type);

            JSONObject sdpObj = new JSONObject();
            if (info.type.equals("offer") || info.type.equals("answer")) {
                sdpObj.put("type", info.type);
                sdpObj.put("sdp", info.sdp);
            } else if (info.type.equals("candidate")) {
                // Only the first candidate in the list is sent for a single-candidate message; a
                // null first entry leaves the sdp object empty.
                P2PInfo.Candidate candidate = info.candidates.get(0);
                if (null != candidate) {
                    // label maps to sdpMLineIndex and id to sdpMid, the same pairing
                    // convertToP2PInfo reads back.
                    sdpObj.put("sdpMLineIndex", candidate.label);
                    sdpObj.put("sdpMid", candidate.id);
                    sdpObj.put("candidate", candidate.candidate);
                }
            } else if (info.type.equals("remove-candidates")) {
                // Every candidate in the list is sent, each with the same three keys as the
                // single-candidate form.
                JSONArray jArray = new JSONArray();
                for (P2PInfo.Candidate candidate : info.candidates) {
                    JSONObject json = new JSONObject();
                    json.put("sdpMLineIndex", candidate.label);
                    json.put("sdpMid", candidate.id);
                    json.put("candidate", candidate.candidate);
                    jArray.add(json);
                }
                sdpObj.put("candidates", jArray);
            }
            msg.put("sdp", sdpObj);
            obj.put("msg", msg);
            data = obj.toJSONString();
        }
        return data;
    }

    /**
     * Parses an already decoded message rather than text and always returns a P2PInfo, empty when
     * obj is null. Any exception while reading msg is logged and not rethrown, so the result may
     * be partly filled, for example with type set but no sdp or candidates.
     */
    public static P2PInfo convertToP2PInfo(JSONObject obj) {
        P2PInfo info = new P2PInfo();
        if (null != obj) {
            info.sessionId = obj.getString("sessionId");
            info.streamId = obj.getString("streamId");
            try {
                JSONObject jObj = obj.getJSONObject("msg");
                info.type = jObj.getString("type");

                // The sdp key holds an object here; for offer and answer that object's own sdp key
                // carries the description text.
                JSONObject sdpObj = jObj.getJSONObject("sdp");
                if (info.type.equals("offer") || info.type.equals("answer")) {
                    info.sdp = sdpObj.getString("sdp");
                } else if (info.type.equals("candidate")) {
                    P2PInfo.Candidate candidate = new P2PInfo.Candidate();
                    candidate.candidate = sdpObj.getString("candidate");
                    candidate.id = sdpObj.getString("sdpMid");
                    // getIntValue turns a missing sdpMLineIndex into 0.
                    candidate.label = sdpObj.getIntValue("sdpMLineIndex");
                    info.candidates.add(candidate);
                } else if (info.type.equals("remove-candidates")) {
                    JSONArray jArray = sdpObj.getJSONArray("candidates");
                    for (int i = 0; i < jArray.size(); i++) {
                        JSONObject json = jArray.getJSONObject(i);
                        P2PInfo.Candidate candidate = new P2PInfo.Candidate();
                        candidate.candidate = json.getString("candidate");
                        candidate.id = json.getString("sdpMid");
                        candidate.label = json.getIntValue("sdpMLineIndex");
                        info.candidates.add(candidate);
                    }
                }
            } catch (Exception e) {
                Log.E(TAG, "convertToP2PInfo failed, " + e.getMessage());
            }
        }
        return info;
    }


    /**
     * Unpublish (opcmd 1013) and unsubscribe (opcmd 1015) both name the stream only by sessionId
     * and streamId.
     */
    public static String convertUnpublishReqInfo(UnpublishReqInfo info) {
        String data = null;
        if (null != info) {
            JSONObject obj = new JSONObject();
            obj.put("opcmd", 1013);
            obj.put("requestId", getRequestId());
            obj.put("sessionId", info.sessionId);
            obj.put("streamId", info.streamId);
            data = obj.toJSONString();
        }
        return data;
    }

    public static String convertUnsubscribeReqInfo(UnsubscribeReqInfo info) {
        String data = null;
        if (null != info) {
            JSONObject obj = new JSONObject();
            obj.put("opcmd", 1015);
            obj.put("requestId", getRequestId());
            obj.put("sessionId", info.sessionId);
            obj.put("streamId", info.streamId);
            data = obj.toJSONString();
        }
        return data;
    }

    /**
     * The heartbeat, opcmd 1017, carries only the session id.
     */
    public static String convertHeartbeatReqInfo(HeartbeatReqInfo info) {
        String data = null;
        if (null != info) {
            JSONObject obj = new JSONObject();
            obj.put("opcmd", 1017);
            obj.put("requestId", getRequestId());
            obj.put("sessionId", info.sessionId);
            data = obj.toJSONString();
        }
        return data;
    }

    /**
     * Values come from the nested info.info object and report is passed through unchanged; the
     * time report below uses the same layout with opcmd 1023.
     */
    public static String convertQualityReportReqInfo(QualityReportReqInfo info) {
        String data = null;
        if (null != info) {
            JSONObject obj = new JSONObject();
            obj.put("opcmd", 1021);
            obj.put("requestId", getRequestId());
            obj.put("sessionId", info.info.sessionId);
            obj.put("streamId", info.info.streamId);
            obj.put("report", info.info.report);
            data = obj.toJSONString();
        }
        return data;
    }

    public static String convertTimeReportReqInfo(TimeReportReqInfo info) {
        String data = null;
        if (null != info) {
            JSONObject obj = new JSONObject();
            obj.put("opcmd", 1023);
            obj.put("requestId", getRequestId());
            obj.put("sessionId", info.info.sessionId);
            obj.put("streamId", info.info.streamId);
            obj.put("report", info.info.report);
            data = obj.toJSONString();
        }
        return data;
    }


    /**
     * Audio and video flags are sent as 1 or 0 inside inviteInfo rather than as booleans, and
     * extra is the caller's value passed through as is.
     */
    public static String convertInviteReqInfo(InviteReqInfo info) {
        String data = null;
        if (null != info) {
            JSONObject obj = new JSONObject();
            obj.put("opcmd", 1025);
            obj.put("requestId", getRequestId());
            obj.put("sessionId", info.sessionId);
            obj.put("invitee", info.inviteeUid);
            obj.put("channelType", info.channelType);
            obj.put("extra", info.extraInfo);
            obj.put("inviteId", info.inviteTaskId);
            JSONObject inviteInfo = new JSONObject();
            inviteInfo.put("audioEnable", info.audioEnable ? 1 : 0);
            inviteInfo.put("videoEnable", info.videoEnable ? 1 : 0);
            obj.put("inviteInfo", inviteInfo);
            data = obj.toJSONString();
        }
        return data;
    }

    /**
     * Answers an invitation under opcmd 1027, carrying the caller's identity, the room and inviter
     * being answered, the reply value, and the same 1 or 0 flag encoding as the invite.
     */
    public static String convertReplyOfInviteReqInfo(ReplyOfInviteReqInfo info) {
        String data = null;
        if (null != info) {
            JSONObject obj = new JSONObject();
            obj.put("opcmd", 1027);
            obj.put("requestId", getRequestId());
            obj.put("bizName", info.bizName);
            obj.put("subBiz", info.subBiz);
            obj.put("uid", info.uid);
            obj.put("roomId", info.roomId);

            obj.put("inviter", info.inviterUid);
            obj.put("reply", info.reply);
            obj.put("inviteId", info.inviteTaskId);
            JSONObject inviteInfo = new JSONObject();
            inviteInfo.put("audioEnable", info.audioEnable ? 1 : 0);
            inviteInfo.put("videoEnable", info.videoEnable ? 1 : 0);
            obj.put("inviteInfo", inviteInfo);
            // set attach info
            obj.put("subBiz", info.appId);
            // workspaceId goes into a separate innerExtra object, so the caller's extra is left
            // unmodified, unlike in the create and join builders; the appId put above again
            // overwrites subBiz.
            JSONObject innerExtraJson = new JSONObject();
            innerExtraJson.put("workspaceId", info.workspaceId);
            obj.put("extra", info.extra);
            obj.put("innerExtra", innerExtraJson);
            data = obj.toJSONString();
        }
        return data;
    }

    /**
     * Returns null for null input; only roomId, rtoken, inviter and extra are read, with no code
     * or msg.
     */
    public static InviteNotifyInfo convertToInviteNotifyInfo(String data) {
        InviteNotifyInfo info = null;
        if (null != data) {
            info = new InviteNotifyInfo();
            JSONObject obj = JSON.parseObject(data);
            info.roomId = obj.getString("roomId");
            info.rtoken = obj.getString("rtoken");
            info.inviterUid = obj.getString("inviter");
            info.extraInfo = obj.getString("extra");
        }
        return info;
    }

    /**
     * Returns null for null input; otherwise only code and msg are read.
     */
    public static BaseResponseInfo convertToBaseResponseInfo(String data) {
        BaseResponseInfo info = null;
        if (null != data) {
            JSONObject obj = JSON.parseObject(data);
            info = getBaseResponseInfo(obj);
        }
        return info;
    }

    /**
     * requestId is kept as a string here, while convertToSubscribeRespInfo reads it as a long.
     */
    public static BaseStreamResponseInfo convertToBaseStreamResponseInfo(String data) {
        BaseStreamResponseInfo info = null;
        if (null != data) {
            info = new BaseStreamResponseInfo();
            JSONObject obj = JSON.parseObject(data);
            info.info = getBaseResponseInfo(obj);
            info.streamId = obj.getString("streamId");
            info.requestId = obj.getString("requestId");
        }
        return info;
    }

    /**
     * Acknowledges a server message by echoing its id in ackRequestId, alongside a fresh requestId
     * of its own.
     */
    public static String convertAckReqInfo(AckReqInfo info) {
        String data = null;
        if (null != info) {
            JSONObject obj = new JSONObject();
            obj.put("opcmd", 1019);
            obj.put("requestId", getRequestId());
            obj.put("sessionId", info.sessionId);
            obj.put("ackRequestId", info.ackRequestId);
            data = obj.toJSONString();
        }
        return data;
    }

    /**
     * Uses opcmd 1007 like convertPublishReqInfo but sends only the sessionId, with no profile,
     * tag or media source.
     */
    public static String convertPublishStreamReqInfo(PublishStreamReqInfo info) {
        String data = null;
        if (null != info) {
            JSONObject obj = new JSONObject();
            obj.put("opcmd", 1007);
            obj.put("requestId", getRequestId());
            obj.put("sessionId", info.sessionId);
            data = obj.toJSONString();
        }
        return data;
    }

    public static PublishStreamRespInfo convertToPublishStreamRespInfo(String data) {
        PublishStreamRespInfo info = null;
        if (null != data) {
            info = new PublishStreamRespInfo();
            JSONObject obj = JSON.parseObject(data);
            info.baseResponseInfo = getBaseResponseInfo(obj);
            info.streamId = obj.getString("streamId");
            info.iceServers = obj.getString("iceServers");
        }
        return info;
    }

    /**
     * Returns null for a null object. A missing code becomes 0 and a missing msg null. A code that
     * cannot be read as an int, such as "abc", throws inside getIntValue and is caught, giving
     * code -1 with the exception text as msg.
     */
    public static BaseResponseInfo getBaseResponseInfo(JSONObject obj) {
        BaseResponseInfo info = null;
        if (null != obj) {
            info = new BaseResponseInfo();
            try {
                info.code = obj.getIntValue("code");
                info.msg = obj.getString("msg");
            } catch (Exception e) {
                info.code = -1;
                info.msg = e.getMessage();
            }
        }
        return info;
    }

    /**
     * Unlike the room parsers, this returns a non-null object even for null input, with code and
     * msg left at their defaults.
     */
    static EventReportResp convertToEventReportResp(String data) {
        EventReportResp info = new EventReportResp();
        if (null != data) {
            JSONObject obj = JSON.parseObject(data);
            info.code = obj.getIntValue("code");
            info.msg = obj.getString("msg");
        }
        return info;
    }

    /**
     * Returns null for null input; fields absent from the notification are read as null.
     */
    static UserEventReportNotifyInfo convertToUserEventReportNotifyInfo(String data) {
        UserEventReportNotifyInfo info = null;
        if (null != data) {
            info = new UserEventReportNotifyInfo();
            JSONObject obj = JSON.parseObject(data);
            info.sessionId = obj.getString("sessionId");
            info.uid = obj.getString("uid");
            info.eventType = obj.getInteger("eventType");
            info.eventDesc = obj.getString("eventDesc");
            info.eventExtra = obj.getString("eventExtra");
        }
        return info;
    }

    /**
     * The device requests from here on (opcmd 1201 to 1209) carry bizName, subBiz and uid;
     * registration adds sign, while the later ones carry a token, the field that
     * convertToDeviceRegisterResp reads from the registration reply.
     */
    public static String convertDeviceRegisterReq(DeviceRegisterReq req) {
        String data = null;
        if (null != req) {
            JSONObject obj = new JSONObject();
            obj.put("opcmd", 1201);
            obj.put("requestId", getRequestId());
            obj.put("bizName", req.bizName);
            obj.put("subBiz", req.subBiz);
            obj.put("uid", req.uid);
            obj.put("sign", req.sign);
            data = obj.toJSONString();
        }
        return data;
    }

    /**
     * Returns a default object for null input. heartbeatInterval falls back to 15 only when config
     * is absent; a config without heartbeatInterval gives 0 through getIntValue, so {} yields 15
     * but {"config":{}} yields 0.
     */
    public static DeviceRegisterResp convertToDeviceRegisterResp(String data) {
        DeviceRegisterResp info = new DeviceRegisterResp();
        if (null != data) {
            JSONObject obj = JSON.parseObject(data);
            info.code = obj.getIntValue("code");
            info.msg = obj.getString("msg");
            info.token = obj.getString("token");
            info.heartbeatInterval = obj.getJSONObject("config")!= null? obj.getJSONObject("config").getIntValue("heartbeatInterval") :15;
        }
        return info;
    }

    public static String convertDeviceHeartbeatReq(DeviceHeartbeatReq req) {
        String data = null;
        if (null != req) {
            JSONObject obj = new JSONObject();
            obj.put("opcmd", 1203);
            obj.put("requestId", getRequestId());
            obj.put("bizName", req.bizName);
            obj.put("subBiz", req.subBiz);
            obj.put("uid", req.uid);
            obj.put("token", req.token);
            data = obj.toJSONString();
        }
        return data;
    }

    public static DeviceHeartbeatResp convertToDeviceHeartbeatResp(String data) {
        DeviceHeartbeatResp info = new DeviceHeartbeatResp();
        if (null != data) {
            JSONObject obj = JSON.parseObject(data);
            info.code = obj.getIntValue("code");
            info.msg = obj.getString("msg");
        }
        return info;
    }

    public static String convertOnlineDevicesReq(OnlineDevicesReq req) {
        String data = null;
        if (null != req) {
            JSONObject obj = new JSONObject();
            obj.put("opcmd", 1205);
            obj.put("requestId", getRequestId());
            obj.put("bizName", req.bizName);
            obj.put("subBiz", req.subBiz);
            obj.put("uid", req.uid);
            obj.put("token", req.token);
            data = obj.toJSONString();
        }
        return data;
    }

    /**
     * Each string in list is appended to devices in order; an absent list leaves devices as it was
     * constructed.
     */
    public static OnlineDevicesResp convertToOnlineDevicesResp(String data) {
        OnlineDevicesResp info = new OnlineDevicesResp();
        if (null != data) {
            JSONObject obj = JSON.parseObject(data);
            info.code = obj.getIntValue("code");
            info.msg = obj.getString("msg");
            JSONArray array = obj.getJSONArray("list");
            if (array != null) {
                for (int ii = 0; ii < array.size(); ii++) {
                    info.devices.add(array.getString(ii));
                }
            }
        }
        return info;
    }

    public static String convertRoomCodeReq(RoomCodeReq req) {
        String data = null;
        if (null != req) {
            JSONObject obj = new JSONObject();
            obj.put("opcmd", 1207);
            obj.put("requestId", getRequestId());
            obj.put("bizName", req.bizName);
            obj.put("subBiz", req.subBiz);
            obj.put("uid", req.uid);
            obj.put("token", req.token);
            obj.put("roomId", req.roomId);
            data = obj.toJSONString();
        }
        return data;
    }

    /**
     * Returns a default object for null input. expired comes from config.expire and is left at its
     * default when config is absent; a config without expire gives 0.
     */
    public static RoomCodeResp convertToRoomCodeResp(String data) {
        RoomCodeResp info = new RoomCodeResp();
        if (null != data) {
            JSONObject obj = JSON.parseObject(data);
            info.code = obj.getIntValue("code");
            info.msg = obj.getString("msg");
            info.roomCode = obj.getString("roomCode");
            JSONObject config = obj.getJSONObject("config");
            if (config != null) {
                info.expired = config.getIntValue("expire");
            }
        }
        return info;
    }

    /**
     * Looks up a room by roomCode, the kind of code convertToRoomCodeResp parses; the matching
     * reply supplies roomId and rtoken.
     */
    public static String convertRoomInfoReq(RoomInfoReq req) {
        String data = null;
        if (null != req) {
            JSONObject obj = new JSONObject();
            obj.put("opcmd", 1209);
            obj.put("requestId", getRequestId());
            obj.put("bizName", req.bizName);
            obj.put("subBiz", req.subBiz);
            obj.put("uid", req.uid);
            obj.put("token", req.token);
            obj.put("roomCode", req.roomCode);
            data = obj.toJSONString();
        }
        return data;
    }

    public static RoomInfoResp convertToRoomInfoResp(String data) {
        RoomInfoResp info = new RoomInfoResp();
        if (null != data) {
            JSONObject obj = JSON.parseObject(data);
            info.code = obj.getIntValue("code");
            info.msg = obj.getString("msg");
            info.roomId = obj.getString("roomId");
            info.rtoken = obj.getString("rtoken");
        }
        return info;
    }
    /**
     * Sends msg to the listed users as the peer array under opcmd 1029, with the caller's msgId
     * and timestamp passed through unchanged.
     */
    public static String convertMsg4SendReqInfo(Msg4SendReqInfo info) {
        String data = null;
        if (null != info) {
            JSONObject obj = new JSONObject();
            obj.put("opcmd", 1029);
            obj.put("requestId", getRequestId());
            obj.put("sessionId", info.sessionId);
            JSONArray jArray = new JSONArray();
            for (String user : info.users) {
                jArray.add(user);
            }
            obj.put("peer", jArray);
            obj.put("msg", info.msg);
            obj.put("msgId", info.msgId);
            obj.put("timestamp", info.timestamp);
            data = obj.toJSONString();
        }
        return data;
    }

    /**
     * 上报跟端上 log 信息
     */
    static String convertToEventReportReq(EventReportReqInfo req) {
        // When eventLogParams is set, its entries replace the four standard fields entirely.
        // opcmd, eventType, requestId and sessionId are written afterwards, so they overwrite any
        // same-named keys from the params: an entry "opcmd" with value "x" still goes out as 1069.
        String data = null;
        if (null != req) {
            JSONObject obj = new JSONObject();
            if (req.eventLogParams != null) { //上报自定义的参数
                for (Map.Entry<String, String> entry : req.eventLogParams.entrySet()) {
                    obj.put(entry.getKey(), entry.getValue());
                }
            } else {
                obj.put("eventResult", req.success);
                obj.put("eventDesc", req.eventDesc);
                obj.put("eventExtra", req.eventExtra);
                obj.put("clientTime", req.clientTime);
            }
            obj.put("opcmd", 1069);
            obj.put("eventType", req.eventType);
            obj.put("requestId", getRequestId());
            obj.put("sessionId", req.sessionId);
            data = obj.toJSONString();
        }
        return data;
    }

    /**
     * 转换成自定义协议
     */
    static String convertCustomReq(int cmd, String sessionId, JSONObject payload) {
        // A non-null payload is modified in place, so the caller's object keeps the opcmd,
        // requestId and sessionId keys afterwards, and those three overwrite same-named keys
        // already in it. A null payload sends only those three keys.
        JSONObject obj = null;
        if (null != payload) {
            obj = payload;
        } else {
            obj = new JSONObject();
        }
        obj.put("opcmd", cmd);
        obj.put("requestId", getRequestId());
        obj.put("sessionId", sessionId);
        return obj.toJSONString();
    }

    /**
     * Returns the current counter value and then increments it, both under mutexObject, so every
     * builder call gets a distinct, increasing id.
     */
    private static long getRequestId() {
        synchronized (mutexObject) {
            return requestId++;
        }
    }

    /**
     * 从 AndroidManifest.xml 文件里面的 meta-data 的节点里面读取版本值
     */
    private static String getSdkVersion() {
        // Runs during static initialisation through the sdkVersion field. Any exception from the
        // lookup, such as a missing context or absent metadata, is logged and leaves the "unknown"
        // default.
        String versionName = "unknown"; //default
        try {
            Context context = ContextUtility.getContext();
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo appInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            versionName = appInfo.metaData.getString("multimedia_artvcskd_version");
            // A missing or empty value returns "unknown". Otherwise the value read is returned; a
            // caught exception leaves the default.
            if (null == versionName || versionName.length() <= 0) {
                return "unknown";
            }
        } catch (Exception e) {
            Log.D("VersionInfo", "Exception", e);
        }
        return versionName;
    }

    /**
     * Returns the fixed string "5.6", sent as sdkV in the user info, independent of the manifest
     * value held in sdkVersion.
     */
    public static String getSdkV() {
        String sdkVersion = "5.6";
        return sdkVersion;
    }
}
