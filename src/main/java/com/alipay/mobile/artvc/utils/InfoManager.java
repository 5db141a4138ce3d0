/*
 * Holds one process-wide map of named values shared between callers, with typed getters that fall
 * back to a default when the key is missing or holds another type. Every map access locks on
 * infoMap, and the typed getters read through get.
 */
package com.alipay.mobile.artvc.utils;

import java.util.HashMap;

public class InfoManager {

    private static volatile InfoManager infoManager;
    private final HashMap<String, Object> infoMap = new HashMap<>();

    private InfoManager() {

    }

    /**
     * Locks on the class on every call, so only one instance is ever created.
     */
    public static InfoManager getInstance() {
        synchronized (InfoManager.class) {
            if (infoManager == null) {
                infoManager = new InfoManager();
            }
            return infoManager;
        }
    }

    public void put(String key, Object value) {
        synchronized (infoMap) {
            // Storing null leaves get returning null, the same as for an absent key.
            if (value == null) {
                infoMap.remove(key);
            }
            infoMap.put(key, value);
        }
    }


    public Object get(String key) {
        synchronized (infoMap) {
            return infoMap.get(key);
        }
    }

    public boolean getBool(String key) {
        Object info = this.get(key);
        // Only an actual Boolean counts; a String such as "true" gives false.
        if (info instanceof Boolean) {
            return (Boolean) info;
        }
        return false;
    }

    public boolean getBool(String key, boolean defaultValue) {
        Object info = this.get(key);
        if (info instanceof Boolean) {
            return (Boolean) info;
        }
        return defaultValue;
    }


    public Integer getInteger(String key, Integer defaultValue) {
        Object info = this.get(key);
        if (info instanceof Integer) {
            return (Integer) info;
        }
        return defaultValue;
    }

    /**
     * Removes every key for all users of the shared instance.
     */
    public void clean() {
        synchronized (infoMap) {
            infoMap.clear();
        }
    }

    public String getString(String key) {
        Object info = this.get(key);
        if (info instanceof String) {
            return (String) info;
        }
        return null;
    }

    public String getString(String key, String defaultValue) {
        Object info = this.get(key);
        if (info instanceof String) {
            return (String) info;
        }
        return defaultValue;
    }
}
