package com.alipay.mobile.artvc.engine;

import com.alipay.mobile.artvc.params.InviteInfo;
import com.alipay.mobile.artvc.params.ReplyOfInviteInfo;

/**
 * Invite callbacks. The responses carry the task id returned by invite, or the one passed to
 * replyInvite. Every method is an empty default.
 */
public abstract class AlipayRtcEngineInviteListener {
    public void onInviteResponse(String inviteTaskId, int code, String msg) {
    }

    public void onInviteNotify(InviteInfo inviteInfo) {
    }

    public void onReplyResponse(String inviteTaskId, int code, String msg) {
    }

    public void onReplyOfInviteNotify(ReplyOfInviteInfo replyOfInviteInfo) {
    }
}
