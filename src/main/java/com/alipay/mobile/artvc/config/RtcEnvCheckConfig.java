/*
 * Parses one switch for "MRTC_RtcEnvCheckConfig". The switch stays on unless the JSON sets
 * "enable" to a value other than 1, and it is not updated from the room.
 */
package com.alipay.mobile.artvc.config;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

public class RtcEnvCheckConfig implements SubConfigInterface{

    /**
     * This is an instance field, not a static one, so the key is only reachable through an object,
     * as getAlipayConfigKey does.
     */
    public final String key = "MRTC_RtcEnvCheckConfig";

    public boolean enable = true;

    public boolean parseConfig(String configString) throws JSONException {
        JSONObject jsonObject = JSON.parseObject(configString);
        if(jsonObject.containsKey("enable")){
            int enable = jsonObject.getIntValue("enable");
            this.enable = (enable == 1) ? true : false;
        }else {
            this.enable = true;
        }
        return true;
    }

    public String getAlipayConfigKey() {
        return key;
    }

    @Override
    public boolean updateFromRoom() {
        return false;
    }
}
