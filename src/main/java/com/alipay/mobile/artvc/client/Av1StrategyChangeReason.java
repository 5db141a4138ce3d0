/*
 * Reasons that can be given for changing the AV1 strategy.
 */
package com.alipay.mobile.artvc.client;

public enum Av1StrategyChangeReason {
    INIT,
    BANDWIDTH_USAGE,
    CPU_USEAGE,
    ENCODE_TIME_COAST,
    DECODE_TIME_COAST,
}
