/*
 * Pull result for custom audio data, with volume, an end-of-data flag and a length; the defaults
 * are 100, false and 960.
 */
package com.alipay.mobile.artvc.engine;

public class CustomAudioResult {
    public int volume = 100;
    public boolean noMoreAudioData = false;
    public int lenth = 960;


    /**
     * Takes CustomAudioResult, not Object, so this overloads equals. It compares all three fields
     * and throws NullPointerException on null.
     */
    public boolean equals(CustomAudioResult ia) {
        if (volume == ia.volume &&
                noMoreAudioData == ia.noMoreAudioData &&
                lenth == ia.lenth) {
            return true;
        } else {
            return false;
        }

    }

    @Override
    public String toString() {
        return "volume=" + volume + ",noMoreAudioDatanoMoreAudioData=" + noMoreAudioData + ",lenth=" + lenth;
    }
}
