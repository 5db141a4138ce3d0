package com.alipay.mobile.artvc.statistic;

import com.alibaba.fastjson.JSONArray;

/**
 * Microphone level history for the "audio" part of the stream report. Nothing in the project
 * records the levels yet, so the report gets a point duration of 0 and an empty array.
 */
public class AudioStaticsParams {

    public static int getPointDurationMs() {
        return 0;
    }

    public static JSONArray getMicDecibelArray() {
        return new JSONArray();
    }
}
