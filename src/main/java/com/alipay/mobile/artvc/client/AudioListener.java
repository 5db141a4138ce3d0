/*
 * Base class for audio callbacks. A subclass reports whether it wants captured audio and
 * sound-volume updates, and receives them through the abstract methods. The engine supplies an
 * engine audio listener and a Handler through setAudioListenerAndHandler. Construction registers
 * this instance's sound config with the shared ConfigManager. onRemove stops the handler's looper
 * only when the caller asked for that.
 */
package com.alipay.mobile.artvc.client;

import android.os.Handler;

import com.alipay.mobile.artvc.config.AudioSoundConfig;
import com.alipay.mobile.artvc.config.ConfigManager;
import com.alipay.mobile.artvc.engine.AlipayRtcEngineAudioListener;
import com.alipay.mobile.artvc.log.Log;
import com.alipay.mobile.artvc.params.AlipayRtcAudioInfo;
import com.alipay.mobile.artvc.params.AlipayRtcAudioSoundInfo;

public abstract class AudioListener {
    private static final String TAG = "AudioListener";
    protected AlipayRtcEngineAudioListener alipayRtcEngineAudioListener;
    protected AudioSoundConfig audioSoundConfig = new AudioSoundConfig();

    protected Handler audioHandler = null;
    protected boolean handlerNeedQuit = false;

    protected AudioListener() {
        // Each instance registers its own AudioSoundConfig, so every listener object adds another
        // sub-config to the shared manager.
        ConfigManager.getInstance().registerSubConfig(audioSoundConfig);
    }

    public void setAudioListenerAndHandler(AlipayRtcEngineAudioListener listener, Handler handler,
                                           boolean handlerNeedQuit) {
        this.audioHandler = handler;
        this.handlerNeedQuit = handlerNeedQuit;
        this.alipayRtcEngineAudioListener = listener;
    }

    public void onRemove() {
        Log.I(TAG, "AudioListener.onRemove");
        // The looper is quit only when handlerNeedQuit was passed as true, so a handler whose
        // looper must keep running is left alone; with no handler set, nothing happens.
        if (handlerNeedQuit && this.audioHandler != null) {
            this.audioHandler.getLooper().quit();
        }
        Log.I(TAG, "AudioListener.onRemove.quit");
    }

    abstract public boolean getEnableAudioCaptured();

    abstract public void onWebRtcAudioCapturered(AlipayRtcAudioInfo alipayRtcAudioInfo);

    abstract public boolean getEnableAudioSoundVolume();

    abstract public void onSoundVolume(AlipayRtcAudioSoundInfo audioSoundInfo);
}
