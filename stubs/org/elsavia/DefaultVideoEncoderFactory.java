// Stand-in for the WebRTC engine (org.elsavia): plain Java, no media.
package org.elsavia;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DefaultVideoEncoderFactory extends SoftwareVideoEncoderFactory {
    private VideoCodecInfo preferred;

    /**
     * All three arguments are ignored here. In WebRTC they enable hardware encoders, texture input
     * and H264 high profile, while this list comes only from supportedCodecs().
     */
    public DefaultVideoEncoderFactory(EglBase.Context eglContext, boolean enableIntelVp8Encoder, boolean enableH264HighProfile) {
    }

    @Override
    public void setPreferenceCodec(VideoCodecInfo codecInfo) {
        preferred = codecInfo;
    }

    /** Supported codecs with the preferred one (if set and supported) first. */
    @Override
    public VideoCodecInfo[] getSupportedCodecs() {
        List<VideoCodecInfo> codecs = new ArrayList<>(Arrays.asList(getSupportedCodecsWithoutPrefer()));
        for (int i = 0; preferred != null && i < codecs.size(); i++) {
            if (codecs.get(i).name.equalsIgnoreCase(preferred.name)) {
                codecs.add(0, codecs.remove(i));
            }
        }
        return codecs.toArray(new VideoCodecInfo[0]);
    }

    public VideoCodecInfo[] getSupportedCodecsWithoutPrefer() {
        return supportedCodecs();
    }
}
