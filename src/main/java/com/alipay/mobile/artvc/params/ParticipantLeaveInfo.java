/*
 * Records which uid left and the exit type; copy returns a new object holding both values.
 */
package com.alipay.mobile.artvc.params;

public class ParticipantLeaveInfo {
    public String uid;
    public int exitType;

    public ParticipantLeaveInfo copy(){
        ParticipantLeaveInfo info = new ParticipantLeaveInfo();
        info.uid = this.uid;
        info.exitType = this.exitType;

        return info;
    }
}
