/*
 * Keeps a list of per-business beauty settings parsed from a JSON array and looks one up by
 * business and sub-business name. parseConfig replaces the whole list from the array stored under
 * the MRTC_BloxExperiment key. getParams scans the list in order, first for a name match and then
 * for the MRTC_Blox_Default entry. If neither is found, it returns a fresh disabled entry.
 */
package com.alipay.mobile.artvc.config;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.artvc.log.Log;
import com.alipay.mobile.artvc.utils.ToolSet;

import java.util.ArrayList;
import java.util.List;

public class BloxExperiment implements SubConfigInterface {
    public static final String alipayConfigKey = "MRTC_BloxExperiment";
    private static final String TAG = "BloxExperiment";
    private List<BloxExperimentParams> paramsList = new ArrayList<>();

    @Override
    public boolean parseConfig(String value) {
        try {
            final JSONObject root = JSON.parseObject(value);
            // The expected document wraps the array in an object under this same key, e.g.
            // {"MRTC_BloxExperiment":[{"bizName":"a","subbiz":"b","enable":1,"beautyLevel":0.5}]}.
            JSONArray array = root.getJSONArray(alipayConfigKey);

            // If the array is missing, the list is already cleared when the size() call throws.
            // The caught failure then leaves an empty list and returns false.
            paramsList.clear();
            for (int i = 0; i < array.size(); ++i) {
                final JSONObject obj = array.getJSONObject(i);
                BloxExperimentParams params = new BloxExperimentParams();
                params.bizName = obj.getString("bizName");
                params.subBiz = obj.getString("subbiz");
                // Only 1 enables an entry. A missing beautyLevel reads as 0.0.
                params.enable = (obj.getIntValue("enable") == 1);
                params.beautyLevel = obj.getFloatValue("beautyLevel");
                paramsList.add(params);
            }

            Log.I(TAG, "parseConfig, result = " + this.toString());

            return true;
        } catch(Exception ex) {
            Log.E(TAG, "parseConfig failed, " + ex.getMessage());
        }
        return false;
    }

    /**
     * One entry of the list. The package-private constructor sets enable false and beautyLevel 0,
     * which is also what getParams hands back when nothing matches.
     */
    public static class BloxExperimentParams {
        BloxExperimentParams() {
            this.enable = false;
            this.beautyLevel = 0.0f;
        }
        public String bizName;
        public String subBiz;
        public boolean enable;
        public float beautyLevel;

        @Override
        public String toString() {
            return "BloxExperimentParams{" +
                    "bizName='" + bizName + '\'' +
                    ", subBiz='" + subBiz + '\'' +
                    ", enable=" + enable +
                    ", beautyLevel=" + beautyLevel +
                    '}';
        }
    }

    public BloxExperimentParams getParams(final String bizName, final String subBiz) {
        BloxExperimentParams params = null;

        try {
            for (BloxExperimentParams item : paramsList) {
                // Matching is by substring, not equality: an entry bizName "abc_live" matches the
                // query "live". Two nulls also match, but a null on only one side does not. The
                // first matching entry in list order wins.
                if ((item.bizName == null && bizName == null || item.bizName != null && bizName != null && item.bizName.contains(bizName))
                        && (item.subBiz == null && subBiz == null || item.subBiz != null && subBiz != null && item.subBiz.contains(subBiz))) {
                    params = item;
                    break;
                }
            }

            // Both names must equal MRTC_Blox_Default, ignoring case. Putting the literal first
            // keeps a null name from throwing.
            if (null == params) {
                for (BloxExperimentParams item : paramsList) {
                    // Fallback entry. Entries with a null name do not match
                    // and are passed over.
                    if ("MRTC_Blox_Default".equalsIgnoreCase(item.bizName) && "MRTC_Blox_Default".equalsIgnoreCase(item.subBiz)) {
                        params = item;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Log.E(TAG, "getParams failed, " + e.getMessage());
        }

        // Callers never receive null. With no match, or after a caught error, they get a new
        // disabled entry with beautyLevel 0.
        return params != null ? params : new BloxExperimentParams();
    }

    @Override
    public String toString() {
        return "BloxExperiment{" +
                "paramsList=" + paramsList +
                '}';
    }

    /**
     * True only when ToolSet reports both named classes as present.
     */
    private static boolean isClassPresent() {
        return ToolSet.isClassPresent("com.alipay.android.phone.blox.framework.Graph") &&
                ToolSet.isClassPresent("com.ant.phone.xmedia.api.utils.OtherUtils");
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
