package com.alipay.mobile.artvc.statistic;

/**
 * Debug snapshot of the video encoder of one connection, handed to the application as a copy.
 * bitrate is in the unit of BitrateStatics, avgQp the average QP per frame, cpuUsage -1 when
 * unknown.
 */
public class StatisticInfoForDebug {
    public String codecName;
    public String codecImplementationName;
    public int frameWidth;
    public int frameHeight;
    public int frameRate;
    public int avgEncodeMs;
    public int bitrate;
    public float avgQp;
    public int cpuUsage;

    public StatisticInfoForDebug copy() {
        StatisticInfoForDebug target = new StatisticInfoForDebug();
        target.codecName = codecName;
        target.codecImplementationName = codecImplementationName;
        target.frameWidth = frameWidth;
        target.frameHeight = frameHeight;
        target.frameRate = frameRate;
        target.avgEncodeMs = avgEncodeMs;
        target.bitrate = bitrate;
        target.avgQp = avgQp;
        target.cpuUsage = cpuUsage;
        return target;
    }

    @Override
    public String toString() {
        return "StatisticInfoForDebug{" +
                "codecName='" + codecName + '\'' +
                ", codecImplementationName='" + codecImplementationName + '\'' +
                ", frameWidth=" + frameWidth +
                ", frameHeight=" + frameHeight +
                ", frameRate=" + frameRate +
                ", avgEncodeMs=" + avgEncodeMs +
                ", bitrate=" + bitrate +
                ", avgQp=" + avgQp +
                ", cpuUsage=" + cpuUsage +
                '}';
    }
}
