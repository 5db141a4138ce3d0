// Stand-in for the WebRTC engine (org.elsavia): plain Java, no media.
package org.elsavia;

public class LibaomAv1Encoder implements VideoEncoder {
    public static boolean nativeIsSupported() {
        return false;
    }
}
