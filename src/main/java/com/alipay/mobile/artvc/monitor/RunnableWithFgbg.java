/*
 * Base for a task that runs against a UserLeaveHintMonitor passed in.
 */
package com.alipay.mobile.artvc.monitor;

public abstract class RunnableWithFgbg {
    public abstract void run(UserLeaveHintMonitor fgBg);
}
