// Stand-in for the WebRTC engine (org.elsavia): plain Java, no media.
package org.elsavia;

import java.util.Map;

public class VideoCodecInfo {
    public final String name;
    public final Map<String, String> params;

    public VideoCodecInfo(String name, Map<String, String> params) {
        this.name = name;
        this.params = params;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name + params;
    }
}
