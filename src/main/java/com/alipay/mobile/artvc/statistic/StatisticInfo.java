package com.alipay.mobile.artvc.statistic;

import com.alipay.mobile.artvc.monitor.CpuMonitor;

import org.elsavia.StatsReport;

/**
 * Encoder side of one connection for the debug snapshot: read from the video send report of each
 * stats cycle. It keeps the byte and QP counters between cycles, so one instance serves one
 * connection.
 */
public class StatisticInfo {
    private final CpuMonitor cpuMonitor;
    private final BitrateStatics bitrateStatics = new BitrateStatics();
    private final QpSumStatics qpSumStatics = new QpSumStatics();

    public StatisticInfo(CpuMonitor cpuMonitor) {
        this.cpuMonitor = cpuMonitor;
    }

    /**
     * Returns a new snapshot. Only "ssrc" reports whose id contains "send" and whose mediaType is
     * video are read; without one (a receiving connection) the encoder fields keep their defaults.
     * cpuUsage is -1 without a monitor.
     */
    public StatisticInfoForDebug updateEncoderStatistics(StatsReport[] reports) {
        StatisticInfoForDebug info = new StatisticInfoForDebug();
        for (StatsReport report : reports) {
            if (!"ssrc".equalsIgnoreCase(report.type) || !report.id.contains("send") || !isVideo(report)) {
                continue;
            }
            long bytesSent = 0;
            int framesEncoded = 0;
            int qpSum = 0;
            for (StatsReport.Value value : report.values) {
                if ("googCodecName".equalsIgnoreCase(value.name)) {
                    info.codecName = value.value;
                } else if ("codecImplementationName".equalsIgnoreCase(value.name)) {
                    info.codecImplementationName = value.value;
                } else if ("googFrameWidthSent".equalsIgnoreCase(value.name)) {
                    info.frameWidth = Integer.parseInt(value.value);
                } else if ("googFrameHeightSent".equalsIgnoreCase(value.name)) {
                    info.frameHeight = Integer.parseInt(value.value);
                } else if ("googFrameRateSent".equalsIgnoreCase(value.name)) {
                    info.frameRate = Integer.parseInt(value.value);
                } else if ("googAvgEncodeMs".equalsIgnoreCase(value.name)) {
                    info.avgEncodeMs = Integer.parseInt(value.value);
                } else if ("bytesSent".equalsIgnoreCase(value.name)) {
                    bytesSent = Long.parseLong(value.value);
                } else if ("framesEncoded".equalsIgnoreCase(value.name)) {
                    framesEncoded = Integer.parseInt(value.value);
                } else if ("qpSum".equalsIgnoreCase(value.name)) {
                    qpSum = Integer.parseInt(value.value);
                }
            }
            info.bitrate = bitrateStatics.calcBitrate(bytesSent, report.timestamp);
            info.avgQp = qpSumStatics.calAvgQpSum(framesEncoded, qpSum);
        }
        info.cpuUsage = cpuMonitor == null ? -1 : cpuMonitor.getCpuUsageCurrent();
        return info;
    }

    private static boolean isVideo(StatsReport report) {
        for (StatsReport.Value value : report.values) {
            if ("mediaType".equalsIgnoreCase(value.name)) {
                return "video".equalsIgnoreCase(value.value);
            }
        }
        return false;
    }
}
