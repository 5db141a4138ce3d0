package com.alipay.mobile.artvc.monitor;

import android.content.Context;
import android.os.SystemClock;

import com.alipay.mobile.artvc.log.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * CPU usage of this process in percent of all cores, from the process times in /proc/self/stat.
 * Each read is measured against the previous sample, so it needs no thread and nothing to stop.
 */
public class CpuMonitor {
    private static final String TAG = "CpuMonitor";
    private static final String STAT_FILE = "/proc/self/stat";
    // USER_HZ: the times in /proc are in 1/100 s on Android kernels.
    private static final int CLOCK_TICKS_PER_SECOND = 100;
    // Several streams read the usage in the same stats cycle; reads closer than this to the last
    // sample return the last value instead of measuring a few milliseconds.
    static final long MIN_INTERVAL_MS = 500;

    private final int cpuCount;
    private long lastCpuTicks;
    private long lastSampleTimeMs;
    private int lastUsage = 0;

    public CpuMonitor(Context context) {
        cpuCount = Runtime.getRuntime().availableProcessors();
        lastCpuTicks = readCpuTicks();
        lastSampleTimeMs = SystemClock.elapsedRealtime();
    }

    public static boolean isSupported() {
        return new File(STAT_FILE).canRead();
    }

    /**
     * Usage since the previous sample, 0 to 100.
     */
    public synchronized int getCpuUsageCurrent() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastSampleTimeMs < MIN_INTERVAL_MS) {
            return lastUsage;
        }
        long cpuTicks = readCpuTicks();
        if (cpuTicks < 0 || lastCpuTicks < 0) {
            lastCpuTicks = cpuTicks;
            return lastUsage;
        }
        lastUsage = usagePercent(lastCpuTicks, lastSampleTimeMs, cpuTicks, now, cpuCount);
        lastCpuTicks = cpuTicks;
        lastSampleTimeMs = now;
        return lastUsage;
    }

    /**
     * CPU time used between two samples over the wall time between them times the number of cores.
     */
    static int usagePercent(long prevTicks, long prevTimeMs, long ticks, long timeMs, int cpuCount) {
        return (int) ((ticks - prevTicks) * 1000L * 100 / (CLOCK_TICKS_PER_SECOND * (timeMs - prevTimeMs) * cpuCount));
    }

    /**
     * utime + stime (fields 14 and 15). The name in field 2 may hold spaces and ')', so fields are
     * counted from the last ')'.
     */
    static long parseCpuTicks(String statLine) {
        String[] fields = statLine.substring(statLine.lastIndexOf(')') + 2).split(" ");
        // fields[0] is field 3
        return Long.parseLong(fields[11]) + Long.parseLong(fields[12]);
    }

    private static long readCpuTicks() {
        try (BufferedReader reader = new BufferedReader(new FileReader(STAT_FILE))) {
            return parseCpuTicks(reader.readLine());
        } catch (IOException e) {
            Log.E(TAG, "readCpuTicks failed, " + e.getMessage());
            return -1;
        }
    }
}
