/*
 * Holds the icon for the screen-capture foreground service, which stays null unless a caller sets
 * one.
 */
package com.alipay.mobile.artvc.params;

import android.graphics.drawable.Icon;

public class ScreenCaptureServiceCfg {
    public Icon   icon = null; //前台服务的icon

    @Override
    public String toString() {
        return "ScreenCaptureServiceCfg{" +
                "icon=" + icon +
                '}';
    }
}
