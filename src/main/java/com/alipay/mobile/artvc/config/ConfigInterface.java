/*
 * Callback that receives a config update as a mode and its value string.
 */
package com.alipay.mobile.artvc.config;

public interface ConfigInterface {
    void updateConfig(String mode, String value);
}
