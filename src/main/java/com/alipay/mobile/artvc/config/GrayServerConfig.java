/*
 * Holds one on/off switch read from the JSON config stored under "MRTC_GrayServer". Each parse
 * also records the result in the shared InfoManager store, and the switch is not updated from the
 * room.
 */
package com.alipay.mobile.artvc.config;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.artvc.utils.InfoManager;

public class GrayServerConfig implements SubConfigInterface {
    public static final String alipayConfigKey = "MRTC_GrayServer";

    public boolean enable = false;

    @Override
    public String getAlipayConfigKey() {
        return alipayConfigKey;
    }

    @Override
    public boolean parseConfig(String configString) throws JSONException {
        JSONObject jsonObject = JSON.parseObject(configString);

        // Only the integer 1 turns the switch on. 0, any other number or a missing key (which
        // getIntValue reads as 0) turns it off.
        enable = (jsonObject.getIntValue("enable") == 1) ? true : false;

        // Stored as the text "true" or "false" under "grayParse".
        InfoManager.getInstance().put("grayParse", enable + "");

        return true;
    }

    @Override
    public boolean updateFromRoom() {
        return false;
    }

    @Override
    public String toString() {
        return "GrayServerConfig" + "{" +
                "enable=" + enable +
                '}';
    }
}
