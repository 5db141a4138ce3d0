package com.alipay.mobile.artvc.utilities;

/**
 * Marks an API or field that applies only to the named deployment region (e.g. "mpaas").
 */
public @interface Region {
    String value();
}
