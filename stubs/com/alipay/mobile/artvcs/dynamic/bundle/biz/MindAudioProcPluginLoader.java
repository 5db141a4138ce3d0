// Stand-in for the SDK maker's plug-in loader (com.alipay.mobile.artvcs.dynamic.bundle.biz.MindAudioProcPluginLoader):
// the plug-in is on the class path, so the bundle is always there and loading hands back a new MindAudioProcPlugin.
package com.alipay.mobile.artvcs.dynamic.bundle.biz;

import android.content.res.AssetManager;

import com.alipay.mobile.artvcs.dynamic.api.MindAudioProcPluginProtocol;
import com.alipay.mobile.artvcs.dynamic.api.MindalgoEventListener;
import com.alipay.mobile.mindalgo.plugin.MindAudioProcPlugin;

import java.io.File;

public class MindAudioProcPluginLoader {

    public boolean isFeatureAvaliable() {
        return true;
    }

    public void requireBundle(PluginListener listener) {
        listener.onBundleSuccess("class path");
    }

    public void loadPlugin(MindalgoEventListener eventListener, AssetManager assetManager, File cacheDir, PluginListener listener) {
        listener.onLoadPluginSuccess(new MindAudioProcPlugin(eventListener, assetManager, cacheDir));
    }

    public interface PluginListener {
        void onBundleSuccess(String msg);

        void onLoadPluginSuccess(MindAudioProcPluginProtocol plugin);

        void onLoadFail(String msg);
    }
}
