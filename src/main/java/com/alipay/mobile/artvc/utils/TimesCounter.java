/*
 * Signals every maxCnt-th update: the count cycles 1 to maxCnt and check is true at maxCnt. The
 * one-argument constructor starts at maxCnt - 1, so with 3, updateAndCheck gives true, false,
 * false, true.
 */
package com.alipay.mobile.artvc.utils;

public final class TimesCounter {
    private int cnt;
    private final int maxCnt;


    public TimesCounter(int maxCnt) {
        this(maxCnt, maxCnt - 1);
    }

    public TimesCounter(int maxCnt, int cnt) {
        this.maxCnt = maxCnt;
        this.cnt = cnt;
    }

    public void update() {
        if (cnt >= maxCnt) {
            cnt = 0;
        }
        cnt++;
    }

    public boolean check() {
        return cnt >= maxCnt;
    }

    public boolean updateAndCheck() {
        update();
        return check();
    }

    public void reset() {
        cnt = 0;
    }
}
