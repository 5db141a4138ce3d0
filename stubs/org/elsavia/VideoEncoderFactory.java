// Stand-in for the WebRTC engine (org.elsavia): plain Java, no media.
package org.elsavia;

public interface VideoEncoderFactory {
    void setPreferenceCodec(VideoCodecInfo codecInfo);

    VideoEncoder createEncoder(VideoCodecInfo codecInfo);

    VideoCodecInfo[] getSupportedCodecs();

    VideoCodecInfo[] getImplementations();

    VideoEncoderSelector getEncoderSelector();
}
