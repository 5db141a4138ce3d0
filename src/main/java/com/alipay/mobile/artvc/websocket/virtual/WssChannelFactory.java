/*
 * Creates one of three websocket channel implementations, starts its connection and returns it. A
 * null or empty URL is reported to the observer as a non-retryable -1005 error, and the factory
 * then returns null. When useAlipayWss is set, isOverQuic chooses between the QUIC socketcraft
 * channel and the plain socketcraft channel; otherwise the Autobahn channel is used. The
 * socketcraft channels get an empty WssLogcatInterface subclass, so their logging uses its default
 * Log forwarding.
 */
package com.alipay.mobile.artvc.websocket.virtual;

import com.alipay.mobile.artvc.log.Log;

public class WssChannelFactory {
    final static String TAG = "WssChannelFactory";

    IWebSocketChannelInterface createAndConnect(WssCallbackInterface observer, String serverUrl, boolean isOverQuic, boolean useAlipayWss){
        Log.D(TAG, "createAndConnectWssImpl observer="+ observer);
        if(serverUrl==null||serverUrl.length()==0){
            Log.I(TAG, "mServerAddr invalid = "+ serverUrl);
            // The observer may be null here; then the bad URL only shows up as the null return.
            if(observer!=null) {
                observer.onError(-1005, "the server addr is null", WssCallbackInterface.WssCondition.ERROR_NO_RETRY);
            }
            return null;
        }
        String stat_useAlipay_wss="stats|wss";
        Log.I( stat_useAlipay_wss,""+useAlipayWss);
        IWebSocketChannelInterface alipayWssImpl;
        if(useAlipayWss) {
            if(isOverQuic) {
                alipayWssImpl = new WssChannelRtnSocketcraft(new WssLogcatInterface() { }, observer, serverUrl);
            }else{
                // alipay wss
                alipayWssImpl = new WssChannelSocketcraft(new WssLogcatInterface() { }, observer, serverUrl);
            }
        }else{
            // The Autobahn branch ignores isOverQuic.
            alipayWssImpl = new WssChannelAutobahn(observer, serverUrl);
        }
        Log.D(TAG, "createAndConnect useAlipayWss="+useAlipayWss);
        // The returned channel is already connecting. Failures after this point reach the observer
        // through callbacks, not through the return value.
        alipayWssImpl.connect();

        return alipayWssImpl;
    }
}
