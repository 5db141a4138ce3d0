/*
 * Holds one process-wide snapshot of the cross-platform gray flags and refreshes it when an engine
 * is built. The constructor registers the native SPI provider first and then copies the flags from
 * ConfigManager's RTCCSGrayConfig into the static snapshot. The adapters read that snapshot
 * through sharedConfig().
 */
package com.alipay.mobile.artvc.crossplatform.api;

import com.alipay.mobile.artvc.config.ConfigManager;
import com.alipay.mobile.artvc.log.Log;

public class RTCCSEngine {
    static private final String TAG =  "[Crossplatform] RTCCSEngine";
    /**
     * Defaults match RTCCSGrayConfig's reset values: cross-platform off, native on, switch off.
     */
    public static class RTCCSGrayConfigSnapshot {
        public boolean useCrossPlatformCircleEventLoggerProccessor = false;
        public boolean useCrossPlatformLoggerProccessor = false;
        public boolean useNativePlatformCircleEventLoggerProccessor = true;
        public boolean useNativePlatformLoggerProccessor = true;
        public  boolean isSwitchOn = false;
    };
    private native void nativeRegisterSPIProvider();
    /**
     * Static and shared by all instances; initConfig overwrites its fields in place, so the
     * reference from sharedConfig never changes.
     */
    private static RTCCSGrayConfigSnapshot snapshotConfig = new RTCCSGrayConfigSnapshot();
    public RTCCSEngine() {
        nativeRegisterSPIProvider();
        initConfig();
    }
    /**
     * Copies only the five boolean flags; the raw mode ints in RTCCSGrayConfig are not carried
     * over.
     */
    public void initConfig() {
        RTCCSGrayConfig config = ConfigManager.getInstance().getCrossplatformGrayConfig();
        snapshotConfig.useCrossPlatformCircleEventLoggerProccessor = config.useCrossPlatformCircleEventLoggerProccessor;
        snapshotConfig.useNativePlatformCircleEventLoggerProccessor = config.useNativePlatformCircleEventLoggerProccessor;
        snapshotConfig.useCrossPlatformLoggerProccessor = config.useCrossPlatformLoggerProccessor;
        snapshotConfig.useNativePlatformLoggerProccessor = config.useNativePlatformLoggerProccessor;
        snapshotConfig.isSwitchOn = config.isSwitchOn;
        Log.D(TAG, "initConfig " + snapshotConfig.isSwitchOn);
    }

    /**
     * Returns the live snapshot, so callers see changes from later initConfig calls.
     */
    public static RTCCSGrayConfigSnapshot sharedConfig() {
        return snapshotConfig;
    }
}
