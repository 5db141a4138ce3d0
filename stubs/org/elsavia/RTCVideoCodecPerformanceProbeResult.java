// Stand-in for the WebRTC engine (org.elsavia): plain Java, no media.
package org.elsavia;

import java.util.HashMap;

public class RTCVideoCodecPerformanceProbeResult {
    public HashMap<String, Object> toHashMap() {
        return new HashMap<>();
    }
}
