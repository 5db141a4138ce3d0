/*
 * Exposes a static user-id lookup that returns a fixed constant.
 */
package com.alipay.mobile.artvc.alipayUserInfo;

public class AlipayUserInfo {
    public static String getUserId() {
        return "";
    }
}
