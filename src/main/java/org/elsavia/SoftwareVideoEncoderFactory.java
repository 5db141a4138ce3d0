/*
 * Builds software H264 and AV1 encoders and advertises them. Each codec is gated by native support
 * plus a CodecExperiments flag, and AV1 also needs Av1Strategy to report AV1 decoding as enabled.
 * createEncoder and supportedCodecs apply the same gates, so every advertised codec can be created
 * and any other codec yields null. The implementations list is the same as the supported list, and
 * no encoder selector is offered.
 */
package org.elsavia;

import com.alipay.mobile.artvc.client.Av1Strategy;
import com.alipay.mobile.artvc.config.CodecExperiments;
import com.alipay.mobile.artvc.log.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Helper class that combines H264Encoder with software Video encoding for the
 * builtin video codecs.
 */
public class SoftwareVideoEncoderFactory implements VideoEncoderFactory {
    private static final String TAG = "SoftwareVideoEncoderFactory";

    @Override
    public void setPreferenceCodec(VideoCodecInfo codecInfo) {
        // Software编码器不支持预选编码器的设置
        throw new RuntimeException("soft setPreferenceCodec");
    }

    @Override
    public VideoEncoder createEncoder(VideoCodecInfo codecInfo) {
        if (codecInfo.name.equalsIgnoreCase("H264") && H264Encoder.nativeIsSupported() && CodecExperiments.hasH264) {
            return new H264Encoder();
        } else if (codecInfo.name.equalsIgnoreCase("AV1") && supportedAv1() && CodecExperiments.hasAv1) {
            return new LibaomAv1Encoder();
        }
        return null;
    }

    @Override
    public VideoCodecInfo[] getSupportedCodecs() {
        return supportedCodecs();
    }

    @Override
    public VideoCodecInfo[] getImplementations() {
        return getSupportedCodecs();
    }

    @Override
    public VideoEncoderSelector getEncoderSelector() {
        return null;
    }

    /**
     * Builds a new map on each call, so a caller may change the result without affecting later
     * calls.
     */
    public static Map<String, String> getH264DefaultParam() {
        Map<String, String> params = new HashMap<>();
        params.put("level-asymmetry-allowed", "1");
        params.put("packetization-mode", "1");
        params.put("profile-level-id", "42e01f");
        return params;
    }

    static VideoCodecInfo[] supportedCodecs() {
        final List<VideoCodecInfo> codecs = new ArrayList<>();
        // Add supported codecs.
        if (H264Encoder.nativeIsSupported() && CodecExperiments.hasH264) {
            codecs.add(new VideoCodecInfo("H264", getH264DefaultParam()));
        }
        // supportedAv1 is evaluated again on the next line, so the logged value and the actual
        // check come from separate native and strategy queries.
        Log.D(TAG, "supportedAv1()=" + supportedAv1() + " CodecExperiments.hasAv1=" + CodecExperiments.hasAv1);
        if (supportedAv1() && CodecExperiments.hasAv1) {
            Log.D(TAG, "add av1");
            codecs.add(new VideoCodecInfo("AV1", new HashMap<String, String>()));
        }

        return codecs.toArray(new VideoCodecInfo[codecs.size()]);
    }

    private static boolean supportedAv1() {
        return LibaomAv1Encoder.nativeIsSupported() && Av1Strategy.getInstance().isAv1DecodeEnabled();
    }
}
