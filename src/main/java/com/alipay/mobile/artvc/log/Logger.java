package com.alipay.mobile.artvc.log;

/**
 * A log sink for Log. Each method returns what Log hands back to its caller, as android.util.Log
 * does.
 */
public interface Logger {
    int v(String tag, String msg);

    int d(String tag, String msg);

    int i(String tag, String msg);

    int w(String tag, String msg);

    int e(String tag, String msg);

    int e(String tag, String msg, Throwable e);
}
