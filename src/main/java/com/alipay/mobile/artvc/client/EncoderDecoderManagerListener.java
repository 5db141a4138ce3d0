/*
 * Callback requesting a video codec update for one stream, with a speed-up flag.
 */
package com.alipay.mobile.artvc.client;

import org.elsavia.VideoCodecInfo;

public interface EncoderDecoderManagerListener {
    public void onNeedCodecUpdate(String streamId, VideoCodecInfo streamCodec, boolean speedUp);
}
