// Stand-in for the SDK maker's noise-suppression plug-in (com.alipay.mobile.mindalgo.plugin.MindAudioProcPlugin):
// it has no algorithm, so it takes each buffer and leaves the audio as it is.
package com.alipay.mobile.mindalgo.plugin;

import android.content.res.AssetManager;

import com.alipay.mobile.artvcs.dynamic.api.MindAudioProcPluginProtocol;
import com.alipay.mobile.artvcs.dynamic.api.MindalgoEventListener;

import java.io.File;
import java.nio.ByteBuffer;

public class MindAudioProcPlugin implements MindAudioProcPluginProtocol {
    public MindAudioProcPlugin(MindalgoEventListener listener, AssetManager assetManager, File cacheDir) {
    }

    @Override
    public boolean isEncounterError() {
        return false;
    }

    @Override
    public boolean setByteBuffer(ByteBuffer buffer) {
        return buffer != null;
    }

    @Override
    public void processAudioData() {
    }
}
