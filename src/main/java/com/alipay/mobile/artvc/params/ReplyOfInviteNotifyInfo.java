/*
 * A plain holder of six fields, which toString prints in declaration order.
 */
package com.alipay.mobile.artvc.params;

/**
 * Reply-of-invite notification as read from the server message.
 */
public class ReplyOfInviteNotifyInfo {
    public String roomId;
    public String invitee;
    /**
     * A plain int code, 0 unless the message sets it.
     */
    public int reply;
    /**
     * A String, like the id that InviteReqInfo generates for each invite.
     */
    public String inviteTaskId;
    public boolean audioEnable;
    public boolean videoEnable;

    @Override
    public String toString() {
        return "ReplyOfInviteNotifyInfo{" +
                "roomId='" + roomId + '\'' +
                ", invitee='" + invitee + '\'' +
                ", reply=" + reply +
                ", inviteTaskId='" + inviteTaskId + '\'' +
                ", audioEnable=" + audioEnable +
                ", videoEnable=" + videoEnable +
                '}';
    }
}
