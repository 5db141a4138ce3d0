/*
 * Singleton relay that supplies common log parameters and passes remote log entries to a
 * registered RemoteLogCallback.
 */
package com.alipay.mobile.artvc.crossplatform.spi;

import java.util.Map;

public class RTCCSSignalRemoteLogSPIProviderImpl {
    private static RTCCSSignalRemoteLogSPIProviderImpl sharedInstance;
    private RemoteLogCallback callbackImpl;
    public interface RemoteLogCallback
    {
        public void remoteLog(int logType, Map<String, String> reportDict, Map<String, String> commonDict);
    };
    public static RTCCSSignalRemoteLogSPIProviderImpl sharedInstance() {
        if (sharedInstance != null) {
            return sharedInstance;
        }

        synchronized (RTCCSSignalRemoteLogSPIProviderImpl.class)
        {
            if (sharedInstance == null) {
                sharedInstance = new RTCCSSignalRemoteLogSPIProviderImpl();
            }
        }
        return sharedInstance;
    }
    /**
     * logType is ignored; returns a freshly built common parameter set.
     */
    public RTCCSLogCommonParams generateLogCommonParams( int logType) {
        return RTCCSLogCommonParams.currentCommonParams();
    }
    /**
     * Entries are dropped when no callback is registered; reading the field into a local keeps the
     * null check and the call consistent.
     */
    public void remoteLog( int logType, Map<String, String> reportDict, Map<String, String> commonDict) {
        RemoteLogCallback  delegate = callbackImpl;
        if (delegate != null)
        {
            delegate.remoteLog(logType,reportDict,commonDict);
        }
    }
    public void  setDelegateRemoteLog(RemoteLogCallback delegateLog)
    {
        this.callbackImpl = delegateLog;
    }
}
