/*
 * Custom audio source contract: start and stop notices, plus a pull callback that fills the given
 * buffer and returns a CustomAudioResult.
 */
package com.alipay.mobile.artvc.engine;

import java.nio.ByteBuffer;

public abstract class RtcCustomAudioListener {

    public abstract void onCustomAudioRecordStarted(ByteBuffer buffer);

    public abstract void onCustomAudioRecordStopped();
    /**
     * 设置音频数据
     */
    public abstract CustomAudioResult onNeedCustomAudioData(ByteBuffer buffer);
}
