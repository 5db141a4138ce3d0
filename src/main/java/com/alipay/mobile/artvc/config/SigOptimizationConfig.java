/*
 * Holds three independent switches, all on by default, read from the JSON under
 * "MRTC_SigOptimizationConfig". This config is not updated from the room.
 */
package com.alipay.mobile.artvc.config;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

public class SigOptimizationConfig implements SubConfigInterface
{
    public static final String alipayConfigKey = "MRTC_SigOptimizationConfig";

    public boolean eventDelay = true;
    public boolean candidateCut = true;
    public boolean heartBeatDelay = true;

    @Override
    public boolean parseConfig(String configString) throws JSONException
    {
        JSONObject jsonObject = JSON.parseObject(configString);

        // Each switch changes only when its key is present, so an absent key keeps the field's
        // current value, including one set by an earlier parse. For example, {"candidateCut":0}
        // turns candidateCut off and leaves eventDelay and heartBeatDelay untouched.
        if (jsonObject.containsKey("eventDelay"))
        {
            int eventDelay = jsonObject.getIntValue("eventDelay");
            // Any present value other than 1, such as 0 or 2, turns the switch off.
            this.eventDelay = (eventDelay == 1) ? true : false;
        }

        if (jsonObject.containsKey("candidateCut"))
        {
            int candidateCut = jsonObject.getIntValue("candidateCut");
            this.candidateCut = (candidateCut == 1) ? true : false;
        }
        if (jsonObject.containsKey("heartBeatDelay"))
        {
            int heartBeatDelay = jsonObject.getIntValue("heartBeatDelay");
            this.heartBeatDelay = (heartBeatDelay == 1) ? true : false;
        }

        return true;
    }

    @Override
    public boolean updateFromRoom() {
        return false;
    }

    @Override
    public String getAlipayConfigKey()
    {
        return alipayConfigKey;
    }

}
