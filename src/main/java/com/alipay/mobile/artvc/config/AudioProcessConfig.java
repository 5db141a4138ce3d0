/*
 * Parses a JSON config string into a single flag that turns AI noise suppression on or off. The
 * flag stays false until parseConfig runs, and updateFromRoom returns true.
 */
package com.alipay.mobile.artvc.config;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

public class AudioProcessConfig implements SubConfigInterface {
    public static final String alipayConfigKey = "MRTC_AudioProcessing";
    public boolean enableAINoiseSuppression = false;

    @Override
    public boolean parseConfig(String value) throws JSONException {
        final JSONObject val = JSON.parseObject(value);
        // Only 1 enables it, and a missing key reads as 0. Each parse therefore overwrites the
        // previous value, even when the key is absent.
        enableAINoiseSuppression = (val.getIntValue("enableAINoiseSuppression") == 1);
        return true;
    }

    @Override
    public String toString() {
        return "AudioProcessConfig{" +
                "enableAINoiseSuppression=" + enableAINoiseSuppression +
                '}';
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
