/*
 * Checked exception with no message, adding nothing to Exception.
 */
package com.alipay.mobile.artvc.utilities;

public class HandlerWrapperAssertException extends Exception {
    public HandlerWrapperAssertException() {
        super();
    }
}
