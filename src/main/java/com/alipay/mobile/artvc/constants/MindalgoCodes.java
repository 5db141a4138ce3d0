/*
 * Result codes 0 to 5, where only SUCCESS is zero; the number is read through the public code
 * field.
 */
package com.alipay.mobile.artvc.constants;

public enum  MindalgoCodes {
    SUCCESS(0),
    DOWNLOAD_FAILED(1),
    DOWNLOAD_UNFINISHED(2),
    LOAD_FAILED(3),
    CONFIG_DISABLE(4),
    MPAAS_NO_PLUGIN(5);

    public int code;

    MindalgoCodes(int code){
        this.code = code;
    }
}
