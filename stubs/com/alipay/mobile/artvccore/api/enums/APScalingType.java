// Stand-in for the WebRTC engine (artvccore scaling type): plain Java, no media.
package com.alipay.mobile.artvccore.api.enums;

import org.elsavia.RendererCommon;

public enum APScalingType {
    SCALE_ASPECT_FIT(RendererCommon.ScalingType.SCALE_ASPECT_FIT),
    SCALE_ASPECT_FILL(RendererCommon.ScalingType.SCALE_ASPECT_FILL),
    SCALE_ASPECT_BALANCED(RendererCommon.ScalingType.SCALE_ASPECT_BALANCED);

    private final RendererCommon.ScalingType webrtcScalingType;

    APScalingType(RendererCommon.ScalingType webrtcScalingType) {
        this.webrtcScalingType = webrtcScalingType;
    }

    public RendererCommon.ScalingType getWebrtcScalingType() {
        return webrtcScalingType;
    }
}
