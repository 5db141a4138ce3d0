/*
 * Holds one on/off switch, on by default, parsed from the JSON under "MRTC_LockWhenNear".
 * updateFromRoom returns true, so this config also takes values from the room.
 */
package com.alipay.mobile.artvc.config;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

public class LockWhenNearConfig implements SubConfigInterface{
    public static final String alipayConfigKey = "MRTC_LockWhenNear";

    /**
     * The default holds only until parseConfig runs. After that the flag is true only if "enable"
     * is 1, so a config without that key turns it off.
     */
    public boolean enable = true;

    @Override
    public String getAlipayConfigKey() {
        return alipayConfigKey;
    }

    @Override
    public boolean parseConfig(String configString) throws JSONException {
        JSONObject jsonObject = JSON.parseObject(configString);

        enable = (jsonObject.getIntValue("enable") == 1) ? true : false;

        return true;
    }

    @Override
    public boolean updateFromRoom() {
        return true;
    }

    @Override
    public String toString() {
        return "LockWhenNearConfig" + "{" +
                "enable=" + enable +
                '}';
    }
}
