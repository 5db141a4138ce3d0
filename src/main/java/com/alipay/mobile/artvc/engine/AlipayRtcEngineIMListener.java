package com.alipay.mobile.artvc.engine;

import com.alipay.mobile.artvc.params.Msg4Receive;

/**
 * Instant messages: those received, and the result of each sendMessage (matched by msgId). Every
 * method is an empty default.
 */
public abstract class AlipayRtcEngineIMListener {
    public void onMsgReceive(Msg4Receive msg) {
    }

    public void onMsgSend(int errorCode, String errorMessage, long msgId) {
    }
}
