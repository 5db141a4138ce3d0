/*
 * Mutable record of a call's establishment status for reporting; status starts at 1, the business
 * names start empty and hasInitiateSubscribe starts at 0.
 */
package com.alipay.mobile.artvc.report.params;

/**
 * mrtc建链状态消息
 */

public class MRTCCallEstablishStatusInfo {
    /**
     * mrtc建链状态
     */
    public int status = 1;
    /**
     * mrtc业务方bizName
     */
    public String bizName = "";
    /**
     * mrtc业务方subbiz
     */
    public String subbiz = "";
    /**
     * 是否真正下发subscribe
     */
    public int hasInitiateSubscribe = 0;

    /**
     * Quotes the two string fields but prints the integer fields bare.
     */
    @Override
    public String toString() {
        return "MRTCCallEstablishStatusInfo{" +
                "status=" + status +
                ", bizName='" + bizName + '\'' +
                ", subbiz='" + subbiz + '\'' +
                ", hasInitiateSubscribe=" + hasInitiateSubscribe +
                '}';
    }
}
