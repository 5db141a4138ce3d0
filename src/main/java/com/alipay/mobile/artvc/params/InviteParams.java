/*
 * Invite options filled in by the caller. Any field left unset keeps its initial value, and
 * toString prints all six.
 */
package com.alipay.mobile.artvc.params;

import com.alibaba.fastjson.JSON;

/**
 * Parameters of an invite. Audio and video default to on, and timeout (seconds) to 60.
 */
public class InviteParams {
    public String inviteeUid;
    /**
     * A fastjson JSON value, so it may be an object or an array. It stays null when unset.
     */
    public JSON extraInfo;
    /**
     * It has no initializer, so it is 0 unless the caller sets it.
     */
    public int channelType;
    public boolean audioEnable = true;
    public boolean videoEnable = true;
    public int timeout = 60;

    @Override
    public String toString() {
        return "InviteParams{" +
                "inviteeUid='" + inviteeUid + '\'' +
                ", extraInfo=" + extraInfo +
                ", channelType=" + channelType +
                ", audioEnable=" + audioEnable +
                ", videoEnable=" + videoEnable +
                ", timeout=" + timeout +
                '}';
    }
}
