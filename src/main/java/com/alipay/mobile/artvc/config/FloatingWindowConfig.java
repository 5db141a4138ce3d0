/*
 * Keeps a list of per-business floating-window switches, parsed from a FloatingWindowConfig JSON
 * array, and answers lookups by business and sub-business name. getParams first tries a name
 * match, then an entry named MRTC_FW_Default in both fields, and otherwise returns a fresh object
 * with floatingWindow false. updateFromRoom returns false, so ConfigManager asks the external
 * Config source for this key.
 */
package com.alipay.mobile.artvc.config;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.artvc.log.Log;

import java.util.ArrayList;
import java.util.List;

public class FloatingWindowConfig implements SubConfigInterface {
    private static final String TAG = "FloatingWindowConfig";
    public static final String alipayConfigKey = "FloatingWindowConfig";

    public static class FloatingWindowConfigParams {
        public String bizName = null;
        public String subBiz = null;
        public boolean floatingWindow = false;

        @Override
        public String toString() {
            return "FloatingWindowConfig{" +
                    "bizName='" + bizName + '\'' +
                    ", subBiz='" + subBiz + '\'' +
                    ", floatingWindow=" + floatingWindow +
                    '}';
        }
    }

    private List<FloatingWindowConfigParams> paramsList = new ArrayList<>();

    @Override
    public boolean parseConfig(String config) {
        try {
            JSONObject jo = JSON.parseObject(config);
            JSONArray ja = jo.getJSONArray("FloatingWindowConfig");
            paramsList.clear();
            // The list is cleared before the array is used, so a missing array leaves the list
            // empty, and the resulting exception makes parseConfig return false.
            for (int i = 0; i < ja.size(); i++) {
                JSONObject valueJo = ja.getJSONObject(i);
                FloatingWindowConfigParams fWP = new FloatingWindowConfigParams();
                fWP.bizName = valueJo.getString("bizName");
                // The sub-business value is read from the lowercase key subbiz, unlike bizName.
                fWP.subBiz = valueJo.getString("subbiz");
                // getIntValue gives 0 for a missing value, so only 1 enables the window.
                fWP.floatingWindow = (valueJo.getIntValue("floatingWindow") == 1);
                paramsList.add(fWP);
            }

            Log.I(TAG, "parseConfig, result = " + this.toString());
            return true;
        } catch (Exception e) {
            Log.E(TAG, "parseConfig failed, " + e.getMessage());
        }
        return false;
    }

    public FloatingWindowConfigParams getParams(String bizName, String subBiz) {
        Log.D(TAG , "FloatingWindowConfigParams bizName=" + bizName + " subBiz=" + subBiz);
        FloatingWindowConfigParams ret = null;

        try {
            for (FloatingWindowConfigParams fWP : paramsList) {
                // Configured names are matched by substring, so an entry with bizName "A,B"
                // matches a request for "B". Two null names also match each other, and a subBiz of
                // MRTC_FW_ALL (in any case) matches every sub-business. The first matching entry
                // in list order wins.
                if (((fWP.bizName == null && bizName == null) || (fWP.bizName != null && bizName!= null && fWP.bizName.contains(bizName)))
                        && ((fWP.subBiz == null && subBiz == null) || (fWP.subBiz != null && subBiz != null && fWP.subBiz.contains(subBiz)) || "MRTC_FW_ALL".equalsIgnoreCase(fWP.subBiz)) ) {
                    ret = fWP;
                    break;
                }
            }

            if (ret == null) {
                for (FloatingWindowConfigParams fWP: paramsList) {
                    if ("MRTC_FW_Default".equalsIgnoreCase(fWP.bizName) && "MRTC_FW_Default".equalsIgnoreCase(fWP.subBiz)) {
                        ret = fWP;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Log.E(TAG, "getParams failed, " + e.getMessage());
        }

        return ret == null ? new FloatingWindowConfigParams() : ret;
    }

    @Override
    public String toString() {
        return "FloatingWindowConfig{" +
                "paramsList=" + paramsList +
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
