// Stand-in for the WebRTC engine (org.elsavia): plain Java, no media.
package org.elsavia;

public class RtpSender {
    private final MediaStreamTrack track;
    final long ssrc = 1000 + (long) (Math.random() * 1e9);
    private volatile RtpParameters parameters = new RtpParameters();
    /** What went out while connected: frames, bytes and the last frame size. */
    long frames;
    long bytes;
    int width;
    int height;
    VideoSink counter;

    RtpSender(MediaStreamTrack track) {
        this.track = track;
        parameters.encodings.add(new RtpParameters.Encoding());
    }

    public MediaStreamTrack track() {
        return track;
    }

    public RtpParameters getParameters() {
        return parameters;
    }

    public boolean setParameters(RtpParameters parameters) {
        this.parameters = parameters;
        return true;
    }

    boolean active() {
        return parameters.encodings.isEmpty() || parameters.encodings.get(0).active;
    }
}
