/*
 * Mutable holder for one boolean that can be read and changed through a shared reference; toString
 * prints "true" or "false".
 */
package com.alipay.mobile.artvc.utilities;

public class BooleanChangeable {
    private boolean val;

    public BooleanChangeable(boolean val) {
        this.val = val;
    }

    public boolean getBool() {
        return val;
    }

    public void setBool(boolean val) {
        this.val = val;
    }

    public String toString() {
        return val + "";
    }
}
