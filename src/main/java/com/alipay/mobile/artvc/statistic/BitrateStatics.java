package com.alipay.mobile.artvc.statistic;

/**
 * Bitrate of one cumulative byte counter, in bits per second over the interval since the
 * previous call.
 */
public class BitrateStatics {
    private long lastBytes = -1;
    private double lastTimestampMs = 0;

    /**
     * Returns 0 on the first call, when time has not advanced, or when the counter went back (a
     * new stream); each call becomes the base of the next.
     */
    public int calcBitrate(long cumulativeBytes, double timestampMs) {
        int bitrate = 0;
        if (lastBytes >= 0 && timestampMs > lastTimestampMs && cumulativeBytes >= lastBytes) {
            bitrate = (int) ((cumulativeBytes - lastBytes) * 8 * 1000 / (timestampMs - lastTimestampMs));
        }
        lastBytes = cumulativeBytes;
        lastTimestampMs = timestampMs;
        return bitrate;
    }
}
