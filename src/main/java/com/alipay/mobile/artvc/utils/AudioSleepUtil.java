/*
 * Paces a loop at one 10 ms frame per sleepIfNeed call, measured against a deadline that onStart
 * sets and that each call moves one frame later.
 */
package com.alipay.mobile.artvc.utils;

import com.alipay.mobile.artvc.log.Log;

public class AudioSleepUtil {
    public AudioSleepUtil() {
        frameDurationTime = 10;
    }

    final long frameDurationTime;

    //sleep
    long nextFrameTime;
    long now;
    //计算睡眠时间
    long sleepTime;

    private String TAG = "AudioSleepUtil";

    public void onStart() {
        nextFrameTime = System.currentTimeMillis() + frameDurationTime;
    }

    //防止睡眠时间太长
    public void sleepIfNeed() {
        now = System.currentTimeMillis();
        sleepTime = nextFrameTime - now;
        // The deadline moves on even when late, so a small lag is caught up by calls that skip
        // sleeping; beyond 16 frames (e.g. 200 ms late, sleepTime -200) the schedule restarts from
        // now with a 10 ms sleep.
        nextFrameTime += frameDurationTime;
        //设置睡眠最大时间
        if (sleepTime < -16 * frameDurationTime) {
            Log.W(TAG, "sleepTime too long = " + sleepTime);
            sleepTime = frameDurationTime;
            nextFrameTime = now + frameDurationTime;
        }
        //让服务睡眠
        try {
            if (sleepTime > 0) {
                Thread.sleep(sleepTime);
                Log.D(TAG, "sleepTime=" + sleepTime + "next=" + nextFrameTime);
            } else {
                Log.D(TAG, "sleepTime=" + sleepTime);
            }
        } catch (InterruptedException e) {
            Log.W(TAG, e.toString());
        }
    }
}
