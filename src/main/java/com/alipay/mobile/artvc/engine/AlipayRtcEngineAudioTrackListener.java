/*
 * Receives audio track data through the one abstract callback. The copy flag and the
 * HandlerWrapper are kept by final methods, so subclasses cannot change how they are stored.
 */
package com.alipay.mobile.artvc.engine;

import com.alipay.mobile.artvc.log.Log;
import com.alipay.mobile.artvc.params.AlipayRtcAudioInfo;
import com.alipay.mobile.artvc.utilities.Beta;
import com.alipay.mobile.artvc.utilities.HandlerWrapper;
import com.alipay.mobile.artvc.utilities.Info;

@Beta
public abstract class AlipayRtcEngineAudioTrackListener {

    public static final String TAG = "AlipayRtcEngineAudioTrackListener";

    /**
     * Off by default; setEnableAudioTrackCopy returns this for chaining.
     */
    private boolean enableAudioCopy = false;
    private HandlerWrapper handlerWrapper = null;
    @Info("以下无需重写")
    public final boolean getEnableAudioCopy() {
        return enableAudioCopy;
    }

    /**
     * The argument must be non-null, since it is dereferenced right after storing to turn off its
     * book stack info.
     */
    public final void setHandlerWrapper(HandlerWrapper handlerWrapper) {
        this.handlerWrapper = handlerWrapper;
        handlerWrapper.setEnableBookStackInfo(false);
    }

    public final HandlerWrapper getHandlerWrapper() {
        return this.handlerWrapper;
    }

    public final AlipayRtcEngineAudioTrackListener setEnableAudioTrackCopy(boolean enableAudioCopy) {
        Log.I(TAG, "setEnableAudioTrackCopy enable=" + enableAudioCopy);
        this.enableAudioCopy = enableAudioCopy;
        return this;
    }

    /**
     * 音轨数据回调
     *
     * @param alipayRtcAudioInfo
     */
    public abstract void onWebRtcAudioTrackData(AlipayRtcAudioInfo alipayRtcAudioInfo);
}
