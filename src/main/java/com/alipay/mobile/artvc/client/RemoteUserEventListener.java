/*
 * Defines the callback through which an event code, a user id and a parameter map about a remote
 * user are delivered.
 */
package com.alipay.mobile.artvc.client;

import java.util.Map;

public interface RemoteUserEventListener {
    void onEvent(int event, String uid, Map params);
}
