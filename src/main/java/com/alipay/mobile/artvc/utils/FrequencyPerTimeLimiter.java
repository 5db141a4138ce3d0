/*
 * Detects bursts: every maxCnt-th call to onEventHappen closes a window and returns true if it
 * lasted under minTimeLengthMs, e.g. with 5 and 1000 ms, a fifth event 600 ms after the window
 * start gives true.
 */
package com.alipay.mobile.artvc.utils;

public class FrequencyPerTimeLimiter {


    private final int maxCnt;
    private final int minTimeLengthMs;

    private int cnt = 0;
    private long startTime = System.currentTimeMillis();

    public FrequencyPerTimeLimiter(int maxCnt, int minTimeLengthMs) {
        ToolSet.assertTrue(maxCnt > 0 && minTimeLengthMs > 0,
                "FrequencyPerTimeLimiter " + maxCnt + " " + minTimeLengthMs);
        this.maxCnt = maxCnt;
        this.minTimeLengthMs = minTimeLengthMs;
    }

    public boolean onEventHappen() {
        cnt++;
        if (cnt >= maxCnt) {
            long tmpNow = System.currentTimeMillis();
            long tmpLengthMs = tmpNow - startTime;
            // Count and window start reset on every maxCnt-th event, whatever the result.
            cnt = 0;
            startTime = tmpNow;
            if (tmpLengthMs < minTimeLengthMs) {
                return true;
            }
        }
        return false;
    }
}
