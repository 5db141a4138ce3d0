package com.alipay.mobile.artvc.params;

/**
 * The reply of inviteeUid to the invite inviteId. reply takes the ReplyOfInviteParam.REPLY_*
 * values (4 also when the invite timed out).
 */
public class ReplyOfInviteInfo {
    public String inviteeUid;
    public String roomId;
    public String inviteId;
    public int reply;
    public boolean enableAudio;
    public boolean enableVideo;

    @Override
    public String toString() {
        return "ReplyOfInviteInfo{" +
                "inviteeUid='" + inviteeUid + '\'' +
                ", roomId='" + roomId + '\'' +
                ", inviteId='" + inviteId + '\'' +
                ", reply=" + reply +
                ", enableAudio=" + enableAudio +
                ", enableVideo=" + enableVideo +
                '}';
    }
}
