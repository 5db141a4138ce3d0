/*
 * Abstract base for a config source: callers register a ConfigInterface listener and name the keys
 * to watch, either one at a time or as a list.
 */
package com.alipay.mobile.artvc.config;

import java.util.List;

public abstract class Config {
    public abstract void setListener(ConfigInterface listener);
    public abstract void setConfigKey(String key);
    public abstract void setNewConfigKey(String key);
    public abstract void setConfigKeys(List<String> keys);
}
