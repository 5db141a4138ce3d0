/*
 * Turns a flat JSON object into a field-trial string by appending name/value/ for each key, in the
 * object's iteration order; for example {"A":"Enabled"} gives A/Enabled/. Each parse starts from
 * an empty string. The public key lets ConfigManager pick this entry out of room payloads and
 * merge mock entries into it one by one.
 */
package com.alipay.mobile.artvc.config;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

public class FieldTrialExperiments implements SubConfigInterface {
    public static final String alipayConfigKey = "WebRTC-FieldTrial";

    private String fieldTrailStr = "";

    @Override
    public boolean parseConfig(String config) throws JSONException {
        JSONObject jo = JSON.parseObject(config);
        fieldTrailStr = "";
        for (String k : jo.keySet()) {
            fieldTrailStr += k + "/" + jo.getString(k) + "/";
        }
        return true;
    }

    public String getFieldTrials() {
        return fieldTrailStr;
    }

    @Override
    public String toString() {
        return "WebRTC-FieldTrial:" + fieldTrailStr;
    }

    @Override
    public String getAlipayConfigKey() {
        return alipayConfigKey;
    }

    @Override
    public boolean updateFromRoom() {
        return true;
    }
}
