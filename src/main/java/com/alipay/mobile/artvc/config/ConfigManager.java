/*
 * Collects JSON config text keyed by name, either from an attached Config source through
 * updateConfig or from a room payload through updateConfigFromRoom, and routes it within one
 * shared instance. Text under the common key is parsed here into background flags (a general set
 * plus per-business entries) and into CommonConfig. Text under any other key is stored in
 * configMap and handed to the SubConfigInterface registered for that key. Keys of sub-configs that
 * are not updated from the room are passed to the Config source so that it delivers them. An
 * optional mock JSON is merged over each room payload before dispatch.
 */
package com.alipay.mobile.artvc.config;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alipay.mobile.artvc.crossplatform.api.RTCCSGrayConfig;
import com.alipay.mobile.artvc.log.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfigManager implements ConfigInterface {
    private static final String TAG = "ConfigManager";

    /**
     * Config key whose text updateConfig parses itself rather than through a sub-config; the
     * comparison ignores case.
     */
    private static final String COMMON_CONFIG_KEY = "APMULTIMEDIA_ANDROID_ARTVC";
    /**
     * Default threshold, 100 * 1024 = 102400, used when commonConfig gives no
     * lowBandwidthStopVideoThreshold.
     */
    private static final int LOW_BANDWIDTH_THRESHOLD = 100 * 1024;
    /**
     * Name written into both bizName and subBiz of a sole bizConfigs entry that has neither;
     * getConfig treats such an entry as matching any business.
     */
    private static final String defaultBiz = "MRTC_Configs_Default";

    private static volatile ConfigManager instance;
    private static final Object mutex = new Object();
    /**
     * Sub-configs indexed by their config key; registering again with the same key replaces the
     * earlier object. Access is guarded by locking on the map itself.
     */
    private final HashMap<String, SubConfigInterface> subConfigInterfaceHashMap = new HashMap<>();
    /**
     * Last raw text received for each non-common key, kept so that a sub-config registered later
     * can still be parsed from it; clean empties it.
     */
    private final HashMap<String, String> configMap = new HashMap<>();


    /**
     * Background flags that getConfig returns when no per-business entry matches.
     */
    private BackgroundConfig generalConfig = new BackgroundConfig();
    /**
     * Per-business flags rebuilt from bizConfigs. ConfigIndex does not override equals or
     * hashCode, so entries are found only by iterating the keys, as getConfig does.
     */
    private Map<ConfigIndex, BackgroundConfig> configs = new HashMap<>();
    private SubConfigInterface bloxExperiment = new BloxExperiment();
    private SubConfigInterface cameraFocusModeConfig = new CameraFocusModeConfig();
    private SubConfigInterface floatingWindowConfig = new FloatingWindowConfig();
    private SubConfigInterface videoEncodeDecodeConfigs = new VideoEncodeDecodeConfigs();
    private SubConfigInterface audioRecordArguments = new AudioRecordArguments();
    private SubConfigInterface sigOptimizationConfig = new SigOptimizationConfig();
    private SubConfigInterface svcExperiment = new SvcExperiment();
    private SubConfigInterface rtcEnvCheckConfig = new RtcEnvCheckConfig();
    private RTCCSGrayConfig crossplatformGrayConfig = new RTCCSGrayConfig();
    private final ScreenCaptureServiceConfig screenCaptureServiceConfig = new ScreenCaptureServiceConfig();

    private Config config;
    /**
     * Keys the external Config source should deliver: the common key, plus each sub-config whose
     * updateFromRoom is false and that was registered before setConfig.
     */
    private final List<String> keys = new ArrayList<>();
    private CommonConfig commonConfig = new CommonConfig();
    /**
     * Parsed overrides from setMockRoomConfig; while this is non-null, updateConfigFromRoom merges
     * it over each room payload.
     */
    private JSONObject mockConfigJson = null;

    private class ConfigIndex {
        public String bizName;
        public String subBiz;
    }

    public static class BackgroundConfig {
        public boolean stopCameraSendInBackground = true;
        public boolean stopAudioSendInBackground = false;
        public boolean stopVideoPlayInBackground = false;
        public boolean stopAudioPlayInBackground = false;

        @Override
        public String toString() {
            return "BackgroundConfig stopCameraSendInBackground=" + stopCameraSendInBackground + " stopAudioSendInBackground=" + stopAudioSendInBackground +
                    " stopVideoPlayInBackground=" + stopVideoPlayInBackground + " stopAudioPlayInBackground=" + stopAudioPlayInBackground;
        }
    }

    public static class CommonConfig {
        public boolean alipayWssChannel = true;
        public boolean lowBandwidthStopVideo = false;
        public int lowBandwidthThreshold = LOW_BANDWIDTH_THRESHOLD;
        public boolean textureView = true;

        public String hwEncodeExceptedList = "";
        public String hwDecodeExceptedList = "";
    }

    /**
     * No Config source is attached during construction, so every non-room sub-config key
     * registered here goes onto keys rather than to setNewConfigKey.
     */
    private ConfigManager() {
        synchronized (keys) {
            keys.add(COMMON_CONFIG_KEY);
        }
        registerSubConfig(bloxExperiment);
        registerSubConfig(cameraFocusModeConfig);
        registerSubConfig(floatingWindowConfig);
        registerSubConfig(videoEncodeDecodeConfigs);
        registerSubConfig(audioRecordArguments);
        registerSubConfig(sigOptimizationConfig);
        registerSubConfig(svcExperiment);
        registerSubConfig(rtcEnvCheckConfig);
        registerSubConfig(crossplatformGrayConfig);
        registerSubConfig(screenCaptureServiceConfig);
    }

    /**
     * The instance is created lazily under mutex, and the lock is taken on every call, so
     * concurrent first calls still build only one instance.
     */
    public static ConfigManager getInstance() {
        synchronized (mutex) {
            if (instance == null)
                instance = new ConfigManager();
        }
        return instance;
    }

    /**
     * Drops the mock, the stored sub-config texts and the common settings; the background flags
     * and already-parsed sub-config objects keep their current values.
     */
    public void clean() {
        mockConfigJson = null;
        synchronized (configMap) {
            configMap.clear();
        }
        commonConfig = new CommonConfig();
    }

    /**
     * Null is treated as empty text. If parsing throws, the previous mock stays in place and only
     * a warning is logged.
     */
    public void  setMockRoomConfig(String mockConfig) {
        Log.I(TAG, "setMockRoomConfig " + mockConfig);
        if (mockConfig == null)
            mockConfig = "";
        try {
            mockConfigJson = JSON.parseObject(mockConfig);
        } catch (JSONException je) {
            Log.W("debug", "setMockRoomConfig fail:" + je.getMessage());
            Log.W(TAG, "mockConfig=" + mockConfig);
        }
    }

    /**
     * Registering replays any text already stored for the key, so text that arrived before
     * registration is not lost. Sub-configs whose updateFromRoom is false also need their key
     * requested from the Config source: directly if a source is attached, otherwise through keys,
     * which setConfig later passes on.
     */
    public void registerSubConfig(SubConfigInterface sci) {
        Log.D(TAG, "registerSubConfig " + sci.getAlipayConfigKey());
        synchronized (subConfigInterfaceHashMap) {
            subConfigInterfaceHashMap.put(sci.getAlipayConfigKey(), sci);
        }
        synchronized (configMap) {
            if (configMap.containsKey(sci.getAlipayConfigKey())) {
                parseConfig(sci, configMap.get(sci.getAlipayConfigKey()));
            }
        }
        if (! sci.updateFromRoom()) {
            if (config != null)
                config.setNewConfigKey(sci.getAlipayConfigKey());
            else {
                synchronized (keys) {
                    keys.add(sci.getAlipayConfigKey());
                }
            }
        }
    }

    /**
     * Gives the source the current key list and subscribes this manager for updateConfig
     * callbacks; keys registered afterwards reach the source through setNewConfigKey.
     */
    public synchronized void setConfig(Config config) {
        this.config = config;
        this.config.setConfigKeys(keys);
        this.config.setListener(this);
    }

    @Override
    public void updateConfig(String key, String configs) {
        Log.I(TAG, "updateConfig, key = " + key + ", configs = " + configs);
        // The common key carries JSON with optional generalBackgroundConfig, bizConfigs and
        // commonConfig sections. Any exception is logged and stops the remaining sections, so
        // sections parsed before the failure keep their new values.
        if (key.equalsIgnoreCase(COMMON_CONFIG_KEY)) {
            try {
                JSONObject jO = JSON.parseObject(configs);
                JSONObject subJO = jO.getJSONObject("generalBackgroundConfig");
                if (subJO != null) {
                    // Each flag is an integer, and only 1 means true; a missing key reads as 0.
                    // For example {"stopVideoSendInBg":1} sets stopCameraSendInBackground to true
                    // and the other three to false, overriding the initial true default.
                    generalConfig.stopCameraSendInBackground = getJsonValue(subJO,"stopVideoSendInBg", Integer.class, 0) == 1;
                    generalConfig.stopAudioSendInBackground = getJsonValue(subJO, "stopAudioSendInBg", Integer.class, 0) == 1;
                    generalConfig.stopVideoPlayInBackground = getJsonValue(subJO, "stopVideoRecvInBg", Integer.class, 0) == 1;
                    generalConfig.stopAudioPlayInBackground = getJsonValue(subJO, "stopAudioRecvInBg", Integer.class, 0) == 1;
                }

                JSONArray jsonArray = jO.getJSONArray("bizConfigs");
                if (jsonArray != null) {
                    // A present bizConfigs array replaces all per-business entries; an absent one
                    // leaves them untouched.
                    this.configs.clear();
                    for (int i = 0; i < jsonArray.size(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        ConfigIndex configIndex = new ConfigIndex();
                        configIndex.bizName = jsonObject.getString("bizName");
                        configIndex.subBiz = jsonObject.getString("subBiz");
                        // A single entry that names no business becomes the default entry. With
                        // two or more entries, unnamed ones keep null names and never match in
                        // getConfig.
                        if (configIndex.bizName == null && configIndex.subBiz == null && jsonArray.size() == 1) {
                            configIndex.bizName = defaultBiz;
                            configIndex.subBiz = defaultBiz;
                        }

                        BackgroundConfig backgroundConfig = new BackgroundConfig();
                        backgroundConfig.stopCameraSendInBackground = getJsonValue(jsonObject, "stopVideoSendInBg", Integer.class, 0) == 1;
                        backgroundConfig.stopAudioSendInBackground = getJsonValue(jsonObject, "stopAudioSendInBg", Integer.class, 0) == 1;
                        backgroundConfig.stopVideoPlayInBackground = getJsonValue(jsonObject, "stopVideoRecvInBg", Integer.class, 0) == 1;
                        backgroundConfig.stopAudioPlayInBackground = getJsonValue(jsonObject, "stopAudioRecvInBg", Integer.class, 0) == 1;
                        this.configs.put(configIndex, backgroundConfig);
                    }
                }

                JSONObject jO2 = jO.getJSONObject("commonConfig");
                if (jO2 != null) {
                    // alipayWssChannel falls back to its current value when absent, while the
                    // other fields fall back to fixed defaults. A missing textureView therefore
                    // becomes false, even though CommonConfig starts it as true.
                    commonConfig.alipayWssChannel = getJsonValue(jO2, "alipayWssChannel", Integer.class, commonConfig.alipayWssChannel ? 1 : 0) == 1;
                    commonConfig.lowBandwidthStopVideo = getJsonValue(jO2, "lowBandwidthStopVideo", Integer.class, 0) == 1;
                    commonConfig.lowBandwidthThreshold = getJsonValue(jO2, "lowBandwidthStopVideoThreshold", Integer.class, LOW_BANDWIDTH_THRESHOLD);
                    commonConfig.textureView = (getJsonValue(jO2, "textureView", Integer.class, 0) == 1);

                    commonConfig.hwEncodeExceptedList = getJsonValue(jO2, "hwEncodedExcepted", String.class, "");
                    commonConfig.hwDecodeExceptedList = getJsonValue(jO2, "hwDecodedExcepted", String.class, "");

                    Log.I(TAG, "updateConfig, config = " + configs + "\n after parse, " + config2String());
                }
            } catch (Throwable e) {
                Log.E(TAG, "updateConfig failed, configs = " + configs + ", reason = " + e.getMessage());
                Log.E("debug", "updateConfig failed, configs = " + configs + ", reason = " + e.getMessage());
            }

        } else {
            // The text is stored before parsing so that a sub-config registered later for this key
            // can still be parsed from it; keys with no registered sub-config are only stored.
            synchronized (configMap) {
                configMap.put(key, configs);
            }
            synchronized (subConfigInterfaceHashMap) {
                SubConfigInterface subConfigInterface = subConfigInterfaceHashMap.get(key);
                if (subConfigInterface != null) {
                    parseConfig(subConfigInterface, configs);
                }
            }
        }
    }

    /**
     * Returns the first entry, in HashMap iteration order, whose names equal both codes or that is
     * the default entry; when both kinds exist, that order decides which is found. Falls back to
     * generalConfig. The stored object itself is returned, not a copy.
     */
    public BackgroundConfig getConfig(String bizCode, String subBizCode) {
        BackgroundConfig backgroundConfig = generalConfig;
        for (ConfigIndex configIndex : configs.keySet()) {
            if ((configIndex.bizName != null && configIndex.subBiz != null && configIndex.bizName.equals(bizCode) && configIndex.subBiz.equals(subBizCode)) || (defaultBiz.equals(configIndex.bizName) && defaultBiz.equals(configIndex.subBiz))) {
                backgroundConfig = configs.get(configIndex);
                break;
            }
        }
        return backgroundConfig;
    }

    public CommonConfig getCommonConfig() {
        return commonConfig;
    }

    public BloxExperiment getBloxExperiment() {
        return (BloxExperiment)bloxExperiment;
    }

    public RtcEnvCheckConfig getRtcEnvCheckConfig() {
        return (RtcEnvCheckConfig)rtcEnvCheckConfig;
    }
    public CameraFocusModeConfig getCameraFocusModeConfig() {
        return (CameraFocusModeConfig) cameraFocusModeConfig;
    }

    public RTCCSGrayConfig getCrossplatformGrayConfig() {
        return crossplatformGrayConfig;
    }

    public ScreenCaptureServiceConfig getScreenCaptureServiceConfig() {
        return screenCaptureServiceConfig;
    }

    public FloatingWindowConfig getFloatingWindowConfig() {
        return (FloatingWindowConfig) floatingWindowConfig;
    }

    public VideoEncodeDecodeConfigs getVideoEncodeDecodeConfigs() {
        return (VideoEncodeDecodeConfigs) videoEncodeDecodeConfigs;
    }

    public AudioRecordArguments getAudioRecordArguments() {
        return (AudioRecordArguments) audioRecordArguments;
    }

    public SigOptimizationConfig getSigOptimizationConfig() {
        return (SigOptimizationConfig) sigOptimizationConfig;
    }

    public SvcExperiment getSvcExperiment() {
        return (SvcExperiment) svcExperiment;
    }

    /**
     * Each top-level entry of the room JSON is dispatched as its own key through updateConfig, so
     * one payload can carry the common key and sub-config keys together. Returns early when
     * parsing yields null.
     */
    public void updateConfigFromRoom(String jsonString, String bizName, String subBiz) {
        Log.I(TAG, "updateConfigFromRoom:bizName=" + bizName + " subbiz=" + subBiz + " config=" + jsonString);
        JSONObject jO = JSON.parseObject(jsonString);
        if (jO == null) {
            Log.W(TAG, "updateConfigFromRoom jO == null");
            return;
        }
        try {
            if (mockConfigJson != null) {
                // Field trials are merged entry by entry instead of being replaced as a whole
                JSONObject mockFT = jO.getJSONObject(FieldTrialExperiments.alipayConfigKey);
                // mockFT holds the room's field-trial object and mFt the mock's. After merging,
                // mock entries win and other room entries remain: room {"A":"x","B":"y"} with mock
                // {"B":"z"} gives {"A":"x","B":"z"}.
                JSONObject mFt = mockConfigJson.getJSONObject(FieldTrialExperiments.alipayConfigKey);
                JSONObject backupFT = null;
                if (mockFT != null && mFt != null) {
                    mockJsonFrom(mockFT, mFt);
                    jO.put(FieldTrialExperiments.alipayConfigKey, mockFT);
                    // The mock's field-trial entry is taken out so the whole-object merge below
                    // does not overwrite the merged result, then put back so the next payload is
                    // merged the same way.
                    backupFT = (JSONObject) mockConfigJson.remove(FieldTrialExperiments.alipayConfigKey);
                }
                mockJsonFrom(jO, mockConfigJson);
                if (backupFT != null)
                    mockConfigJson.put(FieldTrialExperiments.alipayConfigKey, backupFT);
            }
        } catch (Exception e) {
            // A failed merge is only logged; the payload, possibly partly merged, is still
            // dispatched below.
            Log.W("debug", "mock updateConfigFromRoom fail:" + e.getMessage());
        }
        for (Map.Entry<String, Object> entry : jO.entrySet()) {
            // String.valueOf turns nested objects back into JSON text and plain values into their
            // string form before they reach updateConfig.
            updateConfig(entry.getKey(), String.valueOf(entry.getValue()));
        }
    }

    /**
     * Copies every entry of mockJo into jO, replacing any value jO already holds for that key and
     * adding keys it lacks; mockJo itself is not changed.
     */
    private void mockJsonFrom(JSONObject jO, JSONObject mockJo) {
        for (Map.Entry<String, Object> entry : mockJo.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            Log.W(TAG, "mock:" + key);
            jO.remove(key);
            jO.put(key, value);
        }
    }

    /**
     * Builds the log text for updateConfig: the general flags, one line per per-business entry,
     * the common settings and the floating-window sub-config.
     */
    private String config2String() {
        String ret = "";
        String item1 = "generalConfig: stopVideoSendInBg = " + generalConfig.stopCameraSendInBackground + ", stopAudioSendInBg = " +
                generalConfig.stopAudioSendInBackground + ", stopVideoRecvInBg = " + generalConfig.stopVideoPlayInBackground +
                ", stopAudioRecvInBg = " + generalConfig.stopAudioPlayInBackground;

        for (ConfigIndex configIndex : configs.keySet()) {
            BackgroundConfig backgroundConfig = configs.get(configIndex);
            String item2 = configIndex.bizName + ", " + configIndex.subBiz + ", stopVideoSendInBg = " + backgroundConfig.stopCameraSendInBackground +
                    ", stopAudioSendInBg = " + backgroundConfig.stopAudioSendInBackground + ", stopVideoRecvInBg = " + backgroundConfig.stopVideoPlayInBackground +
                    ", stopAudioRecvInBg = " + backgroundConfig.stopAudioPlayInBackground + "\n";
            ret += item2;
        }

        String item3 = "commonConfig, alipayWssChannel = " + commonConfig.alipayWssChannel + ", lowBandwidthStopVideo = " +
                commonConfig.lowBandwidthStopVideo + ", lowBandwidthThreshold = " + commonConfig.lowBandwidthThreshold +
                "，" + " textureView = " + commonConfig.textureView + ", hwEncodeExceptedList = " + commonConfig.hwEncodeExceptedList
                + ", hwDecodeExceptedList = " + commonConfig.hwDecodeExceptedList;

        return item1 + "\n" + ret + "\n" + item3 + "\n" + floatingWindowConfig.toString();
    }

    /**
     * Reads key with the fastjson getter for String, Boolean or Integer. Returns def when the
     * value is missing, when the getter throws, or when clazz is any other type. def is cast to T
     * unchecked, so it must match clazz; callers pass integers for Integer and an empty string for
     * String.
     */
    private <T> T getJsonValue(JSONObject jO, String key, Class<T> clazz, Object def) {
        Object intVal = null;
        try {
            if (clazz == String.class) {
                intVal = jO.getString(key);
            } else if (clazz == Boolean.class) {
                intVal = jO.getBoolean(key);
            } else if (clazz == Integer.class) {
                intVal = jO.getInteger(key);
            }
        } catch (Exception e) {
            Log.E(TAG, "get intent value from " + key + " failed, " + e.getMessage());
        }

        return (T) (intVal != null ? intVal : def);
    }

    /**
     * Runs a sub-config's parser and turns both a false result and an Exception into a logged
     * false, so an Exception from one config text does not propagate out of updateConfig or
     * registerSubConfig.
     */
    private boolean parseConfig(SubConfigInterface subConfigInterface, String config) {
        boolean result = false;
        try {
            result = subConfigInterface.parseConfig(config);
            if (result) {
                Log.I(TAG, "parseConfig, result = " + subConfigInterface.toString());
            } else {
                Log.E(TAG, "parseConfig failed, " + subConfigInterface.getAlipayConfigKey() + ":" + config);
                Log.E("debug", "parseConfig failed, " + subConfigInterface.getAlipayConfigKey() + ":" + config);
            }
        } catch (Exception e) {
            Log.E(TAG, "parseConfig failed, " + subConfigInterface.getAlipayConfigKey() + ":" + config + " exception=" + e.getMessage());
            Log.E("debug", "parseConfig failed, " + subConfigInterface.getAlipayConfigKey() + ":" + config + " exception=" + e.getMessage());
            result = false;
        }
        return result;
    }

}
