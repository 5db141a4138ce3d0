package com.alipay.mobile.artvc.statistic;

/**
 * Schedule of the quality reports, in seconds: phase one runs from step1StartTime, phase two from
 * step2StartTime, and reporting ends after totalTimerLength. Each phase samples every
 * sampleInterval and uploads every interval.
 */
public class QualityReport {
    public int step1StartTime;
    public int step2StartTime;
    public int interval1;
    public int interval2;
    public int sampleInterval1;
    public int sampleInterval2;
    public int totalTimerLength;

    @Override
    public String toString() {
        return "QualityReport{" +
                "step1StartTime=" + step1StartTime +
                ", step2StartTime=" + step2StartTime +
                ", interval1=" + interval1 +
                ", interval2=" + interval2 +
                ", sampleInterval1=" + sampleInterval1 +
                ", sampleInterval2=" + sampleInterval2 +
                ", totalTimerLength=" + totalTimerLength +
                '}';
    }
}
