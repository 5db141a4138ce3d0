// Stand-in for the WebRTC engine (org.elsavia): plain Java, no media.
package org.elsavia;

public class H264Decoder implements VideoDecoder {
    public static boolean nativeIsSupported() {
        return true;
    }
}
