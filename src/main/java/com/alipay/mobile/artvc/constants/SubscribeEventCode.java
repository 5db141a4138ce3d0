/*
 * Subscribe counterpart of PublishEventCode with the same layout: 0, 1, 3 and 4 for non-failure
 * states, and negatives in the -11x range for the two failures.
 */
package com.alipay.mobile.artvc.constants;

public enum SubscribeEventCode {
    SUBSCRIBE_START(0),
    SUBSCRIBE_SUCCESS(1),
    SUBSCRIBE_FAIL(-118),
    SUBSCRIBE_DISCONNECT(3),
    UNSUBSCRIBE_SUCCESS(4),
    UNSUBSCRIBE_FAIL(-119),;

    private int val;

    SubscribeEventCode(int val) {
        this.val = val;
    }

    public int getVal() {
        return this.val;
    }
}
