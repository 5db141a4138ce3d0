/*
 * Parses one flag, enableNewWss, from the JSON under "MRTC_WssGrayConfig", and logs it under a
 * stats tag. This config is not updated from the room.
 */
package com.alipay.mobile.artvc.config;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.artvc.log.Log;

public class WssGrayConfig implements SubConfigInterface{
    public final String alipayConfigKey = "MRTC_WssGrayConfig";
    /**
     * Starts true, but after a parse it is true only for the value 1. A config without
     * "enableNewWss" therefore turns it off.
     */
    public boolean enableNewWss = true;
    @Override
    public boolean parseConfig(String configString) throws JSONException {
        JSONObject jsonObject = JSON.parseObject(configString);

        enableNewWss = (jsonObject.getIntValue("enableNewWss") == 1) ? true : false;

        Log.I("stats|enableNewWss", enableNewWss + "");

        return true;
    }

    public String getAlipayConfigKey(){
        return alipayConfigKey;
    }

    @Override
    public boolean updateFromRoom() {
        return false;
    }
}
