/*
 * Settings for publishing a local stream: video source and profile, audio source, custom size,
 * frame rate and bitrates, a timeout, a tag and optional custom audio options. Defaults are the
 * camera, the default profile, the microphone and a timeout of 60. getTag fills the tag in from
 * the video source when it is unset, and copy carries every field across.
 */
package com.alipay.mobile.artvc.params;

import com.alipay.mobile.artvc.constants.PublishAudioSource;
import com.alipay.mobile.artvc.constants.PublishVideoSource;
import com.alipay.mobile.artvc.constants.VideoProfile;
import com.alipay.mobile.artvc.utils.ToolSet;

public class PublishConfig {
    public PublishVideoSource videoSource = PublishVideoSource.VIDEO_SOURCE_CAMERA;
    public VideoProfile videoProfile = VideoProfile.PROFILE_DEFAULT;

    public PublishAudioSource audioSource = PublishAudioSource.AUDIO_SOURCE_MIC;

    /**
     * Default to 0 and are held separately from videoProfile; nothing here checks them against
     * each other.
     */
    public int videoCustomWidth;
    public int videoCustomHeight;
    public int videoCustomFps;
    public int videoCustomMaxBitrate;
    public int videoCustomMinBitrate;

    public int timeout = 60;

    private String mutableTag = null;

    public void setTag(String tag) {
        mutableTag = tag;
    }

    /**
     * Unlike FeedInfo.getTag, this stores its fallback. The first call with no tag saves the video
     * source's string form, so later changes to videoSource leave the tag as it was. For example,
     * with the tag unset and the camera as source, getTag saves the camera's string, and switching
     * to another source afterwards still returns that string.
     */
    public String getTag() {
        if(ToolSet.isStrEmpty(mutableTag)) mutableTag = videoSource+"";
        return mutableTag;
    }

    public CustomAudioOptions customAudioOptions = null;

    @Override
    public String toString() {
        // mutableTag is printed raw, so it shows null until setTag, or getTag's fallback, fills
        // it.
        return "PublishConfig{" +
                "videoSource=" + videoSource +
                ", videoProfile=" + videoProfile +
                ", audioSource=" + audioSource +
                ", videoCustomWidth=" + videoCustomWidth +
                ", videoCustomHeight=" + videoCustomHeight +
                ", videoCustomFps=" + videoCustomFps +
                ", videoCustomMaxBitrate=" + videoCustomMaxBitrate +
                ", videoCustomMinBitrate=" + videoCustomMinBitrate +
                ", timeout=" + timeout +
                ", mutableTag=" + mutableTag +
                ", customAudioOptions=" + customAudioOptions +
                "}";
    }

    /**
     * customAudioOptions is shared by reference, so changes to it through either config show in
     * both. The other fields are primitives, enums or strings.
     */
    public PublishConfig copy() {
        PublishConfig newObject = new PublishConfig();
        newObject.videoSource = videoSource;
        newObject.videoProfile = videoProfile;
        newObject.audioSource = audioSource;
        newObject.videoCustomWidth = videoCustomWidth;
        newObject.videoCustomHeight = videoCustomHeight;
        newObject.videoCustomFps = videoCustomFps;
        newObject.videoCustomMaxBitrate = videoCustomMaxBitrate;
        newObject.videoCustomMinBitrate = videoCustomMinBitrate;
        newObject.timeout = timeout;
        newObject.mutableTag = mutableTag;
        newObject.customAudioOptions = customAudioOptions;
        return newObject;
    }
}
