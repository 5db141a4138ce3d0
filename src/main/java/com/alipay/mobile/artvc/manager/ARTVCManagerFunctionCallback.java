/*
 * Declares a single abstract hook that takes a RunnableWithFgbg and a HandlerWrapper and returns a
 * UserLeaveHintMonitor.APUserLeaveHintListener.
 */
package com.alipay.mobile.artvc.manager;

import com.alipay.mobile.artvc.monitor.RunnableWithFgbg;
import com.alipay.mobile.artvc.monitor.UserLeaveHintMonitor;
import com.alipay.mobile.artvc.utilities.HandlerWrapper;

public abstract class ARTVCManagerFunctionCallback {
    public abstract UserLeaveHintMonitor.APUserLeaveHintListener runOnFg(RunnableWithFgbg r, HandlerWrapper handleWrapper);
}
