/*
 * Parses one flag for rendering the local capture directly. It also records the flag in
 * InfoManager under localDirectRender as the text "true" or "false".
 */
package com.alipay.mobile.artvc.config;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.artvc.utils.InfoManager;

public class CaptureRenderConfig implements SubConfigInterface {
    public static final String alipayConfigKey = "MRTC_CaptureRenderConfig";
    public boolean localDirectRender = true;

    @Override
    public boolean parseConfig(String value) throws JSONException {
        final JSONObject val = JSON.parseObject(value);
        // Only 1 keeps direct rendering on. A missing key reads as 0 and turns it off, even though
        // the field default is true.
        localDirectRender = (val.getIntValue("localDirectRender") == 1);
       // Written on every parse, so the InfoManager entry follows the latest config.
       InfoManager.getInstance().put("localDirectRender", "" + localDirectRender);
        return true;
    }

    @Override
    public String toString() {
        return "CaptureRenderConfig{" +
                "localDirectRender=" + localDirectRender +
                '}';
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
