/*
 * Two states, leave and return, whose int codes 0 and 1 equal UserLeaveHintMonitor's USER_LEAVE
 * and USER_RETURN.
 */
package com.alipay.mobile.artvc.monitor;

public enum UserLeaveConditionEnum {
    USER_LEAVE(0), USER_RETURN(1);

    public int value;

    UserLeaveConditionEnum(int v) {
        this.value = v;
    }

    public static UserLeaveConditionEnum valueOfInt(int v) {
        for (UserLeaveConditionEnum ulce : UserLeaveConditionEnum.values()) {
            if (ulce.value == v) {
                return ulce;
            }
        }
        // Any other code, for example 2, gives null.
        return null;
    }
}
