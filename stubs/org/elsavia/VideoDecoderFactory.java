// Stand-in for the WebRTC engine (org.elsavia): plain Java, no media.
package org.elsavia;

public abstract class VideoDecoderFactory {
    @Deprecated
    public VideoDecoder createDecoder(String codecType) {
        return null;
    }

    public abstract VideoDecoder createDecoder(VideoCodecInfo codecInfo);

    public abstract VideoCodecInfo[] getSupportedCodecs();
}
