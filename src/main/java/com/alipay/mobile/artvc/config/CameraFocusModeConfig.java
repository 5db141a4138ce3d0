/*
 * Chooses a camera focus mode string for the running device from three JSON lists of device model
 * names. parseConfig refills the three lists. getFocusMode then looks for Build.MODEL in them, and
 * if the model is in none, it looks for the DEFAULT_FOCUS_MODE marker in the same lists. With no
 * match at all, the result is continuous-picture.
 */
package com.alipay.mobile.artvc.config;

import android.os.Build;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.artvc.log.Log;

import java.util.ArrayList;

public class CameraFocusModeConfig implements SubConfigInterface {
    public static final String alipayConfigKey = "MRTC_FocusMode";
    private static final String TAG = "CameraFocusModeConfig";

    /**
     * A marker entry, not a model name: a list holding this string makes its mode the fallback for
     * unlisted devices.
     */
    private static final String DEFAULT = "DEFAULT_FOCUS_MODE";
    /**
     * The mode returned for models in the continue_picture list and when nothing matches.
     */
    private static final String DEFAULT_FOCUS_MODE = "continuous-picture";

    private ArrayList<String> continue_pic_models = new ArrayList<>();
    private ArrayList<String> continue_video_models = new ArrayList<>();
    private ArrayList<String> auto_models = new ArrayList<>();


    @Override
    public boolean parseConfig(String config) {
        try {
            // The lists are cleared first so a new config replaces the old one instead of adding
            // to it.
            continue_pic_models.clear();
            continue_video_models.clear();
            auto_models.clear();
            JSONObject root = JSON.parseObject(config);

            JSONArray array = root.getJSONArray("continue_picture");
            // A missing array key leaves that list empty instead of failing the parse.
            if (array != null){
                for (int i = 0; i < array.size(); i++){
                    continue_pic_models.add(array.getString(i));
                }
            }

            array = root.getJSONArray("continue_video");
            if (array != null){
                for (int i = 0; i < array.size(); i++){
                    continue_video_models.add(array.getString(i));
                }
            }

            array = root.getJSONArray("auto");
            if (array != null){
                for (int i = 0; i < array.size(); i++){
                    auto_models.add(array.getString(i));
                }
            }

            Log.I(TAG, "parseConfig, result = " + this.toString());
            return true;
        } catch (Exception e) {
            // After a failure, only the marker remains, in the picture list. getFocusMode then
            // answers continuous-picture for every device.
            Log.E(TAG, "parseConfig failed, " + e.getMessage());
            continue_pic_models.clear();
            continue_video_models.clear();
            auto_models.clear();
            continue_pic_models.add(DEFAULT); //将默认机型加入配置集合
        }
        return false;
    }

    public String getFocusMode(){
        String focusMode = DEFAULT_FOCUS_MODE;
        boolean bFind = false;
        String model = Build.MODEL;

        // The loops do not stop at a match, but every match within one list sets the same mode.
        // Priority follows list order: picture, then video, then auto. A model listed under both
        // continue_video and auto gets continuous-video.
        for(String item : continue_pic_models){
            if (item.equalsIgnoreCase(model)){
                focusMode = DEFAULT_FOCUS_MODE;
                bFind = true;
            }
        }
        if (!bFind){
            for(String item : continue_video_models){
                if (item.equalsIgnoreCase(model)){
                    focusMode = "continuous-video";
                    bFind = true;
                }
            }
        }
        if (!bFind){
            for(String item : auto_models){
                if (item.equalsIgnoreCase(model)){
                    focusMode = "auto";
                    bFind = true;
                }
            }
        }
        // Second pass, reached only when the device model is in no list: the marker decides, again
        // in picture, video, auto order. Example: picture [], video ["DEFAULT_FOCUS_MODE"], auto
        // [] with an unlisted model gives continuous-video.
        if (!bFind){
            for(String item : continue_pic_models){
                if (item.equalsIgnoreCase(DEFAULT)){
                    focusMode = DEFAULT_FOCUS_MODE;
                    bFind = true;
                }
            }
        }
        if (!bFind){
            for(String item : continue_video_models){
                if (item.equalsIgnoreCase(DEFAULT)){
                    focusMode = "continuous-video";
                    bFind = true;
                }
            }
        }
        if (!bFind){
            for(String item : auto_models){
                if (item.equalsIgnoreCase(DEFAULT)){
                    focusMode = "auto";
                }
            }
        }
        return focusMode;
    }

    @Override
    public String toString(){
        return "CameraFocusModeConfig{"+
                "continue_pic_models=" + continue_pic_models +
                ", continue_video_models=" + continue_video_models +
                ", auto_models=" + auto_models +
                "}";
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
