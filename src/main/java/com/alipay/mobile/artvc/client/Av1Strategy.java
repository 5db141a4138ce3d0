/*
 * Eagerly created process-wide singleton that decides whether AV1 decoding is allowed, based on
 * the CPU core count read once at construction.
 */
package com.alipay.mobile.artvc.client;

import com.alipay.mobile.artvc.log.Log;

public class Av1Strategy {

    private final int cpuCores;

    private final String TAG = "Av1Strategy";

    private static volatile Av1Strategy av1Strategy = new Av1Strategy();

    public static Av1Strategy getInstance() {
        return av1Strategy;
    }

    @Override
    public String toString() {
        return "Av1Strategy{" +
                "," +
                "enableAv1Decode=" +
                isAv1DecodeEnabled() +
                "}";
    }

    private Av1Strategy() {
        cpuCores = Runtime.getRuntime().availableProcessors();
        Log.I(TAG, "cpuCores = " + cpuCores);
    }

    public synchronized boolean isAv1DecodeEnabled() {
        // 4核及以上才进行av1解码
        if (cpuCores >= 4) {
            return true;
        }
        return false;
    }
}
