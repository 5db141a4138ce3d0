/*
 * Parses the experiment stored under "MRTC_SignalingChannel". It sets the isOverQuic flag and a
 * timeout interval in seconds, but only when the JSON turns the experiment on. These values are
 * not updated from the room.
 */
package com.alipay.mobile.artvc.config;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

public class SignalingChannelExperiment implements SubConfigInterface {
    public static final String alipayConfigKey = "MRTC_SignalingChannel";

    public boolean isOverQuic = false;
    public int quicTimeoutDegradeIntervalSec = 10;

    /**
     * Parse config string.
     *
     * @param configString the config string
     * @return {@code true} if successfully parsed, {@code false} otherwise.
     */
    @Override
    public boolean parseConfig(String configString) throws JSONException {
        JSONObject jsonObject = JSON.parseObject(configString);

        boolean enable = (jsonObject.getIntValue("enable") == 1) ? true : false;
        // When "enable" is not 1, neither field is touched. Both keep their defaults (false and
        // 10) or the values from an earlier enabled parse.
        if(enable) {
            isOverQuic = (jsonObject.getIntValue("isOverQuic") == 1) ? true : false;
            // A missing key reads as 0 here, and the clamp below turns that into 1, not the
            // default of 10.
            quicTimeoutDegradeIntervalSec = jsonObject.getIntValue("quicTimeoutDegradeIntervalSec");

            // Forces the interval to at least one second. For example, 0 or -5 becomes 1, while 30
            // stays 30.
            if (quicTimeoutDegradeIntervalSec < 1) {
                quicTimeoutDegradeIntervalSec = 1;
            }
        }

        return true;
    }

    @Override
    public String getAlipayConfigKey() {
        return alipayConfigKey;
    }

    @Override
    public boolean updateFromRoom() { return false; }

    @Override
    public String toString() {
        return alipayConfigKey + ":{" + "isOverQuic=" + isOverQuic +
                "," + "quicTimeoutDegradeIntervalSec=" + quicTimeoutDegradeIntervalSec + "}";
    }
}
