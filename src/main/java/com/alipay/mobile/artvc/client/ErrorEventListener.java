/*
 * Abstract callback that receives an error as an integer code plus a message.
 */
package com.alipay.mobile.artvc.client;

public abstract class ErrorEventListener {
    abstract public void onError(int code,String msg);
}
