/*
 * Abstract callback for data-channel payloads, with a flag telling whether the bytes carry a
 * string.
 */
package com.alipay.mobile.artvc.client;

public abstract class OnMessageListener {
    abstract public void onDataChannelRecv(byte[] buffer, boolean isString);
}
