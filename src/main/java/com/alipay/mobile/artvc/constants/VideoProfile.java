/*
 * Video presets, declared from the smallest size to the largest, so ordinal order follows size for
 * the sized presets. Each sized name pairs a size such as 360_640P with a suffix of 15 or 30, the
 * two SCREEN presets give only the suffix, and DEFAULT and CUSTOM give neither.
 */
package com.alipay.mobile.artvc.constants;

/**
 * 视频配置
 *
 */
public enum VideoProfile {
    PROFILE_90_160P_15,
    PROFILE_90_160P_30,
    PROFILE_180_320P_15,
    PROFILE_180_320P_30,
    PROFILE_360_640P_15,
    PROFILE_360_640P_30,
    PROFILE_480_640P_15,
    PROFILE_480_640P_30,
    PROFILE_540_960P_15,
    PROFILE_540_960P_30,
    PROFILE_720_1280P_15,
    PROFILE_720_1280P_30,
    PROFILE_1080_1920P_15,
    PROFILE_1080_1920P_30,
    PROFILE_SCREEN_15,
    PROFILE_SCREEN_30,
    PROFILE_DEFAULT,
    PROFILE_CUSTOM
}
