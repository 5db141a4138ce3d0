/*
 * Describes a low-sound event: whether sound went low or back to normal, with a duration and a
 * maxV value. copy returns a new object with the three fields copied over.
 */
package com.alipay.mobile.artvc.params;

public class AudioSoundLowInfo {
    public AudioSoundLowType type;
    public int timeDuration;
    public int maxV;

    public AudioSoundLowInfo copy() {
        AudioSoundLowInfo newObject = new AudioSoundLowInfo();
        newObject.type = type;
        newObject.timeDuration = timeDuration;
        newObject.maxV = maxV;
        return newObject;
    }

    @Override
    public String toString() {
        // The type is printed under the label isLow, giving for example isLow=SOUND_NORMAL.
        return "AudioSoundLowInfo{" +
                "isLow=" + type +
                " timeDuration=" + timeDuration +
                " maxV=" + maxV +
                '}';
    }
}
