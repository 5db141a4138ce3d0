/*
 * Two states: sound has begun to be low, or sound is normal.
 */
package com.alipay.mobile.artvc.params;

public enum AudioSoundLowType {
    SOUND_LOW_BEGIN,
    SOUND_NORMAL,
}
