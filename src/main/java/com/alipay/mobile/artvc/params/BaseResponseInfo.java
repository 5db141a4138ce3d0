package com.alipay.mobile.artvc.params;

/**
 * Result of a reply: code 0 is success, msg is the server's text.
 */
public class BaseResponseInfo {
    public int code;
    public String msg;

    @Override
    public String toString() {
        return "BaseResponseInfo{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                '}';
    }
}
