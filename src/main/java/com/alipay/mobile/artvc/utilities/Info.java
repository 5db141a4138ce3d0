package com.alipay.mobile.artvc.utilities;

/**
 * Documentation note on an API: what it is for or what to mind when using it.
 */
public @interface Info {
    String value();
}
