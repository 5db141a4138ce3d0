/*
 * Parses one on/off flag from the JSON under "MRTC_UnifiedPlan", logs the parsed value under a
 * stats tag, and asks to be updated from the room.
 */
package com.alipay.mobile.artvc.config;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.artvc.log.Log;

public class UnifiedPlanExperiments implements SubConfigInterface {
    public final String alipayConfigKey = "MRTC_UnifiedPlan";
    public boolean enable = false;
    @Override
    public boolean parseConfig(String configString) throws JSONException {
        JSONObject jsonObject = JSON.parseObject(configString);

        // Only 1 enables the flag. A missing key, 0 or any other number turns it off, so each
        // parse fully replaces the previous value.
        enable = (jsonObject.getIntValue("enable") == 1) ? true : false;

        // Logged as "true" or "false" under the "stats|unifiedPlan" tag.
        Log.I("stats|unifiedPlan", enable + "");

        return true;
    }

    public String getAlipayConfigKey(){
        return alipayConfigKey;
    }

    @Override
    public boolean updateFromRoom() {
        return true;
    }

    @Override
    public String toString() {
        return alipayConfigKey + "{" +
                "enable=" + enable +
                '}';
    }
}
