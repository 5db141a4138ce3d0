/*
 * Names which video and audio sources to stop publishing, defaulting to the camera and the
 * microphone.
 */
package com.alipay.mobile.artvc.params;

import com.alipay.mobile.artvc.constants.PublishAudioSource;
import com.alipay.mobile.artvc.constants.PublishVideoSource;

public class UnpublishConfig {
    public PublishVideoSource videoSource = PublishVideoSource.VIDEO_SOURCE_CAMERA;
    public PublishAudioSource audioSource = PublishAudioSource.AUDIO_SOURCE_MIC;

    /**
     * Returns a new object holding the same two enum values. Enum constants are shared singletons,
     * so nothing else needs duplicating.
     */
    public UnpublishConfig copy() {
        UnpublishConfig target = new UnpublishConfig();
        target.videoSource = this.videoSource;
        target.audioSource = this.audioSource;
        return target;
    }

    @Override
    public String toString() {
        return "UnpublishConfig:{" +
                "videoSource=" + videoSource +
                ",audioSource=" + audioSource + '}';
    }
}
