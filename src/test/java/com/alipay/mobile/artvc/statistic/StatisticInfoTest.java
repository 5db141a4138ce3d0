/*
 * Checks that StatisticInfo takes encoder figures from the video send report in a stats array. It
 * also checks that BitrateStatics and QpSumStatics turn cumulative counters into per-interval
 * values. Both helpers keep the previous sample, so each result depends on the call before it.
 */
package com.alipay.mobile.artvc.statistic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.elsavia.StatsReport;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Also covers the bitrate and QP arithmetic StatisticInfo and StatisticsManager share. */
@RunWith(RobolectricTestRunner.class)
public class StatisticInfoTest {
    /**
     * Builds an ssrc report from name/value pairs taken two at a time; an odd trailing name is
     * dropped.
     */
    private static StatsReport report(String id, double ts, String... nameValues) {
        StatsReport.Value[] values = new StatsReport.Value[nameValues.length / 2];
        for (int i = 0; i < values.length; i++) {
            values[i] = new StatsReport.Value(nameValues[2 * i], nameValues[2 * i + 1]);
        }
        return new StatsReport(id, "ssrc", ts, values);
    }

    /**
     * Every call reuses id ssrc_1_send, so successive reports look like one stream advancing.
     */
    private static StatsReport videoSend(double ts, String bytes, String frames, String qpSum) {
        return report("ssrc_1_send", ts, "mediaType", "video", "googCodecName", "H264",
                "googFrameWidthSent", "640", "googFrameHeightSent", "360", "googFrameRateSent", "15",
                "bytesSent", bytes, "framesEncoded", frames, "qpSum", qpSum);
    }

    @Test
    public void encoderStatsComeFromTheVideoSendReport() {
        StatisticInfo statisticInfo = new StatisticInfo(null);
        StatsReport audioSend = report("ssrc_2_send", 1000, "mediaType", "audio", "googCodecName", "opus", "bytesSent", "9");
        StatsReport videoRecv = report("ssrc_3_recv", 1000, "mediaType", "video", "googCodecName", "VP8");

        // Only the video send report is read; bitrate is 0 because no earlier sample exists, while
        // QP is 300 / 10 = 30.
        StatisticInfoForDebug first = statisticInfo.updateEncoderStatistics(new StatsReport[]{audioSend, videoSend(1000, "1000", "10", "300"), videoRecv});
        assertEquals("H264", first.codecName);
        assertEquals(640, first.frameWidth);
        assertEquals(360, first.frameHeight);
        assertEquals(15, first.frameRate);
        assertEquals(0, first.bitrate);
        assertEquals(30f, first.avgQp, 0.001f);
        assertEquals(-1, first.cpuUsage);

        // 125000 bytes in 1 s = 1 Mbps; 2700 QP over 30 frames = 90
        StatisticInfoForDebug second = statisticInfo.updateEncoderStatistics(new StatsReport[]{videoSend(2000, "126000", "40", "3000")});
        assertEquals(1000000, second.bitrate);
        assertEquals(90f, second.avgQp, 0.001f);

        // Without a video send report no codec name is filled.
        assertNull(statisticInfo.updateEncoderStatistics(new StatsReport[]{videoRecv}).codecName);
    }

    @Test
    public void bitrateAndQpRules() {
        BitrateStatics bitrate = new BitrateStatics();
        assertEquals(0, bitrate.calcBitrate(5000, 1000));
        // 1000 more bytes over 1000 ms gives 8000 bit/s, so timestamps are in milliseconds.
        assertEquals(8000, bitrate.calcBitrate(6000, 2000));
        assertEquals(0, bitrate.calcBitrate(7000, 2000)); // no time passed
        assertEquals(0, bitrate.calcBitrate(100, 3000)); // counter restarted

        QpSumStatics qp = new QpSumStatics();
        // On the first sample, 100 QP over 4 frames gives 25.
        assertEquals(25f, qp.calAvgQpSum(4, 100), 0.001f);
        assertEquals(0f, qp.calAvgQpSum(4, 100), 0.001f); // no new frames
        assertEquals(0f, qp.calAvgQpSum(10, 0), 0.001f); // receive side passes no QP
        // 2 frames is below the previous 10, so the counters are taken as fresh: 40 / 2 = 20.
        assertEquals(20f, qp.calAvgQpSum(2, 40), 0.001f); // counters restarted
    }
}
