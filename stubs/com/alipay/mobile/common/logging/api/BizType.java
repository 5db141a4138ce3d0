// Stand-in for the SDK maker's logging API (com.alipay.mobile.common.logging.api.BizType): the business type
// handed to the behaviour logger.
package com.alipay.mobile.common.logging.api;

public class BizType {
    public static final String AP_MULTIMEDIA = "AP_MULTIMEDIA";
}
