/*
 * Holds a process-wide flag for whether the business layer wants end-to-end encryption, and
 * exposes native methods that manage the encryption state: reset, self uid and custom key
 * material, per-stream uid, feed and SDP bindings, offered algorithms, and the answer and update
 * notifications. getInstance lazily creates the single instance with a locked second check. The
 * KEY_ constants are the JSON field names read and written by RTCE2EEManagerAdapter.
 */
package com.alipay.mobile.artvc.e2ee;

import java.util.List;
import java.util.Map;

public class E2EEManager {
    public static final String KEY_E2EEOffer = "E2EEOffer";
    public static final String KEY_E2EEAnswer = "E2EEAnswer";
    public static final String KEY_enable = "enable";
    public static final String KEY_algorithm = "algorithm";
    public static final String KEY_rikm = "rikm";
    public static final String KEY_type = "type";
    public static final String KEY_k = "k";
    public static final String KEY_d = "d";
    public static final String KEY_u = "u";
    public static final String KEY_offset = "offset";

    private static E2EEManager e2EEManager;

    private boolean bizEnableE2EE = false;

    private E2EEManager() {}

    public static E2EEManager getInstance() {
        if (e2EEManager != null) {
            return e2EEManager;
        }
        synchronized (E2EEManager.class) {
            if (e2EEManager == null) {
                e2EEManager = new E2EEManager();
            }
        }
        return e2EEManager;
    }

    public synchronized void setBizEnableE2EE(boolean enableE2EE) {
        bizEnableE2EE = enableE2EE;
    }

    public synchronized boolean isBizEnableE2EE() {
        return bizEnableE2EE;
    }

    public synchronized boolean isEnableE2EE() {
        // Encryption counts as enabled only when both the business flag and the native layer
        // agree; the native check is skipped when the flag is false.
        return bizEnableE2EE && nativeIsEnableE2EE();
    }

    private native boolean nativeIsEnableE2EE();

    public native void nativeReset();

    public native void nativeSetCustomIkm(String customIkm);

    public native void nativeSetSelfUid(String selfUid);

    public native void nativeSetStreamIdAndSsrcSdp(String streamId, String sdp);

    public native void nativeSetStreamIdAndUid(String streamId, String uid);

    public native void nativeSetStreamIdAndFeedIdBySubscribe(String streamId, String feedId);

    public native List<String> nativeGetE2EEOfferAlgorithms();

    public native boolean nativeNotifyE2EEAnswer(List<String> algorithm, String rikm, Map<String, Map<String,Integer>> offset);

    public native boolean nativeNotifyUpdateE2EEAlgorithms(List<String> algorithms);
}
