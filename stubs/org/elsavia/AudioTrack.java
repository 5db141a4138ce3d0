// Stand-in for the WebRTC engine (org.elsavia): plain Java, no media.
package org.elsavia;

import com.alipay.mobile.artvc.engine.AlipayRtcEngineAudioTrackListener;
import com.alipay.mobile.artvc.params.AlipayRtcAudioInfo;
import com.alipay.mobile.artvc.utilities.HandlerWrapper;
import com.alipay.mobile.artvc.utilities.ListenerManager;

public class AudioTrack extends MediaStreamTrack {
    volatile double volume = 1;
    private volatile AlipayRtcEngineAudioTrackListener listener;

    AudioTrack(String id) {
        super(id);
    }

    @Override
    public String kind() {
        return AUDIO_TRACK_KIND;
    }

    /**
     * In WebRTC, setVolume sets a gain from 0 to 10 on the native source. Here the value is only
     * stored, and play() ignores it because its buffers are silent.
     */
    public void setVolume(double volume) {
        this.volume = volume;
    }

    public void setAudioTrackListener(AlipayRtcEngineAudioTrackListener listener) {
        this.listener = listener;
    }

    /** A remote track plays one 10 ms buffer of silence: to this track's listener and to the one registered by name. */
    void play(int sampleRate, int channels) {
        AlipayRtcAudioInfo info = new AlipayRtcAudioInfo();
        info.sampleRate = sampleRate;
        info.channels = channels;
        info.data = new byte[sampleRate / 100 * channels * 2];
        deliver(listener, info);
        deliver((AlipayRtcEngineAudioTrackListener) ListenerManager.getListenerByName(
                AlipayRtcEngineAudioTrackListener.class.getName()), info);
    }

    private static void deliver(final AlipayRtcEngineAudioTrackListener listener, final AlipayRtcAudioInfo info) {
        if (listener == null) {
            return;
        }
        HandlerWrapper handler = listener.getHandlerWrapper();
        if (handler != null) {
            handler.post(() -> listener.onWebRtcAudioTrackData(info));
        } else {
            listener.onWebRtcAudioTrackData(info);
        }
    }
}
