/*
 * Converts two mute thresholds, given in milliseconds in a JSON string, into counts of 10 ms audio
 * points. Each threshold changes only when its key is present. A later parse without that key
 * keeps the earlier value instead of going back to the 600-point default.
 */
package com.alipay.mobile.artvc.config;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

public class AudioRecordMuteConfig implements SubConfigInterface {
    /**
     * Returned by getAlipayConfigKey. It is an instance field, so reading it needs an object.
     */
    public final String key = "MRTC_AudioRecordMuteConfig";
    // 10ms数据为1点, 默认600点(6秒)
    public int normalMuteThresholdSamples = 600;
    // 10ms数据为1点, 默认600点(6秒)
    public int conflictMuteThresholdSamples = 600;

    @Override
    public boolean parseConfig(String value) throws JSONException {
        final JSONObject val = JSON.parseObject(value);
        if (val.containsKey("normalMuteThresholdMs")) {
            final int thresholdMs = val.getIntValue("normalMuteThresholdMs");
            // Integer division drops the remainder: 6000 ms gives 600 points, and so does 6005 ms.
            // Any value under 10 gives 0.
            this.normalMuteThresholdSamples = thresholdMs / 10;
        }
        if (val.containsKey("conflictMuteThresholdMs")) {
            final int thresholdMs = val.getIntValue("conflictMuteThresholdMs");
            this.conflictMuteThresholdSamples = thresholdMs / 10;
        }
        return true;
    }

    @Override
    public String toString() {
        return "AudioRecordMuteConfig{" +
                "normalMuteThresholdSamples=" + normalMuteThresholdSamples +
                ", conflictMuteThresholdSamples=" + conflictMuteThresholdSamples +
                '}';
    }

    @Override
    public String getAlipayConfigKey() {
        return key;
    }

    @Override
    public boolean updateFromRoom() {
        return true;
    }
}
