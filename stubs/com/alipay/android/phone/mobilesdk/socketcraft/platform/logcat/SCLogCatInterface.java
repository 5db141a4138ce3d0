// Stand-in for the SDK maker's websocket client (com.alipay.android.phone.mobilesdk.socketcraft.platform.logcat.SCLogCatInterface):
// a log sink the client could write to.
package com.alipay.android.phone.mobilesdk.socketcraft.platform.logcat;

public interface SCLogCatInterface {
    void info(String tag, String content);

    void verbose(String tag, String content);

    void debug(String tag, String content);

    void warn(String tag, String content);

    void warn(String tag, Throwable tr);

    void warn(String tag, String content, Throwable tr);

    void error(String tag, String content);

    void error(String tag, Throwable tr);

    void error(String tag, String content, Throwable tr);

    void printInfo(String tag, String info);

    void printError(String tag, Throwable e);
}
