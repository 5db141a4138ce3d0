/*
 * Lazily created singleton that forwards remote log entries to native code only when the
 * cross-platform logger flag in RTCCSEngine's snapshot is on.
 */
package com.alipay.mobile.artvc.crossplatform.api;

import java.util.Map;

public class RTCCSRemoteLoggerAdapter {
    private static RTCCSRemoteLoggerAdapter sharedInstance;
    private native void nativeRemoteLog(final int logType, final Map<String, String> reportDict);
    /**
     * Double-checked locking: the first check skips the lock once an instance exists, and the
     * second check inside the lock stops two threads from both creating one.
     */
    public static RTCCSRemoteLoggerAdapter sharedInstance() {
        if (sharedInstance != null) {
            return sharedInstance;
        }

        synchronized (RTCCSRemoteLoggerAdapter.class)
        {
            if (sharedInstance == null) {
                sharedInstance = new RTCCSRemoteLoggerAdapter();
            }
        }
        return sharedInstance;
    }
    public static boolean useNativePlatformRemoteLogger() {
        return RTCCSEngine.sharedConfig().useNativePlatformLoggerProccessor;
    }
    public static boolean useCrossPlatformRemoteLogger() {
        return RTCCSEngine.sharedConfig().useCrossPlatformLoggerProccessor;
    }

    /**
     * Drops the entry silently when cross-platform logging is off; the native-platform flag is not
     * checked here.
     */
    public static void remoteLog( final int logType, final Map<String, String> reportDict) {
        if (useCrossPlatformRemoteLogger()) {
            sharedInstance().nativeRemoteLog(logType, reportDict);
        }
    }
}
