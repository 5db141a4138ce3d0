package com.alipay.mobile.artvc.statistic;

/**
 * Average QP of the frames coded since the previous call, from the cumulative frame count and QP
 * sum.
 */
public class QpSumStatics {
    private int lastFrames = 0;
    private int lastQpSum = 0;

    /**
     * Returns 0 when no frame was coded since the previous call; counters that went back (a new
     * stream) count from 0.
     */
    public float calAvgQpSum(int frames, int qpSum) {
        if (frames < lastFrames || qpSum < lastQpSum) {
            lastFrames = 0;
            lastQpSum = 0;
        }
        float avgQp = frames > lastFrames ? (float) (qpSum - lastQpSum) / (frames - lastFrames) : 0;
        lastFrames = frames;
        lastQpSum = qpSum;
        return avgQp;
    }
}
