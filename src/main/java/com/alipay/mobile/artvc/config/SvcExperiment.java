/*
 * Parses an enable flag and a mode string from the JSON under "MRTC_SvcExperiment".
 * getFieldTrailStr turns the flag into a field-trial string, returned only while the experiment is
 * on.
 */
package com.alipay.mobile.artvc.config;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

public class SvcExperiment implements SubConfigInterface {
    public static final String key = "MRTC_SvcExperiment";

    public boolean enable = false;
    public String mode = "NONE";

    @Override
    public boolean parseConfig(String configString) throws JSONException {

        JSONObject jsonObject = JSON.parseObject(configString);

        enable = (jsonObject.getIntValue("enable") == 1) ? true : false;
        // Overwritten on every parse, so a config without "mode" leaves this null instead of
        // "NONE".
        mode = jsonObject.getString("mode");

        return true;
    }

    public String getFieldTrailStr(){
        if (!enable){
            // Null means there is no field trial to add. The mode string is not consulted here.
            return null;
        }
        return "WebRTC-DependencyDescriptorAdvertised/Enabled/";
    }

    @Override
    public boolean updateFromRoom() {
        return true;
    }
    @Override
    public String getAlipayConfigKey() {
        return key;
    }
    @Override
    public String toString() {
        return "SvcExperiment:{" +
                "enable:" + enable +
                ", mode:" + mode + '}';
    }
}
