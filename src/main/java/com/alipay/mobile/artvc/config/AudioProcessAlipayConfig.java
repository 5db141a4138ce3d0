/*
 * Reads a JSON config string and turns its enable_aec3 flag into a WebRTC field-trial string.
 * parseConfig sets the shared enableAEC3 field, and getFieldTrailStr reads it later. parseConfig
 * must therefore run first for the trial to appear; before that, the default false yields null.
 * updateFromRoom returns false.
 */
package com.alipay.mobile.artvc.config;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.artvc.log.Log;

public class AudioProcessAlipayConfig implements SubConfigInterface {
    public static final String alipayConfigKey = "MRTC_AudioProcessingAlipay";
    private static final String TAG = "AudioProcessAlipayConfig";

    // WebRTC-Audio-Processing-Config trail key
    public static final String aec3ConfigKey = "enable_aec3";

    public boolean enableAEC3 = false;

    @Override
    public boolean parseConfig(String value) throws JSONException {
        Log.I(TAG, "config: " + value);

        final JSONObject val = JSON.parseObject(value);

        // Only the integer 1 turns AEC3 on. A missing key reads as 0 under getIntValue and leaves
        // it off.
        enableAEC3 = (val.getIntValue(aec3ConfigKey) == 1);
        return true;
    }

    @Override
    public String toString() {
        return "AudioProcessAlipayConfig{" +
                "enableAEC3=" + enableAEC3 +
                '}';
    }

    // WebRTC-Audio-Processing-Config 的格式: "WebRTC-Audio-Processing-Config/enable_aec3:1/"
    // 注意最后有 "/"
    public String getFieldTrailStr(){
        // With AEC3 on, the result is exactly "WebRTC-Audio-Processing-Config/enable_aec3:1/".
        // With it off, the caller gets null instead of a string carrying ":0".
        if (enableAEC3) {
            return "WebRTC-Audio-Processing-Config/" +
                    aec3ConfigKey + ":" +
                    (enableAEC3 ? "1" : "0") +
                    "/";
        } else {
            return null;
        }
    }

    @Override
    public String getAlipayConfigKey() {
        return alipayConfigKey;
    }

    @Override
    public boolean updateFromRoom() {
        return false;
    }
}
