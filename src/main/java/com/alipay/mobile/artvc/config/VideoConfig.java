/*
 * Parses two groups of video tuning numbers from the JSON under "MRTC_VideoConfig": a low/high
 * pair of H264 QP thresholds and a table of bitrates keyed by resolution. Each parse first
 * rebuilds both holders with their built-in defaults, then overrides only the keys present in the
 * JSON, so values from an earlier parse never carry over. Errors are caught and logged, and the
 * method returns false. Callers read the results through the two getters, which hand out the live
 * holder objects.
 */
package com.alipay.mobile.artvc.config;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.artvc.log.Log;

public class VideoConfig implements SubConfigInterface {
    private static final String TAG = "VideoConfig";
    private static final String alipayConfigKey = "MRTC_VideoConfig";

    /**
     * Both thresholds start at 0, because H264QpThreshold sets no defaults of its own.
     */
    private H264QpThreshold h264QpThreshold = new H264QpThreshold();
    private VideoProfileBps videoProfileBps = new VideoProfileBps();

    @Override
    public String getAlipayConfigKey() {
        return alipayConfigKey;
    }

    @Override
    public boolean updateFromRoom() {
        return true;
    }

    @Override
    public boolean parseConfig(String content) {
        // The fresh holders reset every key to its default before any override. For example, a
        // parse that omits "1280x720" yields 1750, even if an earlier parse set it to 2000.
        h264QpThreshold = new H264QpThreshold();
        videoProfileBps = new VideoProfileBps();

        try {
            JSONObject jsonObject = JSON.parseObject(content);
            //1. 解析H264QpThreshold
            JSONObject h264QpThresholdObj = jsonObject.getJSONObject("H264QpThreshold");
            // If the "H264QpThreshold" section is missing, both thresholds stay at 0.
            if(h264QpThresholdObj != null){
                // A missing inner key keeps the current default value.
                h264QpThreshold.lowH264QpThreshold = getInt(h264QpThresholdObj, "lowH264QpThreshold", h264QpThreshold.lowH264QpThreshold);
                h264QpThreshold.highH264QpThreshold = getInt(h264QpThresholdObj, "highH264QpThreshold", h264QpThreshold.highH264QpThreshold);
            }
            //2. 解析VideoProfileBps
            JSONObject videoProfileBpsObj = jsonObject.getJSONObject("videoProfileBps");
            // This section's key starts with a lowercase letter, while the QP section's key is
            // capitalised. Its inner keys are "WIDTHxHEIGHT" strings copied onto the matching
            // r-prefixed fields.
            if(videoProfileBpsObj != null){
                videoProfileBps.r180x90 = getInt(videoProfileBpsObj, "180x90", videoProfileBps.r180x90);
                videoProfileBps.r360x180 = getInt(videoProfileBpsObj, "360x180", videoProfileBps.r360x180);
                videoProfileBps.r640x360 = getInt(videoProfileBpsObj, "640x360", videoProfileBps.r640x360);
                videoProfileBps.r640x480 = getInt(videoProfileBpsObj, "640x480", videoProfileBps.r640x480);
                videoProfileBps.r960x540 = getInt(videoProfileBpsObj, "960x540", videoProfileBps.r960x540);
                videoProfileBps.r1280x720 = getInt(videoProfileBpsObj, "1280x720", videoProfileBps.r1280x720);
                videoProfileBps.r1920x1080 = getInt(videoProfileBpsObj, "1920x1080", videoProfileBps.r1920x1080);
            }

            // Returns true even when both sections are absent, in which case the holders contain
            // pure defaults.
            return true;
        } catch (Exception e) {
            // Any exception from parsing or reading a value ends up here after the fresh holders
            // were installed. Fields assigned before the failure keep their new values, and later
            // ones keep their defaults.
            Log.E(TAG, "parseConfig failed, " + e.getMessage());
            return false;
        }
    }

    private static int getInt(JSONObject obj, String key, int def) {
        // An absent key gives a null Integer, which falls back to def.
        Integer value = obj.getInteger(key);
        return value != null ? value : def;
    }

    public H264QpThreshold getH264QpThreshold() {
        return h264QpThreshold;
    }

    public VideoProfileBps getVideoProfileBps() {
        return videoProfileBps;
    }


    /**
     * These are inner (non-static) classes, so each holder instance is bound to the VideoConfig
     * instance that created it.
     */
    public class H264QpThreshold {
        public int lowH264QpThreshold;
        public int highH264QpThreshold;
    }
    public class VideoProfileBps {
        /**
         * The values rise with resolution, from 100 at 180x90 to 2500 at 1920x1080.
         */
        public int r180x90 = 100;
        public int r360x180 = 200;
        public int r640x360 = 400;
        public int r640x480 = 500;
        public int r960x540 = 800;
        public int r1280x720 = 1750;
        public int r1920x1080 = 2500;
    }

    @Override
    public String toString() {
        // Prints only the key and no field values.
        return alipayConfigKey + ":" + "{" +
                "}";
    }
}
