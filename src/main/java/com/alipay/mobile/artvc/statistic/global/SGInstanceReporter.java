/*
 * Collects per-instance timing and usage values and writes them into a fastjson JSONObject for the
 * global report. StatsGlobalReportManager creates one per manager, onJoinOrCreateRoom raises the
 * room counter, and toJSONObject copies the four values under fixed keys.
 */
package com.alipay.mobile.artvc.statistic.global;

import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.artvc.log.Log;

/**
 * MRtcEngine全局数据
 */
public class SGInstanceReporter implements GlobalReporterInterface {
    public boolean callSetServerAddr = false;//是否调用过setServerAddr
    public long getInstanceT = 0;//对象创建时间
    /**
     * Starts at the same value as StatsGlobalReportManager.LONGInvalid, which that class checks so
     * that AlipayConfigCost is logged as -1 while this was never set.
     */
    public long onAlipayConfigT = -44444L;//onAlipayConfig时间
    public long inRoomTimes = 0;//本实例加入房间次数（房间主人&被邀请）

    SGInstanceReporter() {
        inRoomTimes = 0;
        // Creation moment in epoch milliseconds, used later as the base for the cost logs.
        getInstanceT = System.currentTimeMillis();
    }

    public void onJoinOrCreateRoom() {
        inRoomTimes += 1;
    }

    @Override
    public JSONObject toJSONObject(JSONObject data) {
        if (data == null) {
            data = new JSONObject();
        }
        // On an exception the message is logged and the same object is still returned, holding
        // whichever keys were put before the failure.
        try {
            data.put("getInstanceT", getInstanceT);
            data.put("inRoomTimes", inRoomTimes);
            data.put("onAlipayConfigT", onAlipayConfigT);
            data.put("setServerAddr", callSetServerAddr);
        } catch (Exception e) {
            Log.E("SGReportManager:SGInstanceReporter", e.getMessage());
        }
        return data;
    }
}
