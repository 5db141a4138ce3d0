package com.alipay.mobile.artvc.monitor;

/**
 * A watcher of some device state that can be started and stopped.
 */
public interface Monitor {
    void startMonitor();

    void stopMonitor();
}
