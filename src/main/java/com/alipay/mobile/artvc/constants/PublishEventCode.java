/*
 * Non-failure publish states take 0, 1, 3 and 4, while the two failures take negative values in
 * the same -11x range as ErrorCode's room codes.
 */
package com.alipay.mobile.artvc.constants;

public enum PublishEventCode {
    PUBLISH_START(0),
    PUBLISH_SUCCESS(1),
    PUBLISH_FAIL(-117),
    PUBLISH_DISCONNECT(3),
    UNPUBLISH_SUCCESS(4),
    UNPUBLISH_FAIL(-119);
    private int val;

    PublishEventCode(int val) {
        this.val = val;
    }

    public int getVal() {
        return this.val;
    }
}
