package com.alipay.mobile.artvc.monitor;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CpuMonitorTest {
    @Test
    public void usageIsCpuTimeOverWallTimeOfAllCores() {
        // 150 ticks = 1.5 s of CPU in 2 s of wall time: 18 % of four cores.
        assertEquals(18, CpuMonitor.usagePercent(1000, 5000, 1150, 7000, 4));
    }

    @Test
    public void ticksAreUtimePlusStimeCountedFromTheLastParenthesis() {
        String stat = "1234 (my (odd) app) S 1 1234 0 0 -1 4194560 2000 0 0 0 321 79 0 0 20 0 30 0 100 0";
        assertEquals(400, CpuMonitor.parseCpuTicks(stat));
    }
}
