// Stand-in for the WebRTC engine (org.elsavia): plain Java, no media.
package org.elsavia;

import java.util.ArrayList;
import java.util.List;

public class RtpParameters {
    public enum DegradationPreference {
        UNDEFINED(-1, "UNDEFINED"),
        MAINTAIN_FRAMERATE(1, "MAINTAIN_FRAMERATE"),
        MAINTAIN_RESOLUTION(2, "MAINTAIN_RESOLUTION"),
        BALANCED(3, "BALANCED");

        public final int value;
        public final String name;

        DegradationPreference(int value, String name) {
            this.value = value;
            this.name = name;
        }
    }

    public static class Encoding {
        public boolean active = true;
        public Integer maxBitrateBps;
    }

    public DegradationPreference degradationPreference = DegradationPreference.BALANCED;
    public final List<Encoding> encodings = new ArrayList<>();
}
