/*
 * Keeps one current statistics manager, which pairs an instance reporter with a room reporter,
 * plus a bounded FIFO of earlier managers. onGetInstance archives the current manager into history
 * unless it is already reported or history already holds 16, then replaces it with a fresh one.
 * Callers drain history with getFirstHistory followed by rmFirstHistory. The static state is
 * reached only through synchronized static methods, so it is guarded by the class lock.
 * toJSONObject merges both reporters into one map and logs derived costs.
 */
package com.alipay.mobile.artvc.statistic.global;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.artvc.log.Log;

import java.util.ArrayList;

public class StatsGlobalReportManager implements GlobalReporterInterface {

    static final String TAG = "SGReportManager";

    /**
     * Sentinel for a value that was not recorded; isInvalid and isValid compare against it.
     */
    public static final long LONGInvalid = -44444;
    public static final int INATInvalid = -44444;

    private static ArrayList<StatsGlobalReportManager> history = new ArrayList<>();

    /**
     * volatile, together with the synchronized accessors, keeps the lazily created manager visible
     * across threads.
     */
    private volatile static StatsGlobalReportManager statsGlobalReportManager;

    public SGInstanceReporter instanceReporter = new SGInstanceReporter();

    public SGRoomReporter roomReporter = new SGRoomReporter();

    public boolean isReported = false;

    public synchronized static StatsGlobalReportManager getInstance() {
        Log.D(TAG, "getInstance");
        if (statsGlobalReportManager == null) {
            statsGlobalReportManager = new StatsGlobalReportManager();
        }
        return statsGlobalReportManager;
    }

    public synchronized static boolean isInited() {
        return statsGlobalReportManager != null;
    }

    public synchronized static void onGetInstance() {
        if (statsGlobalReportManager == null) {
            // DoNothing
        } else if (statsGlobalReportManager.isReported) {
            // DoNothing
        } else if (history.size() >= 16) {
            // DoNothing
        } else {
            Log.I(TAG, "add to history");
            history.add(statsGlobalReportManager);
        }
        // The slot is cleared in every branch, so a manager that was not archived is dropped
        // before the fresh one is created.
        statsGlobalReportManager = null;
        getInstance();
    }

    public synchronized static StatsGlobalReportManager getFirstHistory() {
        StatsGlobalReportManager ret;
        if (history.size() > 0) {
            ret = history.get(0);
        } else {
            ret = null;
        }
        return ret;
    }

    /**
     * Precondition: history must not be empty, because remove(0) throws on an empty list; check
     * getFirstHistory for null first.
     */
    public synchronized static void rmFirstHistory() {
        history.remove(0);
    }

    /**
     * Locks this manager object, not the class lock that the static methods use.
     */
    public synchronized void onJoinOrCreateRoom() {
        instanceReporter.onJoinOrCreateRoom();
    }

    public static boolean isInvalid(long value) {
        return value == LONGInvalid;
    }

    public static boolean isValid(long value) {
        return !isInvalid(value);
    }

    @Override
    public JSONObject toJSONObject(JSONObject dataOld) {
        if (dataOld == null) {
            dataOld = new JSONObject();
        }
        instanceReporter.toJSONObject(dataOld);
        // Room keys are put after instance keys; the two key sets do not overlap, so neither
        // overwrites the other.
        roomReporter.toJSONObject(dataOld);
        Log.D(TAG, dataOld.toJSONString());
        // Computed only for the first room: created at 1000 with inRoomB 1350 gives createCost
        // 350; any other count logs "?".
        Log.D(TAG, "createCost = " + (instanceReporter.inRoomTimes == 1 ? (roomReporter.inRoomB - instanceReporter.getInstanceT) : "?"));
        // Logs -1 while onAlipayConfigT still holds the sentinel; otherwise, created at 1000 with
        // config at 1200 gives 200.
        Log.D(TAG, "AlipayConfigCost = " + ((instanceReporter.onAlipayConfigT == LONGInvalid) ? -1 : (instanceReporter.onAlipayConfigT - instanceReporter.getInstanceT)));
        return dataOld;
    }
}
