/*
 * Parses one flag, enableChildThread, from the JSON stored under
 * "MRTC_ScreenCaptureServiceConfig". The flag defaults to true, and the config asks to be updated
 * from the room.
 */
package com.alipay.mobile.artvc.config;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

public class ScreenCaptureServiceConfig implements SubConfigInterface {

    public final String key = "MRTC_ScreenCaptureServiceConfig";

    public boolean enableChildThread = true;

    @Override
    public boolean parseConfig(String configString) throws JSONException {
        JSONObject jsonObject = JSON.parseObject(configString);
        // Only a present key with a value other than 1 turns the flag off. An absent key restores
        // true, so each parse starts from the default rather than from the last value.
        if(jsonObject.containsKey("enableChildThread")){
            int enableChildThread = jsonObject.getIntValue("enableChildThread");
            this.enableChildThread = (enableChildThread == 1) ? true : false;
        }else {
            this.enableChildThread = true;
        }
        return true;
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
