/*
 * Feeds values from the mPaaS ConfigService into the artvc Config listener. The constructor looks
 * up the service and registers a change listener. Keys are collected into a shared list that is
 * guarded by locking on that list. setListener stores the listener and then pulls the current
 * value of every key collected so far; setNewConfigKey adds one key and pulls it at once. Pushed
 * changes are forwarded only for registered keys with non-null values. updateConfig drops values
 * while no listener is set, and it stamps a first-config time in StatsGlobalReportManager.
 */
package com.alipay.mobile.artvc.alipayConfig;

import com.alipay.mobile.artvc.config.Config;
import com.alipay.mobile.artvc.config.ConfigInterface;
import com.alipay.mobile.artvc.log.Log;
import com.alipay.mobile.artvc.statistic.global.StatsGlobalReportManager;
import com.alipay.mobile.base.config.ConfigService;
import com.alipay.mobile.framework.LauncherApplicationAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 配置功能的实现
 * 包含与Config的交互功能
 */
public class AlipayConfig extends Config {

    private static final String TAG = "AlipayConfig";
    private ConfigService configService = null;
    private final ArrayList<String> keys = new ArrayList<>();
    private ConfigInterface listener = null;

    public AlipayConfig() {
        configService = (ConfigService) LauncherApplicationAgent.getInstance().getMicroApplicationContext().findServiceByInterface(ConfigService.class.getName());
        // Field initializers run before the constructor body, so configChangeListener, though
        // declared further down, is already non-null here.
        configService.addConfigChangeListener(configChangeListener);
    }

    @Override
    public void setListener(ConfigInterface listener){
        this.listener = listener;
        // Pulls values after the listener is assigned, because updateConfig drops values while the
        // listener is null.
        getConfigs();
    }

    @Override
    public void setConfigKeys(List<String> keys) {
        synchronized (this.keys) {
            // ArrayList allows duplicates, so a key added twice is fetched and forwarded twice by
            // getConfigs.
            this.keys.addAll(keys);
        }
    }
    @Override
    public void setConfigKey(String key) {
        synchronized (this.keys) {
            this.keys.add(key);
        }
    }
    @Override
    public void setNewConfigKey(String key) {
        setConfigKey(key);
        // Unlike setConfigKey, this fetches the key's current value right away instead of waiting
        // for setListener or a change push.
        getConfig(key);
    }

    private ConfigService.ConfigChangeListener configChangeListener = new ConfigService.ConfigChangeListener() {
        @Override
        public List<String> getKeys() {
           // Returns the live shared list itself, not a snapshot.
           return keys;
        }

        @Override
        public void onConfigChange(String key, String value) {
            Log.I(TAG, "onConfigChange, key = " + key + ", value = " + value);
            synchronized (keys) {
                // Changes for keys never registered, and null values, are ignored.
                if (keys.contains(key) && value != null) updateConfig(key, value);
            }
        }
    };

    private void getConfig(String key) {
        Log.I(TAG, "getConfig, key = " + key);
        String value = configService.getConfig(key);
        Log.I(TAG, "getConfig, key = " + key + ", value = " + value);
        if (value != null) updateConfig(key, value);
    }

    private void getConfigs() {
        synchronized (keys) {
            Log.I(TAG, "getConfigs, keys = " + keys);
            for (String key : keys) {
                String value = configService.getConfig(key);
                Log.I(TAG, "getConfigs, key = " + key + ", value = " + value);
                if (value != null) updateConfig(key, value);
            }
        }
    }

    private void updateConfig(String key, String value) {
        // The field is read once into a local, so the null check and the call below use the same
        // listener even if setListener runs meanwhile.
        ConfigInterface listener = this.listener;
        if (listener == null) return;
        // onAlipayConfigT is overwritten only when isInvalid reports it as invalid, so an existing
        // valid stamp keeps its earlier time.
        if (StatsGlobalReportManager.isInvalid(StatsGlobalReportManager.getInstance().instanceReporter.onAlipayConfigT)) {
            StatsGlobalReportManager.getInstance().instanceReporter.onAlipayConfigT = System.currentTimeMillis();
        }
        listener.updateConfig(key, value);
    }
}
