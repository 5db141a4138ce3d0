/*
 * Where published audio comes from: microphone, custom input, or none.
 */
package com.alipay.mobile.artvc.constants;

public enum PublishAudioSource {
    AUDIO_SOURCE_MIC,
    AUDIO_SOURCE_CUSTOM,
    AUDIO_SOURCE_NULL,
}
