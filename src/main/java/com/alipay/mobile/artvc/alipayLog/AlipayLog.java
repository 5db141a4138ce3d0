/*
 * Implements the artvc Logger by passing each call to the matching level of the mPaaS trace logger
 * from LoggerFactory.
 */
package com.alipay.mobile.artvc.alipayLog;

import com.alipay.mobile.artvc.log.Logger;
import com.alipay.mobile.common.logging.api.LoggerFactory;

/**
 * log功能的实现
 */
public class AlipayLog implements Logger {

    @Override
    public int v(String tag, String msg){
        LoggerFactory.getTraceLogger().verbose(tag, msg);
        // Every method here returns 0 whatever the trace logger does.
        return 0;
    }

    @Override
    public int d(String tag, String msg){
        LoggerFactory.getTraceLogger().debug(tag, msg);
        return 0;
    }

    @Override
    public int i(String tag, String msg){
        LoggerFactory.getTraceLogger().info(tag, msg);
        return 0;
    }

    @Override
    public int w(String tag, String msg){
        LoggerFactory.getTraceLogger().warn(tag, msg);
        return 0;
    }

    @Override
    public int e(String tag, String msg){
        LoggerFactory.getTraceLogger().error(tag, msg);
        return 0;
    }

    @Override
    public int e(String tag, String msg, Throwable e){
        // This overload forwards the Throwable too, so the trace logger receives the stack trace
        // along with the message.
        LoggerFactory.getTraceLogger().error(tag, msg, e);
        return 0;
    }

}
