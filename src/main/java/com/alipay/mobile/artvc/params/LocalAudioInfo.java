package com.alipay.mobile.artvc.params;

import com.alipay.mobile.artvc.constants.PublishAudioSource;

public class LocalAudioInfo {
    /**
     * Microphone is the default source when nothing else is set.
     */
    public PublishAudioSource audioSource = PublishAudioSource.AUDIO_SOURCE_MIC;

    @Override
    public String toString() {
        return "LocalAudioInfo{" +
                "audioSource=" + audioSource +
                '}';
    }
}
