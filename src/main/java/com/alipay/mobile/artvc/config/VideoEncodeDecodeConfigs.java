/*
 * Maps the device model to a choice of software or hardware video encoding and decoding.
 * parseConfig fills four lists of model names, one per encode/decode combination, plus the name of
 * a fallback combination, all from the JSON under "MRTC_VideoEncodeDecodeConfigs". getConfigs then
 * looks up AppCommonUtility.getModel() in those lists in a fixed order. If nothing matches, it
 * uses the named fallback, and failing that a Configs with its own defaults. The lists are shared
 * mutable state that is cleared at the start of each parse; before any successful parse,
 * getConfigs finds no match and returns the plain Configs defaults.
 */
package com.alipay.mobile.artvc.config;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.artvc.log.Log;
import com.alipay.mobile.artvc.utilities.AppCommonUtility;

import java.util.ArrayList;
import java.util.List;

public class VideoEncodeDecodeConfigs implements SubConfigInterface{
    private static final String TAG = "VideoEncodeDecodeConfigs";
    /**
     * Each list holds model names for one combination. In each list name, the part after "Enc"
     * sets encodeSoft and the part after "Dec" sets decodeSoft: Soft makes the matching flag true
     * and HW makes it false.
     */
    private List<String> EncSoftDecSoft = new ArrayList<String>();
    private List<String> EncSoftDecHW = new ArrayList<String>();
    private List<String> EncHWDecSoft = new ArrayList<String>();
    private List<String> EncHWDecHW = new ArrayList<String>();
    /**
     * The combination to use when the model is in none of the lists. Null means there is no
     * fallback combination.
     */
    private String defaultConfig = null;

    @Override
    public String getAlipayConfigKey() {
        return alipayConfigKey;
    }

    @Override
    public boolean updateFromRoom() {
        return true;
    }

    public static final String alipayConfigKey = "MRTC_VideoEncodeDecodeConfigs";

    @Override
    public boolean parseConfig(String content){
        try {
            // Cleared first so that a new parse replaces the lists instead of appending to them.
            // If parsing fails part way, lists filled before the error keep their new entries and
            // later ones stay empty.
            EncSoftDecSoft.clear();
            EncSoftDecHW.clear();
            EncHWDecSoft.clear();
            EncHWDecHW.clear();
            defaultConfig = null;

            //1. 解析EncSoftDecSoft
            JSONObject jsonObject = JSON.parseObject(content);
            // All four arrays must be present. A missing key gives a null array, the size() call
            // then throws, and the catch returns false with the later lists left empty.
            JSONArray jsonArray = jsonObject.getJSONArray("EncSoftDecSoft");
            for(int i = 0; i < jsonArray.size(); i++){
                EncSoftDecSoft.add(jsonArray.getString(i));
            }

            //2. 解析EncSoftDecHW
            jsonArray = jsonObject.getJSONArray("EncSoftDecHW");
            for(int i = 0; i < jsonArray.size(); i++){
                EncSoftDecHW.add(jsonArray.getString(i));
            }

            //3. 解析EncHWDecSoft
            jsonArray = jsonObject.getJSONArray("EncHWDecSoft");
            for(int i = 0; i < jsonArray.size(); i++){
                EncHWDecSoft.add(jsonArray.getString(i));
            }

            //4. 解析EncHWDecHW
            jsonArray = jsonObject.getJSONArray("EncHWDecHW");
            for(int i = 0; i < jsonArray.size(); i++){
                EncHWDecHW.add(jsonArray.getString(i));
            }

            //5. 解析Default
            defaultConfig = jsonObject.getString("Default");

            // Reaching this point means all four arrays were read. "Default" is optional and may
            // leave defaultConfig null.
            Log.I(TAG, "parseConfig, result = " + toString());
            return true;
        } catch (Exception e) {
            Log.E(TAG, "parseConfig failed, " + e.getMessage());
            return false;
        }
    }

    public Configs getConfigs(){
        // Matching is exact but ignores case: "ABC-1" matches "abc-1" but not "ABC".
        String model = AppCommonUtility.getModel();
        Configs configs = null;
        // The loops do not break, so a duplicate entry just rebuilds the same Configs. Later lists
        // are checked only when no earlier list matched. A model listed in several lists therefore
        // gets the combination of the first one in the order EncSoftDecSoft, EncSoftDecHW,
        // EncHWDecSoft, EncHWDecHW.
        for(String value : EncSoftDecSoft){
            if(value != null && value.equalsIgnoreCase(model)){
                configs = new Configs();
                configs.encodeSoft = true;
                configs.decodeSoft = true;
            }
        }
        if(configs == null){
            for(String value : EncSoftDecHW){
                if(value != null && value.equalsIgnoreCase(model)){
                    configs = new Configs();
                    configs.encodeSoft = true;
                    configs.decodeSoft = false;
                }
            }
        }

        if(configs == null){
            for(String value : EncHWDecSoft){
                if(value != null && value.equalsIgnoreCase(model)){
                    configs = new Configs();
                    configs.encodeSoft = false;
                    configs.decodeSoft = true;
                }
            }
        }

        if(configs == null){
            for(String value : EncHWDecHW){
                if(value != null && value.equalsIgnoreCase(model)){
                    configs = new Configs();
                    configs.encodeSoft = false;
                    configs.decodeSoft = false;
                }
            }
        }

        // Used only when no list matched. Any name other than the four list names, compared
        // without regard to case, leaves configs null.
        if(configs == null && defaultConfig != null){
            if(defaultConfig.equalsIgnoreCase("EncSoftDecSoft")){
                configs = new Configs();
                configs.encodeSoft = true;
                configs.decodeSoft = true;
            }else if(defaultConfig.equalsIgnoreCase("EncSoftDecHW")){
                configs = new Configs();
                configs.encodeSoft = true;
                configs.decodeSoft = false;
            }else if(defaultConfig.equalsIgnoreCase("EncHWDecSoft")){
                configs = new Configs();
                configs.encodeSoft = false;
                configs.decodeSoft = true;
            }else if(defaultConfig.equalsIgnoreCase("EncHWDecHW")){
                configs = new Configs();
                configs.encodeSoft = false;
                configs.decodeSoft = false;
            }
        }

        // The last fallback, so the method never returns null. The result carries the Configs
        // field defaults: encodeSoft false and decodeSoft true.
        if(configs == null){
            Log.W(TAG, "getConfigs get null from CONFIGS, so new a Config");
            configs = new Configs();
        }


        return configs;
    }

    @Override
    public String toString() {
        return "VideoEncodeDecodeConfigs" + "{" +
                "EncSoftDecSoft=" + EncSoftDecSoft +
                ", EncSoftDecHW=" + EncSoftDecHW +
                ", EncHWDecSoft=" + EncHWDecSoft +
                ", EncHWDecHW=" + EncHWDecHW +
                ", defaultConfig='" + defaultConfig + '\'' +
                '}';
    }

    /**
     * A new Configs is built on each getConfigs call, so a caller can change the one it receives
     * without affecting the parsed lists.
     */
    public static class Configs {
        public boolean encodeSoft = false;
        public boolean decodeSoft = true;

        @Override
        public String toString() {
            return "Configs" + "{" +
                    "encodeSoft=" + encodeSoft +
                    ", decodeSoft=" + decodeSoft +
                    '}';
        }

    }
}
