// Stand-in for the SDK maker's logging API (com.alipay.mobile.common.logging.api.LoggerFactory): the trace logger
// and the behaviour logger write to android.util.Log; the log context answers from the device.
package com.alipay.mobile.common.logging.api;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import com.alipay.mobile.artvc.utilities.ContextUtility;
import com.alipay.mobile.common.logging.api.behavor.Behavor;

import java.util.Map;

public class LoggerFactory {
    private static final TraceLogger traceLogger = new TraceLogger();
    private static final LogContext logContext = new LogContext();
    private static final BehaviourLogger behaviourLogger = new BehaviourLogger();

    public static TraceLogger getTraceLogger() {
        return traceLogger;
    }

    public static LogContext getLogContext() {
        return logContext;
    }

    public static BehaviourLogger getMpaasLogger() {
        return behaviourLogger;
    }

    public static class TraceLogger {
        public void verbose(String tag, String msg) {
            Log.v(tag, msg);
        }

        public void debug(String tag, String msg) {
            Log.d(tag, msg);
        }

        public void info(String tag, String msg) {
            Log.i(tag, msg);
        }

        public void warn(String tag, String msg) {
            Log.w(tag, msg);
        }

        public void error(String tag, String msg) {
            Log.e(tag, msg);
        }

        public void error(String tag, String msg, Throwable tr) {
            Log.e(tag, msg, tr);
        }
    }

    public static class LogContext {
        /**
         * Asks the device through the SDK's context; without one the device counts as not low-end.
         */
        public boolean isLowEndDevice() {
            Context context = ContextUtility.getContext();
            if (context == null) {
                return false;
            }
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            return am != null && am.isLowRamDevice();
        }
    }

    public static class BehaviourLogger {
        /**
         * There is no upload here: the record is written to the log.
         */
        public void behavior(Behavor behavor, String bizType, Map<String, String> extParams) {
            Log.i("Behavor", bizType + " " + behavor.getUserCaseID() + " " + behavor.getSeedID() + " " + behavor.getExtParams());
        }
    }
}
