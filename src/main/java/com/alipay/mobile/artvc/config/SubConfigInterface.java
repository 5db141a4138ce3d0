package com.alipay.mobile.artvc.config;

import com.alibaba.fastjson.JSONException;

/**
 * Each implementation owns one key and parses the JSON string held under it.
 */
public interface SubConfigInterface {

    /**
     * get config key.
     *
     * @return config key
     */
    public String getAlipayConfigKey();


    /**
     * Parse config string.
     *
     * @param configString the config string
     * @return {@code true} if successfully parsed, {@code false} otherwise.
     */
    public boolean parseConfig(String configString) throws JSONException;

    /**
     * whether update config from openroom
     */
    public boolean updateFromRoom();
}
