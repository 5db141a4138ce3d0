/*
 * Parses the "rtc_cs_settings" gray config JSON into boolean flags that choose cross-platform or
 * native processing, for circle-event logging and for general remote logging. Each mode value maps
 * to a pair of flags, and the switch field can reset everything to native-only defaults.
 */
package com.alipay.mobile.artvc.crossplatform.api;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.artvc.config.SubConfigInterface;
import com.alipay.mobile.artvc.log.Log;

public class RTCCSGrayConfig implements SubConfigInterface {
    private static final String TAG = "[Crossplatform] RTCCSGrayConfig";
    public static final String alipayConfigKey = "rtc_cs_settings";
    public int circleLoggerMode;
    public int loggerMode;

    public boolean useCrossPlatformCircleEventLoggerProccessor = false;
    public boolean useNativePlatformCircleEventLoggerProccessor = true;
    public boolean useCrossPlatformLoggerProccessor = false;
    public boolean useNativePlatformLoggerProccessor = true;
    public boolean isSwitchOn = false;
    /**
     * Starts from the native-only defaults, with the switch off.
     */
    public RTCCSGrayConfig()
    {
        resetDefaultConfig();
    }

    private void resetDefaultConfig() {
         useCrossPlatformCircleEventLoggerProccessor = false;
         useNativePlatformCircleEventLoggerProccessor = true;
         useCrossPlatformLoggerProccessor = false;
         useNativePlatformLoggerProccessor = true;
         isSwitchOn = false;
    }


    /**
     * Mode mapping for both circleloggermode and loggermode: 0 gives native only, 1 cross-platform
     * only, 2 both, any other value neither. fastjson getIntValue yields 0 for a missing key, so
     * an absent mode means native only. Example: {"sw":1,"circleloggermode":1,"loggermode":2} sets
     * circle cross true and native false, and both logger flags true.
     */
    @Override
    public boolean parseConfig(String result) throws JSONException {
        JSONObject jsonObject = JSON.parseObject(result);
        int val = jsonObject.getIntValue("sw");
        isSwitchOn = (val == 1);
        // Any sw other than 1 restores the defaults but leaves circleLoggerMode and loggerMode at
        // their previous values, which toString still prints.
        if (!isSwitchOn ) {
            resetDefaultConfig();
            Log.D(TAG, "parseConfig: no ");
            return true;
        }
        circleLoggerMode = jsonObject.getIntValue("circleloggermode");
        useCrossPlatformCircleEventLoggerProccessor = (circleLoggerMode == 2) || (circleLoggerMode == 1);
        useNativePlatformCircleEventLoggerProccessor = (circleLoggerMode == 2) || (circleLoggerMode == 0);

        loggerMode = jsonObject.getIntValue("loggermode");
        useCrossPlatformLoggerProccessor = (loggerMode == 2 || loggerMode == 1);
        useNativePlatformLoggerProccessor =(loggerMode == 2 || loggerMode == 0);
        Log.D(TAG, "parseConfig: circleLoggerMode: " + circleLoggerMode + ",loggerMode:" + loggerMode);

        return true;
    }

    @Override
    public String toString()
    {
        return "RTCCSGrayConfig{ circleLoggerMode=" + circleLoggerMode + " loggerMode=" + loggerMode + "}";
    }

    /**
     * Returns false, so these settings never come from room data.
     */
    @Override
    public boolean updateFromRoom() {
        return false;
    }

    @Override
    public String getAlipayConfigKey() {
        return alipayConfigKey;
    }
}
