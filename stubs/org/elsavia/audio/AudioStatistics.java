// Stand-in for the WebRTC engine (org.elsavia.audio): plain Java, no media.
package org.elsavia.audio;

public class AudioStatistics {
    public static boolean recordRunning;
    public static boolean isBlocked;
    public static int blockedTimes;
}
