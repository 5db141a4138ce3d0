package com.alipay.mobile.artvc.params;

/**
 * An invite received from inviterUid to the room roomId, with the token to join it.
 */
public class InviteInfo {
    public String roomId;
    public String rtoken;
    public String inviterUid;
    public String extraInfo;

    @Override
    public String toString() {
        return "InviteInfo{" +
                "roomId='" + roomId + '\'' +
                ", rtoken='" + rtoken + '\'' +
                ", inviterUid='" + inviterUid + '\'' +
                ", extraInfo='" + extraInfo + '\'' +
                '}';
    }
}
