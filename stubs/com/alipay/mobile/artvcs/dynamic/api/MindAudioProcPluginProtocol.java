// Stand-in for the SDK maker's audio-processing plug-in API
// (com.alipay.mobile.artvcs.dynamic.api.MindAudioProcPluginProtocol): a plug-in that processes mixed audio in place.
package com.alipay.mobile.artvcs.dynamic.api;

import java.nio.ByteBuffer;

public interface MindAudioProcPluginProtocol {
    boolean isEncounterError();

    boolean setByteBuffer(ByteBuffer buffer);

    void processAudioData();
}
