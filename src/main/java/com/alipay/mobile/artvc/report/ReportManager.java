/*
 * Routes report data to a pluggable ReportInterface. Until a reporter is set, reports are held in
 * two parallel lists, and they are replayed in arrival order once one is registered. Each public
 * method is synchronized on the manager, so caching, replay and forwarding never interleave.
 */
package com.alipay.mobile.artvc.report;

import com.alipay.mobile.artvc.log.Log;

import java.util.ArrayList;

/**
 * 数据上报管理：
 * 上报实现注册前的数据先缓存，注册后再补报。
 */

public class ReportManager {
    private static final String TAG = "MrtcReportManager";

    // 上报实现
    private ReportInterface reportInterface = null;
    // 在上述注册前可能有数据上报，需要预先缓存。
    private final ArrayList<Integer> cacheReportType = new ArrayList<>();
    private final ArrayList<Object> cacheReportData = new ArrayList<>();

    synchronized public void setReporter(ReportInterface reporter) {
        Log.D(TAG, "setReporter reportInterface=" + reporter);
        this.reportInterface = reporter;
        // A null reporter drops everything cached, and later reports start caching again.
        if(reporter == null) {
            clean();
            return;
        }

        // 注册后可能会有数据缓存，需要消费
        if(cacheReportData.size() == cacheReportType.size()) {
            // Replay goes through reportData, which now finds reportInterface set and forwards
            // each item instead of caching it again; the lists are cleared only after the loop.
            for(int i = 0; i < cacheReportType.size(); i++){
                reportData(cacheReportType.get(i), cacheReportData.get(i));
            }
        }
        clean();
    }

    synchronized public ReportInterface getReport() {
        return this.reportInterface;
    }

    /**
     * 数据上报的入口
     * 可能会在外部线程和mrtc内部线程上报，此处加锁保证数据的时序。
     */
    synchronized public <T> void reportData(int type, T reportData) {
        Log.D(TAG, "reportData type=" + type
            + ",data=" + reportData + " reportInterface=" + this.reportInterface);
        if(reportInterface != null) {
            this.reportInterface.reportData(type, reportData);
            return;
        }

        // 缓存，等待注册
        this.cacheReportData.add(reportData);
        this.cacheReportType.add(type);
    }

    private void clean() {
        this.cacheReportType.clear();
        this.cacheReportData.clear();
    }
}
