/*
 * Exposes elsavia's NV21Buffer constructor, passing the bytes, size and optional release callback
 * straight through.
 */
package com.alipay.mobile.artvc.video;

import org.elsavia.NV21Buffer;

public class NV21BufferAdapter extends NV21Buffer {

    public NV21BufferAdapter(byte[] data, int width, int height, Runnable releaseCallback) {
        super(data, width, height, releaseCallback);
    }

}
