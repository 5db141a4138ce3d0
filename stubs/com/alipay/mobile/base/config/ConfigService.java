// Stand-in for the SDK maker's config service (com.alipay.mobile.base.config.ConfigService): there is no remote
// config source, so no key has a value and no change is ever announced.
package com.alipay.mobile.base.config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ConfigService {
    private final List<ConfigChangeListener> listeners = new CopyOnWriteArrayList<>();

    public void addConfigChangeListener(ConfigChangeListener listener) {
        listeners.add(listener);
    }

    /**
     * Null: nobody set the key.
     */
    public String getConfig(String key) {
        return null;
    }

    public interface ConfigChangeListener {
        List<String> getKeys();

        void onConfigChange(String key, String value);
    }
}
