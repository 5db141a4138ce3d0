/*
 * Floating window hooks: by default the window opens automatically, does not close automatically,
 * and clicks do nothing.
 */
package com.alipay.mobile.artvc.engine;

public abstract class FloatingWindowEventListener {
    public boolean willOpenAutomaticly() {
        return true;
    }

    public boolean willCloseAutomaticly() {
        return false;
    }

    public void onClick() {
    }
}
