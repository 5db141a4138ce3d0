/*
 * Pairs a numeric result code with an error message.
 */
package com.alipay.mobile.artvc.params;

public class ResultType {
    public int code;
    public String errMsg;

    public ResultType(int code, String msg) {
        this.code = code;
        this.errMsg = msg;
    }

    @Override
    public String toString() {
        // Any code other than 0 prints as fail; code 3 with message x gives {dcResult:fail:x}.
        return "{" + "dcResult:" + (code==0?"success":"fail") +  ":" + errMsg + "}";
    }

}
