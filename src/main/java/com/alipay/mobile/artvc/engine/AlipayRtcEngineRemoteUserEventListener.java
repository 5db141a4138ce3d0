/*
 * Declares one abstract callback for a remote user event: integer uri, reason and raw map.
 */
package com.alipay.mobile.artvc.engine;

import java.util.Map;

public abstract class AlipayRtcEngineRemoteUserEventListener {
    public abstract void onEvent(int uri, String reason, Map userInfo);
}
