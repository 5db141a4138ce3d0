/*
 * Parses one JSON config into an enable switch and optional degradation preferences for camera,
 * custom and screen sources. enable defaults to 1 on each parse. A value of 0 makes getFieldTrials
 * return a disabling field-trial string; any other value makes it return an empty one.
 * updateFromRoom returns true, so when this class is registered with ConfigManager its key is not
 * requested from the external Config source.
 */
package com.alipay.mobile.artvc.config;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.artvc.log.Log;
import com.alipay.mobile.artvc.utils.ToolSet;

import org.elsavia.RtpParameters;

public class DegradationPreferenceConfig implements SubConfigInterface {
    private static final String alipayConfigKey = "MRTC_DPConfig";
    private static final String TAG = "DPConfig";

    private int enable = 1;
    public RtpParameters.DegradationPreference camera = null;
    public RtpParameters.DegradationPreference custom = null;
    public RtpParameters.DegradationPreference screen = null;

    public DegradationPreferenceConfig(){ }

    @Override
    public boolean parseConfig(String config) throws JSONException {
        Log.D(TAG,  "DPConfig = " + config);
        JSONObject jo = JSON.parseObject(config);
        // Reset on every parse, so a config without enable turns the feature back on.
        enable = 1;
        if (jo.get("enable") != null) enable = jo.getInteger("enable");
        Log.D(TAG, "DPConfig r = " + getFieldTrials());
        // A preference is replaced only when its key is present; absent keys keep values from
        // earlier parses.
        if (jo.containsKey("camera"))
            camera = getEnum(jo, "camera");
        if (jo.containsKey("custom"))
            custom = getEnum(jo, "custom");
        if (jo.containsKey("screen"))
            screen = getEnum(jo, "screen");
        return true;
    }

    public String getFieldTrials() {
        if (enable == 0)
            return "WebRTC-Preference-Experiment/Disabled/";
        else
            return "";
    }

    @Override
    public String toString() {
        return "DegradationPreferenceConfig{" +
                "enable=" + enable +
                ", camera=" + camera +
                ", custom=" + custom +
                ", screen=" + screen +
                '}';
    }

    public boolean isEnable() {
        return enable == 1;
    }

    /**
     * The text must equal a DegradationPreference constant name exactly. An unknown name throws;
     * the exception is logged, reported through ToolSet.assertTrue, and turned into null.
     */
    private RtpParameters.DegradationPreference getEnum(JSONObject jo, String name) {
        try {
            if (jo.containsKey(name))
                return RtpParameters.DegradationPreference.valueOf(jo.getString(name));
        } catch (Exception e) {
            Log.W(TAG, "key:" + e);
            ToolSet.assertTrue(false, "getEnum key:" + name + " e:" + e);
        }
        return null;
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
