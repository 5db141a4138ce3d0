/*
 * A message payload as bytes plus an isBinary flag; toString lists every byte as a number.
 */
package com.alipay.mobile.artvc.params;

import java.util.Arrays;

public class Msg4SendDc {
    public byte[] msg;
    public boolean isBinary;

    @Override
    public String toString() {
        return "Msg4SendDc{" +
                "msg=" + Arrays.toString(msg) +
                ", isBinary=" + isBinary +
                '}';
    }
}
