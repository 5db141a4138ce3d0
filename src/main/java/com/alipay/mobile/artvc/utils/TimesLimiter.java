/*
 * Allows up to maxCnt updates per window of maxTimeDurationMs, with check false once the count
 * passes maxCnt. The clock is read only after maxCnt updates; e.g. maxCnt 2, 1000 ms: updates at
 * 0, 100, 200 give true, true, false, and at 1200 the window restarts and gives true.
 */
package com.alipay.mobile.artvc.utils;

public final class TimesLimiter {

    protected long cnt;
    protected final long maxCnt;
    private long lastTimeMs;
    private final long maxTimeDuration;


    public TimesLimiter(int maxTimeDurationMs,int maxCnt) {
        this.cnt = 0;
        this.lastTimeMs = System.currentTimeMillis();
        this.maxCnt = maxCnt;
        this.maxTimeDuration = maxTimeDurationMs;
    }

    public void update() {
        if (cnt >= maxCnt) {
            long tmpNowMs = System.currentTimeMillis();
            long tmpDuration = tmpNowMs - lastTimeMs;
            if (tmpDuration >= maxTimeDuration) {
                cnt = 0;
                lastTimeMs = tmpNowMs;
            }
        }
        cnt++;
    }

    public boolean check() {
        return cnt <= maxCnt;
    }

    public boolean updateAndCheck() {
        update();
        return check();
    }

}
