/*
 * A plain holder with the same four fields as InviteInfo. toString prints each of them, rtoken
 * included.
 */
package com.alipay.mobile.artvc.params;

/**
 * Invite notification as read from the server message.
 */
public class InviteNotifyInfo {
    public String roomId;
    public String rtoken;
    public String inviterUid;
    /**
     * Kept as a String, unlike the fastjson JSON extraInfo of InviteParams.
     */
    public String extraInfo;

    @Override
    public String toString() {
        return "InviteNotifyInfo{" +
                "roomId='" + roomId + '\'' +
                ", rtoken='" + rtoken + '\'' +
                ", inviterUid='" + inviterUid + '\'' +
                ", extraInfo='" + extraInfo + '\'' +
                '}';
    }
}
