/*
 * Builds software video decoders for H264 and AV1 and reports which of the two the native library
 * supports. Both createDecoder and supportedCodecs gate each codec on the same nativeIsSupported
 * check, so any advertised codec can be created, while an unsupported or unknown name yields null.
 */
package org.elsavia;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Helper class that combines H264Decoder with software Video decoding for the
 * builtin video codecs.
 */
public class SoftwareVideoDecoderFactory extends VideoDecoderFactory {
    @SuppressWarnings("deprecation")
    @Deprecated
    @Override
    public VideoDecoder createDecoder(String codecType) {
        // Wraps the bare name with an empty parameter map, so the lookup matches on the name
        // alone.
        return createDecoder(new VideoCodecInfo(codecType, new HashMap<String, String>()));
    }

    @Override
    public VideoDecoder createDecoder(VideoCodecInfo codecInfo) {
        // Names match case-insensitively, so "h264" also selects H264Decoder.
        if (codecInfo.getName().equalsIgnoreCase("H264") && H264Decoder.nativeIsSupported()) {
            return new H264Decoder();
        } else if (codecInfo.name.equalsIgnoreCase("AV1") && LibaomAv1Decoder.nativeIsSupported()) {
            return new LibaomAv1Decoder();
        }
        // Null tells the caller that no software decoder exists for this codec on this device.
        return null;
    }

    @Override
    public VideoCodecInfo[] getSupportedCodecs() {
        return supportedCodecs();
    }

    static VideoCodecInfo[] supportedCodecs() {
        final List<VideoCodecInfo> codecs = new ArrayList<VideoCodecInfo>();
        // Add supported codecs.
        if (H264Decoder.nativeIsSupported()) {
            final Map<String, String> params = new HashMap<>();
            params.put("level-asymmetry-allowed", "1");
            params.put("packetization-mode", "1");
            params.put("profile-level-id", "42e01f");
            codecs.add(new VideoCodecInfo("H264", params));
        }
        if (LibaomAv1Decoder.nativeIsSupported()) {
            codecs.add(new VideoCodecInfo("AV1", new HashMap<String, String>()));
        }

        return codecs.toArray(new VideoCodecInfo[codecs.size()]);
    }
}
