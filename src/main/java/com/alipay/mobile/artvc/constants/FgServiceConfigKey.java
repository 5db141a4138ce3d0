/*
 * Keys for an enable flag, a title, a text and a notification channel name; each value equals its
 * field name.
 */
package com.alipay.mobile.artvc.constants;

public class FgServiceConfigKey {
    public static final String enable = "enable";
    public static final String titleStr = "titleStr";
    public static final String textStr = "textStr";
    public static final String notificationChannelName = "notificationChannelName";
}
