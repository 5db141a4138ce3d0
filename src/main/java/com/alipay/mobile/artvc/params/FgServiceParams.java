/*
 * Text and switch for a foreground service notification: title, body text, channel name and an
 * enable flag. enable is a boxed Boolean, so null is a third state besides true and false.
 */
package com.alipay.mobile.artvc.params;

/**
 * 前台服务参数
 */
public class FgServiceParams {
    public String title = null;
    public String text = null;
    public String notificationChannelName = null;
    public Boolean enable = null;

    @Override
    public String toString() {
        return "{" +
                "title=" + title +
                ",text=" + text +
                ",notificationChannelName=" + notificationChannelName +
                ",enable=" + enable +
                '}';
    }
}
