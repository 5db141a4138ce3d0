// Stand-in for the WebRTC engine (org.elsavia): plain Java, no media.
package org.elsavia;

public class H264Encoder implements VideoEncoder {
    public static boolean nativeIsSupported() {
        return true;
    }
}
