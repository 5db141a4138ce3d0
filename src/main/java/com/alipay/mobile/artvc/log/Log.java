/*
 * Static logging front end. Each level method first mirrors the message to the optional debug
 * logger. It then returns the main logger's result if one is set, and android.util.Log's
 * otherwise. Both loggers sit in static fields, so setLogger and setDebugLogger affect every
 * caller process-wide and can be changed at any time. Setting the main logger to null sends output
 * back to android.util.Log.
 */
package com.alipay.mobile.artvc.log;

public class Log {
    private static  Logger logger;

    private static Logger debugLogger;

    /**
     * Private constructor so the class is used only through its static methods.
     */
    private Log(){

    }

    public static void setLogger(Logger log) {
        logger = log;
    }

    public static void setDebugLogger(Logger debugLogger) {
        Log.debugLogger = debugLogger;
    }

    public static int V(final String tag, final String msg) {
        // The debug logger's return value is discarded; only the main path's result is returned.
        if (debugLogger != null)
            debugLogger.v(tag, msg);
        if(logger != null){
            return logger.v(tag, msg);
        }else{
            return android.util.Log.v(tag, msg);
        }
    }

    public static int D(String tag, String msg){
        if (debugLogger != null)
            debugLogger.d(tag, msg);
        if(logger != null){
            return logger.d(tag, msg);
        }else{
            return android.util.Log.d(tag, msg);
        }

    }

    /**
     * This overload goes to e on both custom loggers, but to android.util.Log.d when no main
     * logger is set, so the level depends on which path runs.
     */
    public static int D(String tag, String msg, Throwable throwable){
        if (debugLogger != null)
            debugLogger.e(tag, msg, throwable);
        if(logger != null){
            return logger.e(tag, msg, throwable);
        }else{
            return android.util.Log.d(tag, msg, throwable);
        }

    }

    public static int I(String tag, String msg){
        if (debugLogger != null)
            debugLogger.i(tag, msg);
        if(logger != null){
            return logger.i(tag, msg);
        }else{
            return android.util.Log.i(tag, msg);
        }

    }

    public static int W(String tag, String msg){
        if (debugLogger != null)
            debugLogger.w(tag, msg);
        if(logger != null){
            return logger.w(tag, msg);
        }else{
            return android.util.Log.w(tag, msg);
        }

    }

    public static int E(String tag, String msg){
        if (debugLogger != null)
            debugLogger.e(tag, msg);
        if(logger != null){
            return logger.e(tag, msg);
        }else{
            return android.util.Log.e(tag,msg);
        }
    }

    public static int E(String tag, Throwable throwable, String msg){
        if (debugLogger != null)
            debugLogger.e(tag, msg, throwable);
        if(logger != null){
            return logger.e(tag,msg,throwable);
        }else{
            return android.util.Log.e(tag,msg,throwable);
        }
    }

    /**
     * Same as E(tag, throwable, msg) with the arguments reordered.
     */
    public static int E(String tag, String msg ,Throwable throwable){
        return E(tag, throwable, msg);
    }
    /**
     * P messages are written at error level through E.
     */
    public static int P(String tag, String msg){
        return E(tag, msg);
    }
}
