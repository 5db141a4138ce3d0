/*
 * Process-wide static holder for the Context used by the other utilities. getContext returns null
 * until setContext runs, and both calls log the context.
 */
package com.alipay.mobile.artvc.utilities;

import android.content.Context;

import com.alipay.mobile.artvc.log.Log;

public class ContextUtility {

    private static final String TAG = "ContextUtility";

    private static Context context;
    public static void setContext(Context context) {
        Log.I(TAG, "setContext, context = " + context);
        ContextUtility.context = context;
    }

    public static Context getContext() {
        Log.I(TAG, "context = " + context);
        return context;
    }
}
