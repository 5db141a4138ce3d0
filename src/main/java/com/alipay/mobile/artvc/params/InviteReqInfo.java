package com.alipay.mobile.artvc.params;

import com.alibaba.fastjson.JSON;

import java.util.UUID;

/**
 * Invite request. inviteTaskId is made when the object is created, so the caller can hand it
 * back at once as the invite's task id.
 */
public class InviteReqInfo {
    public String sessionId;
    public String inviteeUid;
    public JSON extraInfo;
    public int channelType;
    public boolean audioEnable;
    public boolean videoEnable;
    public String inviteTaskId = UUID.randomUUID().toString();

    @Override
    public String toString() {
        return "InviteReqInfo{" +
                "sessionId='" + sessionId + '\'' +
                ", inviteeUid='" + inviteeUid + '\'' +
                ", extraInfo=" + extraInfo +
                ", channelType=" + channelType +
                ", audioEnable=" + audioEnable +
                ", videoEnable=" + videoEnable +
                ", inviteTaskId='" + inviteTaskId + '\'' +
                '}';
    }
}
