/*
 * Parses codec experiment settings from JSON: an optional roomResponse array and two switches for
 * AV1 and H264. The switches are static, so every instance shares them, and they keep their last
 * value when a parse lacks their keys. roomResponse is reset to null on each parse.
 */
package com.alipay.mobile.artvc.config;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

public class CodecExperiments implements SubConfigInterface {
    public final static String alipayConfigKey = "MRTC_CodecExperiments";

    public JSONArray roomResponse = null;
    public static boolean hasAv1 = true;
    public static boolean hasH264 = true;

    @Override
    public boolean parseConfig(String value) throws JSONException {
        final JSONObject root = JSON.parseObject(value);

        // A null parse result returns false and leaves every field unchanged.
        if (root == null) {
            return false;
        }

        roomResponse = null;

        if (root.containsKey("roomResponse")) {
            roomResponse = root.getJSONArray("roomResponse");
        }

        if (root.containsKey("AV1")) {
            hasAv1 = (root.getIntValue("AV1") == 1);
        }

        if (root.containsKey("H264")) {
            hasH264 = (root.getIntValue("H264") == 1);
        }

        return true;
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
