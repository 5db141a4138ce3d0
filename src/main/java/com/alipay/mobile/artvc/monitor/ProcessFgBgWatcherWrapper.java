/*
 * Adapts the process-wide ProcessFgBgWatcher to the local FgBgCallback interface. A static adapter
 * wraps the caller's callback, forwards foreground and background moves to it and logs any
 * exception it throws. Only one adapter is registered at a time, and the synchronized static
 * methods swap it, remove it, or ask the watcher whether the process is in the foreground.
 */
package com.alipay.mobile.artvc.monitor;

import com.alipay.mobile.artvc.log.Log;
import com.alipay.mobile.artvc.utilities.ContextUtility;
import com.alipay.mobile.common.fgbg.ProcessFgBgWatcher;

class ProcessFgBgWatcherWrapper {
    
    /**
     * The single adapter currently registered with the watcher, or null; it is guarded by the
     * class lock.
     */
    static private ProcessFgBgWatcher.FgBgCallback     mFgBgCallback  = null;
    
    private final static String    TAG            = "ProcessFgBgWatcherWrapper";
    
    public interface FgBgCallback {
        void onMoveToForeground(String activityName);
        
        void onMoveToBackground(String activityName);
    }
    
    static synchronized void registerCallback(final FgBgCallback fgBgCallback) {
        
        // A second registration first removes the previous adapter, so only the newest callback
        // receives events.
        if (mFgBgCallback != null) {
            Log.E(TAG, "registerCallback this.mFgBgCallback!=null");
            ProcessFgBgWatcher.getInstance().unregisterCallback(mFgBgCallback);
        }
        
        // The adapter catches exceptions from the wrapped callback, so a failing callback does not
        // throw back into the watcher.
        mFgBgCallback = new ProcessFgBgWatcher.FgBgCallback() {
            
            public void onMoveToForeground(String activityName) {
                if (fgBgCallback != null) {
                    try {
                        fgBgCallback.onMoveToForeground(activityName);
                    } catch (Exception e1) {
                        Log.E(TAG, "onMoveToForeground " + e1.getMessage());
                        e1.printStackTrace();
                    }
                }
                
            }
            
            public void onMoveToBackground(String activityName) {
                if (fgBgCallback != null) {
                    try {
                        fgBgCallback.onMoveToBackground(activityName);
                    } catch (Exception e) {
                        Log.E(TAG, "onMoveToBackground " + e.getMessage());
                        e.printStackTrace();
                    }
                }
            }
        };
        
        ProcessFgBgWatcher.getInstance().registerCallback(mFgBgCallback);
    }
    
    /**
     * Does nothing when nothing is registered, so repeated calls are harmless.
     */
    static synchronized void unregisterCallback() {
        
        if (mFgBgCallback != null) {
            ProcessFgBgWatcher.getInstance().unregisterCallback(mFgBgCallback);
            mFgBgCallback = null;
        }
    }
    
    static synchronized boolean isProcessForeground() {
        return ProcessFgBgWatcher.getInstance().isProcessForeground(
                ContextUtility.getContext()) ? true : false;
    }
}
