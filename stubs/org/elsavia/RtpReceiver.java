// Stand-in for the WebRTC engine (org.elsavia): plain Java, no media.
package org.elsavia;

public class RtpReceiver {
    private final MediaStreamTrack track;
    final long ssrc;
    /** What came in while connected: frames, bytes and the last frame size. */
    long frames;
    long bytes;
    int width;
    int height;

    RtpReceiver(MediaStreamTrack track, long ssrc) {
        this.track = track;
        this.ssrc = ssrc;
    }

    public MediaStreamTrack track() {
        return track;
    }
}
