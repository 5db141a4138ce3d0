// Stand-in for the WebRTC engine (org.elsavia): plain Java, no media.
package org.elsavia;

public class AudioTrack extends MediaStreamTrack {
    volatile double volume = 1;

    AudioTrack(String id) {
        super(id);
    }

    @Override
    public String kind() {
        return AUDIO_TRACK_KIND;
    }

    public void setVolume(double volume) {
        this.volume = volume;
    }
}
